package org.braviNix;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.braviNix.j2me.moneymanager.model.DataGateway;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.util.FixedPoint;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet headless in MicroEmulator and works it as a user does. */
public final class Phone {

  /** Starts the MIDlet and waits for its start form. */
  public static void start() throws Exception {
    // The system class loader makes the MIDlet and this test share one copy of static state, so
    // save() writes to the same DataGateway the MIDlet reads. "--rms memory" keeps record stores
    // in memory instead of on disk.
    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
        "org.braviNix.MoneyManager"});
    waitFor(StartForm.class);
  }

  static DisplayAccess access() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  public static Displayable current() {
    return access().getCurrent();
  }

  /** Waits until the events sent so far have been handled. */
  public static void settle() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    // callSerially runs after the events already queued, so the countdown marks them handled.
    access().getDisplay().callSerially(done::countDown);
    // The await result is ignored, so after 5 s the test goes on without failing here.
    done.await(5, TimeUnit.SECONDS);
  }

  /** Waits for a screen of the given type and returns it. */
  public static <T> T waitFor(Class<T> type) throws Exception {
    // Polls at most 100 × 50 ms, about 5 s, before the assertion below reports what is shown.
    for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
      Thread.sleep(50);
    }
    assertTrue("shown: " + current(), type.isInstance(current()));
    return type.cast(current());
  }

  /** Fires the command of the current screen that has the given label. */
  public static void command(String label) throws Exception {
    Displayable screen = current();
    // MIDP has no public way to list a screen's commands, so Displayable's own getCommands is
    // called by reflection.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    for (Object c : (Vector<?>) commands.invoke(screen)) {
      // Labels match exactly and case-sensitively. The first command with the label wins.
      if (((Command) c).getLabel().equals(label)) {
        access().commandAction((Command) c, screen);
        settle();
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + screen);
  }

  /** Moves the current list's focus to the row that starts with the given text. */
  public static javax.microedition.lcdui.List focus(String item) throws Exception {
    javax.microedition.lcdui.List list = waitFor(javax.microedition.lcdui.List.class);
    for (int i = 0; i < list.size(); i++) {
      // This is a prefix match, so the first row starting with the text is taken.
      if (list.getString(i).startsWith(item)) {
        // This only moves the selection and fires no event, which is why select() sends
        // SELECT_COMMAND itself.
        list.setSelectedIndex(i, true);
        return list;
      }
    }
    throw new AssertionError("no row " + item + " in " + list.getTitle());
  }

  /** Selects the row of the current list that starts with the given text. */
  public static void select(String item) throws Exception {
    access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, focus(item));
    settle();
  }

  /** Returns the rows of the current list. */
  public static List<String> items() throws Exception {
    javax.microedition.lcdui.List list = waitFor(javax.microedition.lcdui.List.class);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) {
      shown.add(list.getString(i));
    }
    return shown;
  }

  /** Waits for an alert, dismisses it as the user does, and returns it. */
  public static Alert alert() throws Exception {
    Alert alert = waitFor(Alert.class);
    access().commandAction(Alert.DISMISS_COMMAND, alert);
    settle();
    return alert;
  }

  /** Types the text into the current text box and presses OK. */
  public static void type(String text) throws Exception {
    waitFor(TextBox.class).setString(text);
    command("OK");
  }

  /** Presses the number keys, '#' and '*' of the text. */
  public static void keys(String text) throws Exception {
    for (char c : text.toCharArray()) {
      // Each char is used as its key code. MIDP's KEY_NUM0..KEY_NUM9, KEY_STAR and KEY_POUND equal
      // the codes of '0'..'9', '*' and '#'.
      access().keyPressed(c);
      access().keyReleased(c);
    }
    settle();
  }

  /** Presses the key of a game action (Canvas.LEFT, FIRE, ...). */
  public static void game(int action) throws Exception {
    // The canvas maps the game action to its own key code.
    int code = ((Canvas) current()).getKeyCode(action);
    access().keyPressed(code);
    access().keyReleased(code);
    settle();
  }

  /** Stores a transaction as [Save] does, on a day of this month or a later one. */
  public static void save(int monthsAhead, int day, String amount, String title, String note) {
    Calendar date = Calendar.getInstance();
    // The day is set before the month is added, so add() clamps an overlong day. For example, 31
    // January plus one month gives the last day of February. The time of day stays the current
    // one.
    date.set(Calendar.DAY_OF_MONTH, day);
    date.add(Calendar.MONTH, monthsAhead);
    DataGateway.expenseGateway.save(new Transaction(date.getTime().getTime(),
        FixedPoint.parseFixed(amount), title, note));
  }

  /** Returns a private field of a screen, as the screen holds it. */
  public static Object field(Object screen, String name) throws Exception {
    // Only fields declared in the screen's own class are found, not inherited ones.
    Field f = screen.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(screen);
  }

  /** Returns the rows the month view shows, as "title: amount", in their order. */
  public static List<String> rows() throws Exception {
    List<String> shown = new ArrayList<>();
    for (Object t : (Vector<?>) field(waitFor(Canvas.class), "rows")) {
      // Each element of the field must be a Transaction, whose toString gives "title: amount".
      shown.add(((Transaction) t).toString());
    }
    return shown;
  }

  /** Returns the rows the month view shows, sorted. */
  public static List<String> sortedRows() throws Exception {
    List<String> shown = rows();
    // Sorting is by string, so a test can check the content whatever the display order.
    Collections.sort(shown);
    return shown;
  }
}
