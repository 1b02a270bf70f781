/*
 * Checks without the emulator the rules the screens rely on: FixedPoint parsing, rounding and
 * formatting to two decimals, ExpenseFilter matching of raw record bytes by month and year or by
 * title, and OrderComparator's date order. Records are built in ExpenseDao's byte layout and dated
 * with date(), whose times fall on second 59 of minute 59 of the given hour.
 */
package org.braviNix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import org.braviNix.j2me.moneymanager.dao.ExpenseFilter;
import org.braviNix.j2me.moneymanager.dao.OrderComparator;
import org.braviNix.j2me.util.FixedPoint;
import org.junit.Test;

/** The rules the jobs rest on: amounts, the month filter, the date order. */
public class RulesTest {

  /**
   * clear() drops the current time's fields; with hour 23 the result is the last second of that
   * day, and month takes Calendar's zero-based constants.
   */
  static long date(int year, int month, int day, int hour) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month, day, hour, 59, 59);
    return c.getTime().getTime();
  }

  /** An expense record as ExpenseDao writes it. */
  static byte[] record(long date, String title) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Layout: date and amount as longs, then title and note as modified UTF-8.
    out.writeLong(date);
    out.writeLong(FixedPoint.parseFixed("-1.00"));
    out.writeUTF(title);
    out.writeUTF("");
    return bytes.toByteArray();
  }

  static String amount(String text) {
    // Round-trips the text through the fixed-point long and back at two decimals.
    return FixedPoint.formatFixed(FixedPoint.parseFixed(text), 2);
  }

  @Test
  public void amountsParseAndFormatWithTwoDecimals() {
    assertEquals("-12.50", amount("-12.50"));
    assertEquals("12.50", amount("12.5"));
    assertEquals("7.00", amount("7"));
    assertEquals("-0.01", amount("-0.01"));
    assertEquals("99999.99", amount("99999.99"));
  }

  @Test
  public void amountsRoundToNearestCentAwayFromZero() {
    // Rounds to the nearest cent: 1.999 gives 2.00, 0.004 gives 0.00, and -0.016 gives -0.02.
    assertEquals("2.00", amount("1.999"));
    assertEquals("0.00", amount("0.004"));
    assertEquals("-0.02", amount("-0.016"));
    // a month's sum of many small amounts stays exact to the cent
    long sum = 0;
    // Adds a hundred fixed-point cents as whole longs, so no fraction is lost.
    for (int i = 0; i < 100; i++) {
      sum += FixedPoint.parseFixed("0.01");
    }
    assertEquals("1.00", FixedPoint.formatFixed(sum, 2));
  }

  @Test
  public void filterMatchesMonthAndYearOrCategoryName() throws Exception {
    Calendar december = Calendar.getInstance();
    // The filter takes its month and year from December 10, 2026.
    december.setTime(new java.util.Date(date(2026, Calendar.DECEMBER, 10, 12)));
    ExpenseFilter month = new ExpenseFilter(december);
    assertTrue(month.matches(record(date(2026, Calendar.DECEMBER, 1, 0), "Food")));
    assertTrue(month.matches(record(date(2026, Calendar.DECEMBER, 31, 23), "Food")));
    // November 30 at 23:59:59 is one second outside December.
    assertFalse(month.matches(record(date(2026, Calendar.NOVEMBER, 30, 23), "Food")));
    assertFalse(month.matches(record(date(2025, Calendar.DECEMBER, 10, 12), "Food")));
    // Three bytes are too short to hold a record and must not match.
    assertFalse(month.matches(new byte[3]));

    ExpenseFilter name = new ExpenseFilter("Food");
    assertTrue(name.matches(record(0, "Food")));
    // Title matching is case-sensitive.
    assertFalse(name.matches(record(0, "food")));
    assertFalse(name.matches(record(0, "Bus")));
  }

  @Test
  public void orderComparatorSortsByDateAscendingByDefault() throws Exception {
    OrderComparator order = new OrderComparator();
    byte[] early = record(date(2026, Calendar.DECEMBER, 3, 8), "Bus");
    byte[] late = record(date(2026, Calendar.DECEMBER, 25, 8), "Food");
    // Compare gives exactly -1, 1 or 0.
    assertEquals(-1, order.compare(early, late));
    assertEquals(1, order.compare(late, early));
    // Equal dates compare as 0 whatever the titles.
    assertEquals(0, order.compare(late, record(date(2026, Calendar.DECEMBER, 25, 8), "Bus")));
  }
}
