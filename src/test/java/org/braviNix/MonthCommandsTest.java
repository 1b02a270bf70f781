/*
 * Tests the month view's remaining commands against three transactions this month, on days 3, 12
 * and 25, and one next month. They check that Delete asks before removing, that Clear Month stops
 * at the shown month, and that Statistics groups and sums by category and switches back. They also
 * check the About alert.
 */
package org.braviNix;

import static org.braviNix.Phone.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.braviNix.j2me.moneymanager.model.DataGateway;
import org.braviNix.j2me.moneymanager.view.MonthView;
import org.junit.Before;
import org.junit.Test;

/** The month's other commands: Delete, Clear Month, Statistics, About. */
public class MonthCommandsTest {

  @Before
  public void startWithThisAndNextMonth() throws Exception {
    start();
    // As the RIGHT steps in the tests show, save's first argument picks the month, 0 for this one
    // and 1 for the next, and its second argument picks the day.
    save(0, 3, "-10.00", "Food", "");
    save(0, 12, "-2.50", "Food", "");
    save(0, 25, "-3.00", "Bus", "");
    save(1, 5, "-7.00", "Food", "");
    command("OK");
    waitFor(MonthView.class);
  }

  @Test
  public void deleteAsksThenRemovesSelectedTransaction() throws Exception {
    // Two DOWN presses select the third row, Bus on day 25.
    game(Canvas.DOWN);
    game(Canvas.DOWN);
    command("Delete");
    Alert question = waitFor(Alert.class);
    assertEquals("Attention", question.getTitle());
    assertEquals("Want to delete transaction Bus: -3.00", question.getString());
    command("No");
    assertEquals(3, rows().size());

    // No left the selection on row 2, so the second Delete asks about Bus again.
    command("Delete");
    command("Yes");
    assertEquals("Transaction deleted", alert().getString());
    assertEquals(Arrays.asList("Food: -10.00", "Food: -2.50"), rows());
  }

  @Test
  public void clearMonthRemovesOnlyShownMonth() throws Exception {
    command("Clear Month");
    // Built in English to match monthLabel's month name and year.
    String month = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(new Date());
    assertEquals("Want to delete all monthly transactions " + month,
        waitFor(Alert.class).getString());
    command("Yes");
    assertEquals(Collections.emptyList(), rows());
    // The next month's transaction survives the clear.
    game(Canvas.RIGHT);
    assertEquals(Arrays.asList("Food: -7.00"), rows());
  }

  @Test
  public void statisticsShowsOneRowACategoryAndSwitchesBack() throws Exception {
    command("Statistics");
    // Food sums -10.00 and -2.50 to -12.50 over two transactions.
    assertEquals(Arrays.asList("Bus(1): -3.00", "Food(2): -12.50"), rows());
    game(Canvas.RIGHT);
    assertEquals(Arrays.asList("Food(1): -7.00"), rows());
    game(Canvas.LEFT);
    command("Statistics");
    assertEquals(Arrays.asList("Food: -10.00", "Food: -2.50", "Bus: -3.00"), rows());
  }

  @Test
  public void groupingSumsEachCategoryOfTheMonthOnly() throws Exception {
    save(0, 7, "-1.25", "Rent", "");
    save(0, 8, "-0.75", "Bus", "");
    save(0, 9, "100.00", "Food", "");
    save(1, 9, "-4.00", "Bus", "");
    // Calls the gateway directly with false to get the current month's groups. Bus -3.00 and -0.75
    // make -3.75, Food -10.00, -2.50 and 100.00 make 87.50, and next month's Bus -4.00 is left
    // out.
    Vector<?> groups = DataGateway.expenseGateway.query(Calendar.getInstance(), false);
    String[] shown = new String[groups.size()];
    for (int i = 0; i < shown.length; i++) {
      shown[i] = groups.elementAt(i).toString();
    }
    assertEquals(Arrays.asList("Bus(2): -3.75", "Food(3): 87.50", "Rent(1): -1.25"),
        Arrays.asList(shown));
  }

  @Test
  public void aboutShowsTheAboutText() throws Exception {
    command("About");
    Alert about = alert();
    assertEquals("About", about.getTitle());
    assertTrue(about.getString().startsWith("MoneyManager\nv.1.4.1"));
    waitFor(MonthView.class);
  }
}
