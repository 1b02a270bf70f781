/*
 * Drives the app from its start form into the month view and through inserting and editing
 * transactions, the amount editor's keys, month and selection moves, scrolling, the controller's
 * home, and exit. The insert helper follows a user's path: amount editor, date form, category
 * screen (making a new category when missing), note editor, then the save row. Private fields such
 * as calendar, selected and top are read through the field helper to check state the screen does
 * not display.
 */
package org.braviNix;

import static org.braviNix.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.braviNix.j2me.moneymanager.view.AmountEditor;
import org.braviNix.j2me.moneymanager.view.CategoryScreen;
import org.braviNix.j2me.moneymanager.view.MonthView;
import org.braviNix.j2me.moneymanager.view.TransactionScreen;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the month view, insert and edit of a transaction. */
public class MonthViewTest {

  @Before
  public void startMidlet() throws Exception {
    start();
  }

  /** Inserts a transaction from the month view on its date; makes the category if new. */
  static void insert(String amountKeys, String category, String note) throws Exception {
    command("Insert");
    waitFor(AmountEditor.class);
    keys(amountKeys);
    command("OK");
    command("OK");
    List list = waitFor(CategoryScreen.class);
    boolean exists = false;
    // Category rows start at index 6, after the fixed rows.
    for (int i = 6; i < list.size(); i++) {
      exists |= list.getString(i).equals(category);
    }
    if (!exists) {
      select("[New]");
      type(category);
    }
    select(category);
    select("Note");
    type(note);
    select("[Save]");
    waitFor(MonthView.class);
  }

  static int shownMonth() throws Exception {
    // Reads the private calendar field of the current month view.
    return ((Calendar) field(waitFor(MonthView.class), "calendar")).get(Calendar.MONTH);
  }

  @Test
  public void startShowsLogoThenCurrentMonth() throws Exception {
    StartForm form = waitFor(StartForm.class);
    assertEquals("MoneyManager 1.4.1", form.getTitle());
    assertTrue(form.get(0) instanceof ImageItem);
    command("OK");
    assertEquals(Calendar.getInstance().get(Calendar.MONTH), shownMonth());
    assertEquals(Collections.emptyList(), rows());
  }

  @Test
  public void insertThenEditKeepsOneRecordEach() throws Exception {
    command("OK");
    insert("12#50", "Food", "lunch");
    insert("3#25", "Bus", "");
    // Sorted because the shown order depends on the order preference.
    assertEquals(Arrays.asList("Bus: -3.25", "Food: -12.50"), sortedRows());

    // View on Food: FIRE, as the View command does
    if (rows().get(0).startsWith("Bus")) {
      game(Canvas.DOWN);
    }
    // Opens the category screen for the highlighted Food transaction.
    game(Canvas.FIRE);
    select("Note: lunch");
    command("Back");
    // Typing 5 on -12.50 gives -15.50. Saving updates the record instead of adding one, so there
    // are still two rows.
    select("Amount: -12.50");
    keys("5");
    command("OK");
    select("[Save]");
    assertEquals(Arrays.asList("Bus: -3.25", "Food: -15.50"), sortedRows());
  }

  @Test
  public void amountEditorKeysEditDigitsDecimalsAndSign() throws Exception {
    command("OK");
    command("Insert");
    AmountEditor editor = waitFor(AmountEditor.class);
    // "12#50" gives "-12.50": the digits, then # before the decimals, with a minus sign by
    // default; * then flips the sign.
    keys("12#50");
    assertEquals("-12.50", field(editor, "amountText"));
    keys("*");
    assertEquals("+12.50", field(editor, "amountText"));
    // RIGHT then UP raises the tens digit, turning 12 into 22. After "#79", a further "1" turns
    // .79 into .91.
    game(Canvas.RIGHT);
    game(Canvas.UP);
    assertEquals("+22.50", field(editor, "amountText"));
    keys("#79");
    assertEquals("+22.79", field(editor, "amountText"));
    keys("1");
    assertEquals("+22.91", field(editor, "amountText"));
    command("OK");
    command("OK");
    // The amount row shows 22.91 without the plus sign.
    select("Amount: 22.91");
  }

