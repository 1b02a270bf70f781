/*
 * Drives the MIDlet through Phone to check that the Preferences form sets the month view's date
 * order and writes the order record, and that Send posts the month's report. Every test starts
 * from the same state: @Before saves three expenses this month and one next month, confirms the
 * start form with OK and waits for the month view, which then lists only this month's three rows.
 * The Send tests point the JVM's HTTP proxy at a local port, either a ReportServer child process
 * that appends accepted reports to a temp file or a port nothing listens on.
 */
package org.braviNix;

import static org.braviNix.Phone.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.moneymanager.view.MonthView;
import org.junit.Before;
import org.junit.Test;

/** Preferences (date order, email) and Send of the month's report. */
public class PreferencesSendTest {

  @Before
  public void startWithThisAndNextMonth() throws Exception {
    start();
    // Saved out of date order (days 12, 25, 3), so the assertions show sorting rather than
    // insertion order; the '|' in the note comes back as '~' in the report.
    save(0, 12, "-2.50", "Food", "");
    save(0, 25, "-3.00", "Bus", "two|parts");
    save(0, 3, "-10.00", "Food", "");
    save(1, 5, "-7.00", "Food", "");
    command("OK");
    waitFor(MonthView.class);
  }

  /**
   * Relies on the form's item order: index 0 is the order choice (0 ascending, 1 descending),
   * index 1 the email field.
   */
  static void preferences(boolean ascending, String email) throws Exception {
    command("Preferences");
    Form form = waitFor(Form.class);
    ((ChoiceGroup) form.get(0)).setSelectedIndex(ascending ? 0 : 1, true);
    ((TextField) form.get(1)).setString(email);
    command("Save");
  }

  /**
   * Port 0 lets the system choose a free port; the socket is closed before returning, so the
   * number is only likely to be free when used.
   */
  static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  static void proxy(int port) {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", Integer.toString(port));
  }

  @Test
  public void savedOrderSortsRowsAndKeepsTheRecordsNumber() throws Exception {
    // Writes the record directly as boolean order (true ascending), an int 7 the form never edits,
    // then the email; the later reads check that Save rewrites the first and last and keeps the 7.
    RecordStore store = RecordStore.openRecordStore("8_MoneyManager_Order", true);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeBoolean(true);
    out.writeInt(7);
    out.writeUTF("yourEmail@yourProvider");
    store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
    store.closeRecordStore();
    // Ascending by date: days 3, 12, 25.
    assertEquals(Arrays.asList("Food: -10.00", "Food: -2.50", "Bus: -3.00"), rows());

    preferences(false, "me@home.example");
    // Descending after Save: days 25, 12, 3.
    assertEquals(Arrays.asList("Bus: -3.00", "Food: -2.50", "Food: -10.00"), rows());
    store = RecordStore.openRecordStore("8_MoneyManager_Order", true);
    DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    assertFalse(record.readBoolean());
    assertEquals(7, record.readInt());
    assertEquals("me@home.example", record.readUTF());

    // Back leaves the record as it was
    command("Preferences");
    Form form = waitFor(Form.class);
    // The form reopens with the saved descending choice.
    assertEquals(1, ((ChoiceGroup) form.get(0)).getSelectedIndex());
    ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
    // Back drops the ascending choice, so the rows stay descending.
    command("Back");
    assertEquals(Arrays.asList("Bus: -3.00", "Food: -2.50", "Food: -10.00"), rows());

    // an email in another script is longer in bytes than in characters
    preferences(false, "александра.константинопольская@почта.рф");
    assertEquals(Arrays.asList("Bus: -3.00", "Food: -2.50", "Food: -10.00"), rows());
  }

  @Test
  public void sendPostsTheMonthToTheReportServer() throws Exception {
    int port = freePort();
    Path file = Files.createTempFile("reports", ".txt");
    Process server = new ProcessBuilder(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "stubs/ReportServer.java", Integer.toString(port), file.toString())
        .redirectErrorStream(true).start();
    try {
      // Reading the server's first printed line waits until it is listening before any request.
      new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
      proxy(port);
      String title = "Хозяйственные товары для дома";
      String note = "заметка в тридцать букв длиной";
      // Day 1 makes this the first row in ascending order.
      save(0, 1, "-5.00", title, note);
      preferences(true, "me@home.example");
      command("Send");
      Alert sent = waitFor(Alert.class);
      assertEquals("Report has been sent", sent.getString());

      List<String> lines = Files.readAllLines(file);
      Calendar now = Calendar.getInstance();
      // Calendar.MONTH is zero-based, so +1 gives the month as the report writes it.
      String month = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
      assertTrue(lines.get(0), lines.get(0).matches(
          "2\\|\\d+/" + month + "\\|me@home.example\\|\\w{3} \\d{4}(\\|[^|]*){5}"));
      // the MIDlet sends its lines in the platform's encoding
      String first = new String(("1/" + month + "|" + title + "|" + note + "|-5.00").getBytes());
      // The note's '|' arrives as '~', so it cannot split the line into more than four fields.
      assertEquals(Arrays.asList(first, "3/" + month + "|Food||-10.00", "12/" + month + "|Food||-2.50",
          "25/" + month + "|Bus|two~parts|-3.00"), lines.subList(1, lines.size()));
    } finally {
      // Stops the child server even when an assertion fails.
      server.destroy();
    }
  }

  @Test
  public void sendWithNoServerSaysNotSent() throws Exception {
    // The port was just freed, so the connection fails and the MIDlet reports that nothing was
    // sent.
    proxy(freePort());
    command("Send");
    Alert failed = waitFor(Alert.class);
    assertEquals("Attention", failed.getTitle());
    assertTrue(failed.getString().startsWith("Report has not been sent!"));
  }
}
