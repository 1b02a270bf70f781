/*
 * Tests renaming and deleting categories on the category screen through the phone helpers. The
 * setup stores two categories, two transactions this month and one next month, then opens a
 * category screen for a new draft. categories() takes the list rows from index 6 on, past the six
 * fixed rows. The tests check that a rename relabels stored transactions in every month, that a
 * delete leaves transactions alone, that long non-Latin names work, and that the fixed rows ignore
 * Rename and Delete.
 */
package org.braviNix;

import static org.braviNix.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.braviNix.j2me.moneymanager.model.Category;
import org.braviNix.j2me.moneymanager.model.DataGateway;
import org.braviNix.j2me.moneymanager.view.CategoryScreen;
import org.junit.Before;
import org.junit.Test;

/** Rename and Delete of categories in the category screen. */
public class CategoryTest {

  @Before
  public void startAtCategoryScreen() throws Exception {
    start();
    DataGateway.categoryGateway.save(new Category("Food"));
    DataGateway.categoryGateway.save(new Category("Bus"));
    save(0, 3, "-10.00", "Food", "thirty characters of note here");
    save(0, 4, "-3.00", "Bus", "");
    save(1, 5, "-7.00", "Food", "");
    // The first OK leaves the start form; Insert and two more OKs pass the amount and date screens
    // to reach the category screen.
    command("OK");
    command("Insert");
    command("OK");
    command("OK");
    waitFor(CategoryScreen.class);
  }

  static java.util.List<String> categories() throws Exception {
    java.util.List<String> rows = items();
    return rows.subList(6, rows.size());
  }

  @Test
  public void renameRenamesTransactionsOfEveryMonth() throws Exception {
    focus("Food");
    command("Rename");
    assertEquals("Food", waitFor(TextBox.class).getString());
    type("Apples");
    assertEquals(Arrays.asList("Apples", "Bus"), categories());

    command("Back");
    assertEquals(Arrays.asList("Apples: -10.00", "Bus: -3.00"), rows());
    command("Statistics");
    assertEquals(Arrays.asList("Apples(1): -10.00", "Bus(1): -3.00"), rows());
    // The Food transaction of next month carries the new name as well.
    game(Canvas.RIGHT);
    assertEquals(Arrays.asList("Apples(1): -7.00"), rows());
  }

  @Test
  public void deleteRemovesCategoryButNotItsTransactions() throws Exception {
    focus("Bus");
    command("Delete");
    assertEquals(Arrays.asList("Food"), categories());
    command("Back");
    // The Bus transaction stays even though its category is gone.
    assertEquals(Arrays.asList("Food: -10.00", "Bus: -3.00"), rows());
  }

  @Test
  public void longNamesAndNotesInOtherScriptsAreListedAndRenamed() throws Exception {
    // 29 letters and spaces, within the editor's 30-character limit.
    String name = "Хозяйственные товары для дома";
    save(0, 6, "-5.00", name, "заметка в тридцать букв длиной");
    select("[New]");
    type(name);
    // The expected lists are in name order, with the Cyrillic name after the Latin ones.
    assertEquals(Arrays.asList("Bus", "Food", name), categories());
    focus(name);
    command("Rename");
    type("Дом");
    command("Back");
    assertEquals(Arrays.asList("Food: -10.00", "Bus: -3.00", "Дом: -5.00"), rows());
  }

  @Test
  public void renameAndDeleteOnOtherRowsDoNothing() throws Exception {
    for (String row : new String[] {"Amount", "Date", "Note", "[Save]", "[New]"}) {
      focus(row);
      command("Rename");
      command("Delete");
      waitFor(CategoryScreen.class);
    }
    assertEquals(Arrays.asList("Bus", "Food"), categories());
  }
}