  @Test
  public void keysMoveMonthAndSelection() throws Exception {
    command("OK");
    insert("1#", "Food", "");
    insert("2#", "Food", "");
    MonthView view = waitFor(MonthView.class);
    int month = shownMonth();
    game(Canvas.DOWN);
    // With two rows, the second DOWN stays at index 1.
    game(Canvas.DOWN);
    assertEquals(1, field(view, "selected"));
    game(Canvas.UP);
    assertEquals(0, field(view, "selected"));

    game(Canvas.RIGHT);
    assertEquals((month + 1) % 12, shownMonth());
    assertEquals(Collections.emptyList(), rows());
    // the draft moved with it: a new transaction lands in the shown month
    command("Insert");
    command("OK");
    Calendar date = Calendar.getInstance();
    date.setTime(((DateField) waitFor(TransactionScreen.class).get(0)).getDate());
    assertEquals((month + 1) % 12, date.get(Calendar.MONTH));
    // Back leaves the date form and Cancel leaves the amount editor.
    command("Back");
    command("Cancel");
    game(Canvas.LEFT);
    assertEquals(month, shownMonth());
    assertEquals(2, rows().size());

    // from the 31st, the next month is the shorter one, not the one after it
    MoneyManager.getInstance().setDraftDate(RulesTest.date(2027, Calendar.JANUARY, 31, 12));
    MoneyManager.getInstance().showMonthView();
    // From 31 January, moveMonth steps back day by day to 28 February instead of landing in March.
    game(Canvas.RIGHT);
    assertEquals(Calendar.FEBRUARY, shownMonth());
  }

  @Test
  public void homeLeavesNoScreenToGoBackTo() throws Exception {
    command("OK");
    command("Insert");
    command("OK");
    waitFor(TransactionScreen.class);
    MoneyManager.getInstance().getController().home();
    waitFor(MonthView.class);
    // After home, popping still leaves the month view current, so no screen was stacked below it.
    MoneyManager.getInstance().getController().popDisplayable();
    settle();
    assertTrue(current() instanceof MonthView);
  }

  @Test
  public void selectionScrollsWhenRowsDoNotFit() throws Exception {
    for (int day = 1; day <= 28; day++) {
      save(0, day, "-1.00", "Food", "");
    }
    command("OK");
    MonthView view = waitFor(MonthView.class);
    for (int i = 0; i < 27; i++) {
      game(Canvas.DOWN);
    }
    assertEquals(27, field(view, "selected"));
    // 28 rows do not fit on the screen, so top has moved past 0.
    assertTrue((Integer) field(view, "top") > 0);
    for (int i = 0; i < 27; i++) {
      game(Canvas.UP);
    }
    assertEquals(0, field(view, "top"));
  }

  @Test
  public void saveNeedsCategoryAndNewCategoryMustBeUnique() throws Exception {
    command("OK");
    command("Insert");
    keys("7#");
    command("OK");
    command("OK");
    select("[Save]");
    // Saving a draft with no category is refused with an attention alert.
    assertEquals("Attention", alert().getTitle());

    select("[New]");
    type("Food");
    select("[New]");
    type("Food");
    assertEquals("Category Food exists!", alert().getString());
    List list = waitFor(CategoryScreen.class);
    // Six fixed rows plus one Food category, so the duplicate was not stored.
    assertEquals(7, list.size());
    command("Back");
    // Back drops the draft, so nothing was saved.
    assertEquals(Collections.emptyList(), rows());
  }

  @Test
  public void exitEndsMidlet() throws Exception {
    command("OK");
    command("Exit");
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MoneyManager);
  }
}
