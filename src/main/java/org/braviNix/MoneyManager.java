package org.braviNix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.moneymanager.view.MonthView;
import org.braviNix.j2me.util.DisplayStack;
import org.braviNix.j2me.util.LocalizedStrings;

/**
 * Main MIDlet class, responsible for starting application
 * and releasing resources upon exit.
 */
public class MoneyManager extends MIDlet {

  private Display display;
  private DisplayStack controller;
  private LocalizedStrings messages;
  private boolean active = true;
  private static MoneyManager instance = null;
  private Transaction draft;
  private Date date;
  private boolean firstUse = false;
  
  /*=========================================================================
    Methods
  =========================================================================*/

  /**
   * Constructor.
   */
  public MoneyManager() {
    
    // Any exception during setup is swallowed, and the MIDlet then starts with no current screen.
    try {
      messages = new LocalizedStrings();
      // Set before the order store and start form are built, so getInstance() already returns this
      // MIDlet to code they reach. If loading the localized strings throws, instance stays null.
      instance = this;
      display = Display.getDisplay(this);
      draft = new Transaction();
      date = new Date();
      // Must run after messages is assigned, because the default order record includes a localized
      // string.
      ensureOrderStore();
      
      StartForm start = new StartForm(this, firstUse);
      display.setCurrent(start);
    }
    catch (Exception ex) {
    }
    
  }
  
  /**
   * Handles accessing current instance of this class.
   */
  public static final MoneyManager getInstance() {
    return instance;
  }
  
  /**
   * Returns current expense draft.
   */
  public final Transaction getExpense() {
    return draft;
  }
  
  /**
   * Sets current expense draft.
   */
  public final void setExpense(Transaction expense) {
    this.draft = expense;
  }
  
  /**
   * Sets draft date.
   */
  public final void setDraftDate(long date) {
    draft.setDate(date);
  }
  
  /**
   * Sets draft category.
   */
  public final void setDraftCategory(String category) {
    // The category is kept as the draft's title. That is the name field ExpenseDao writes and
    // ExpenseFilter and ExpenseNameComparator match on.
    draft.setTitle(category);
  }
  
  /**
   * Sets draft note.
   */
  public final void setDraftNote(String note) {
    draft.setNotes(note);
  }
  
  /**
   * Returns application active flag.
   */
  public final boolean isActive() {
    return active;
  }
  
  /**
   * Activates application.
   */
  public final void activate() {
    active = true;
  }
  
  /**
   * Deactivates application.
   */
  public final void deactivate() {
    active = false;
  }
  
  /*=========================================================================
    MIDlet methods
  =========================================================================*/
  
  /**
   * Application start method.
   */
  public final void startApp() {
  }

  /**
   * Application pause method.
   */
  public final void pauseApp() {
  }

  /**
   * Application destroy method.
   * 
   * @param unconditional application must be immediately cleaned up.
   */
  public final void destroyApp(boolean unconditional) {
  }
  
  /**
   * Notifies the platform that the application has finished.
   */  
  public final void exit() {
    
    try {
      notifyDestroyed();
    }
    catch (Exception ex) {
    }
    
  }

  /*=========================================================================
    Getter and setter methods
  =========================================================================*/
  
  /**
   * Returns display.
   */
  public final Display getDisplay() {
    return display;
  }
  
  /**
   * Returns current controller reference.
   */
  public final DisplayStack getController() {
    return controller;
  }

  /**
   * Return localized strings.
   */
  public final LocalizedStrings getMessages() {
    return messages;
  }
  
  /**
   * Initializes month view.
   */
  public final void showMonthView() {
  
    try {
      activate();
      
      // A draft date of -1 means no date was chosen, so the month view opens on the current date.
      // Otherwise it opens on the draft's date.
      if (draft.getDate() == -1) {
        date = new Date();
      }
      else {
        date = new Date(draft.getDate());
      }
      
      // The new draft drops the old draft's other fields but keeps its date, so the next entry
      // starts in the month being shown.
      draft = new Transaction();
      draft.setDate(date.getTime());
  
      MonthView monthView = new MonthView(date);
      display.setCurrent(monthView);
      
      // The controller is only created here, so getController() returns null until the month view
      // has been shown once.
      controller = new DisplayStack(display, monthView);
    }
    catch (Exception ex) {
    }
    
  }
  
  /**
   * Creates Order record store if necessary.
   */
  public final void ensureOrderStore() {
    
    try {
      
      // Open order record store
      RecordStore orderStore = RecordStore.openRecordStore("8_MoneyManager_Order", true);
      
      // The default record is written only into an empty store, so a new store gives it record ID
      // 1, the ID OrderComparator reads. Its leading boolean is read there as the ascending date
      // order flag.
      if (orderStore.getNumRecords() <= 0) {
        
        // Setup record output
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        
        // Write default ordering 
        dos.writeBoolean(true);
        
        // Write default numeric value
        dos.writeInt(0);
        
        // Write default localized text
        dos.writeUTF(this.messages.getString(66));
        
        // Write record to store
        dos.flush();
  
        // Save buffer data
        byte[] data = buffer.toByteArray();
  
        // Save data to store
        orderStore.addRecord(data, 0, data.length);
        
        // Close data output
        buffer.reset();
        buffer.close();
        dos.close();
      }
      
      // Close store
      orderStore.closeRecordStore();
    }
    catch (Exception ex) {
    }
    
  }
  
}
