package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.moneymanager.model.DataSource;
import org.braviNix.j2me.moneymanager.model.Transaction;

/**
 * Persists Transaction entries to record store.
 */
public final class ExpenseDao implements DataSource {

  /**
   * Constructor.
   */
  public ExpenseDao() {
  }
  
  /**
   * Saves expense to store.
   * 
   * @param target the expense data object to save
   * @return true if entry was successfully saved
   */
  public final boolean save(Object target) {
    
    // An expense record is two longs, date then amount, followed by a UTF title and UTF notes.
    // ExpenseFilter, both expense comparators, renameCategory and query read the fields in this
    // exact order.
    boolean returnValue = false;
    
    try {
      
      // Get requested object
      Transaction expense = (Transaction)target;
      
      // Get record store
      RecordStore expenseStore = RecordStore.openRecordStore("8_MoneyManager_Spesa", true);
      
      // Setup record output
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(buffer);
      
      // Write Date
      dos.writeLong(expense.getDate());
      
      // Write Amount 
      dos.writeLong(expense.getAmount());
      
      // Write name
      dos.writeUTF(expense.getTitle());
      
      // Write notes
      dos.writeUTF(expense.getNotes());
      
      // Write record to store
      dos.flush();

      // Save buffer data
      byte[] data = buffer.toByteArray();

      // Save data to store
      expenseStore.addRecord(data, 0, data.length);
      
      // Close data output
      buffer.reset();
      buffer.close();
      dos.close();
      
      // Close store
      expenseStore.closeRecordStore();
      
      // Store operation as successful
      returnValue = true;
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }
  
  /**
   * Updates specified expense object.
   * 
   * @param target the expense object to update
   * @return true if expense record was successfully updated
   */
  public final boolean update(Object target) {
    
    // Replaces the whole record at the expense's ID with a freshly written one. An unknown ID
    // throws and the method returns false.
    boolean returnValue = false;
    
    try {
      
      // Get requested object
      Transaction expense = (Transaction)target;
      
      // Get record store
      RecordStore expenseStore = RecordStore.openRecordStore("8_MoneyManager_Spesa", true);
      
      // Setup record output
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(buffer);
      
      // Write Date
      dos.writeLong(expense.getDate());
      
      // Write Amount 
      dos.writeLong(expense.getAmount());
      
      // Write name
      dos.writeUTF(expense.getTitle());
      
      // Write notes
      dos.writeUTF(expense.getNotes());
      
      // Write record to store
      dos.flush();

      // Save buffer data
      byte[] data = buffer.toByteArray();

      // Save data to store
      expenseStore.setRecord(expense.getId(), data, 0, data.length);
      
      // Close data output
      buffer.reset();
      buffer.close();
      dos.close();
      
      // Close store
      expenseStore.closeRecordStore();
      
      // Store operation as successful
      returnValue = true;
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }
  
  /**
   * Renames category if specified entry is found.
   * 
   * @param oldName original category name 
   * @param newName new category name
   * @return true if category was successfully renamed
   */
  public final boolean renameCategory(String oldName, String newName) {
    
    boolean returnValue = false;
    
    // Expense store
    RecordStore recordStore = null;

    // Byte buffers
    byte[] byteBuffer = null;
    
    // Record enumeration
    RecordEnumeration expenseEnumerator = null;
    
    // Data input objects
    ByteArrayInputStream entryByteInput = null;
    DataInputStream entryDataInput = null;
    
    // Data output objects
    ByteArrayOutputStream entryByteOutput = null;
    DataOutputStream entryDataOutput = null;
    
    // Filter to match expenses
    ExpenseFilter filter = new ExpenseFilter(oldName);
    
    // The filter matches titles equal to oldName, case included. Only the title is rewritten;
    // date, amount and notes are copied unchanged. The result is true even when no record matched.
    try {
      
      // Open expense store
      recordStore = RecordStore.openRecordStore("8_MoneyManager_Spesa", true);
      
      // Enumerate expenses
      expenseEnumerator = recordStore.enumerateRecords(filter, null, false);
      // With keepUpdated false the enumeration is fixed when created, so rewriting the matched
      // records does not disturb the iteration.
      expenseEnumerator.reset();
      
      // Initialize buffer
      byte[] inputBytes = new byte[100];
      byte[] outputBytes = null;
      
      // Setup record input/output
      entryByteInput = new ByteArrayInputStream(inputBytes);
      entryDataInput = new DataInputStream(entryByteInput);
      
      entryByteOutput = new ByteArrayOutputStream();
      entryDataOutput = new DataOutputStream(entryByteOutput);
      
      // Load next entries
      while (expenseEnumerator.hasNextElement()) {

        // Reset streams
        entryByteInput.reset();
        // The output buffer is cleared for each record, so outputBytes holds only the current
        // record.
        entryByteOutput.reset();

        // Obtain next entry record index and value
        int record = expenseEnumerator.nextRecordId();
        
        // Grow buffer to fit the record
        if (recordStore.getRecordSize(record) > inputBytes.length) {
          // The input streams wrap the array, so a larger record needs a new array and new
          // streams. The buffer never shrinks.
          inputBytes = new byte[recordStore.getRecordSize(record)];
          entryByteInput = new ByteArrayInputStream(inputBytes);
          entryDataInput = new DataInputStream(entryByteInput);
        }
        // The stream was rewound above and getRecord copies from offset 0, so reading starts at
        // this record's date.
        recordStore.getRecord(record, inputBytes, 0);

        long date = entryDataInput.readLong();
        
        // Get Amount
        long amount = entryDataInput.readLong();

        // Get name
        entryDataInput.readUTF();
        
        // Get notes
        String notes = entryDataInput.readUTF();
        
        // Save date
        entryDataOutput.writeLong(date);
        
        // Save Amount
        entryDataOutput.writeLong(amount);
        
        // Save name
        entryDataOutput.writeUTF(newName);
        
        // Save notes
        entryDataOutput.writeUTF(notes);

        // Flush record data
        entryDataOutput.flush();

        outputBytes = entryByteOutput.toByteArray();
      
        // Save buffer to expense store
        recordStore.setRecord(record, outputBytes, 0, outputBytes.length);
        
      }
      
      // Close streams
      entryByteOutput.close();
      entryDataOutput.close();
      entryByteInput.close();
      entryDataInput.close();
      
      // Close expense store
      recordStore.closeRecordStore();
      
      // Destroy enumeration
      expenseEnumerator.destroy();
      
      // Close filter
      filter.close();
      
      // Store operation as successful
      returnValue = true;
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }
  
  /**
   * Removes specified expense object.
   * 
   * @param target the expense object to remove
   * @return true if expense record was deleted
   */
  public final boolean remove(Object target) {
    
    // Deletes by the expense's ID. An unknown ID, or a target that is not a Transaction, makes the
    // result false.
    boolean returnValue = false;
    
    try {
      
      // Get requested object
      Transaction expense = (Transaction)target;
      
      // Get record store
      RecordStore expenseStore = RecordStore.openRecordStore("8_MoneyManager_Spesa", true);
      
      // Remove specified entry
      expenseStore.deleteRecord(expense.getId());

      // Close store
      expenseStore.closeRecordStore();

      // Store operation as successful
      returnValue = true;
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }
  
  /**
   * Returns a collection of all available Transactions.
   * @param selection object containing restriction parameters
   * @param sort if true the result is sorted by date, otherwise expenses are grouped by name
   */
  public final Vector query(Object selection, boolean sort) {
    
    // Return value
    Vector returnValue = new Vector();
    
    // Matching filter
    ExpenseFilter filter = null;
    
    // Order comparator
    OrderComparator orderComparator = null;
    ExpenseNameComparator nameComparator = null;
    
    // A non-null selection must be a Calendar naming the month to match; any other type ends in an
    // empty result. A null selection enumerates every expense.
    try {
      
      // If any filter specified, use it to enumerate records
      if (selection != null) {
        
        // Get range parameters
        Calendar recordMonth = (Calendar)selection;

        // Create filter to select matching expenses
        filter = new ExpenseFilter(recordMonth);
        
      }
      
      // Get expense store
      RecordStore expenseStore = RecordStore.openRecordStore("8_MoneyManager_Spesa", true);
      
      // Enumerate expenses
      RecordEnumeration expenseEnumerator = null;
      // Sorted mode orders by date, in the direction stored in the order record. Otherwise records
      // are sorted by name, ignoring case, so equal names sit next to each other for grouping.
      if (sort) {
        orderComparator = new OrderComparator();
        expenseEnumerator = expenseStore.enumerateRecords(
            filter, orderComparator, false);
      }
      else {
        nameComparator = new ExpenseNameComparator();
        expenseEnumerator = expenseStore.enumerateRecords(
            filter, nameComparator, false);
      }
      expenseEnumerator.reset();

      // Initialize buffer
      byte[] inputBytes = new byte[100];
      
      // Setup record input
      ByteArrayInputStream entryByteInput = new ByteArrayInputStream(inputBytes);
      DataInputStream entryDataInput = new DataInputStream(entryByteInput);

      // Define variables necessary for entry processing
      long date;
      long amount;
      String name;
      String notes;
      // An empty expenseName marks that no group has started yet.
      String expenseName = "";
      int amountOfExpensesForName = 0;
      long amountOfAllExpensesForName = 0;
      Transaction expense;
      
      // With no matching records the trailing group entry is skipped, so an empty month yields an
      // empty list rather than an entry with a zero count.
      if (expenseEnumerator.numRecords() > 0) {
        
        // Load next entries
        while (expenseEnumerator.hasNextElement()) {

          // Reset stream
          entryByteInput.reset();

          // Obtain next entry record index and value
          int record = expenseEnumerator.nextRecordId();
          
          // Grow buffer to fit the record
          if (expenseStore.getRecordSize(record) > inputBytes.length) {
            inputBytes = new byte[expenseStore.getRecordSize(record)];
            entryByteInput = new ByteArrayInputStream(inputBytes);
            entryDataInput = new DataInputStream(entryByteInput);
          }
          expenseStore.getRecord(record, inputBytes, 0);

          // Get Date
          date = entryDataInput.readLong();
          
          // Get Amount
          amount = entryDataInput.readLong();

          // Get Transaction name
          name = entryDataInput.readUTF();

          // Get notes
          notes = entryDataInput.readUTF();
          
          // Reset current expense
          expense = null;
  
          // Do not expand list by categories if sorting by day
          if (sort) {
            // Sorted mode returns one entry per record, carrying its record ID.
            expense = new Transaction(record, date, amount, name, notes);
            returnValue.addElement(expense);
          }
          else {
            
            // A name change closes the previous group as one summary entry, titled with the name
            // and count and holding the summed amount. For example, amounts 10 and 5 under A, then
            // 7 under B, give A(2) with 15, then B(1) with 7 from the entry added after the loop.
            // Names are compared exactly here.
            if (!expenseName.equals(name) && !expenseName.equals("")) {
              
              // Save record data
              expenseName = expenseName + "(" + amountOfExpensesForName + ")";
              
              // Create expense object
              expense = new Transaction(0L, amountOfAllExpensesForName, expenseName, "");
              
              // Add expense to collection
              returnValue.addElement(expense);
              
              // Remember new category
              expenseName = name;
              
              // Reset collectors
              amountOfExpensesForName = 1;
              // The current record already belongs to the new group, so counting restarts at one
              // with its amount.
              amountOfAllExpensesForName = amount;
              
            }
            else {                  
              
              // Remember new category
              expenseName = name;
              
              // Increment category collectors
              amountOfExpensesForName++;
              amountOfAllExpensesForName += amount;
            }
            
          }
          
        }
        
        // Do not expand list by categories if sorting by day
        if (!sort) {
          
          // Save record data
          expenseName = expenseName + "(" + amountOfExpensesForName + ")"; 
  
          // Create expense object
          expense = new Transaction(0L, amountOfAllExpensesForName, expenseName, "");
          
          // Add expense to Vector
          returnValue.addElement(expense);
          
        }
          
      }
      
      // Close input streams
      entryByteInput.close();
      entryDataInput.close();
      
      // Close store
      expenseStore.closeRecordStore();

      // Destroy enumeration
      expenseEnumerator.destroy();

      // Close filter
      if (filter != null) {
        filter.close();
      }
      
      // Close all comparator streams
      if (sort) {
        // Only the comparator for the chosen mode was created, so only it is closed.
        orderComparator.close();
      }
      else {
        nameComparator.close();
      }
      
    }
    catch (Exception ex) {
      
    }
    
    // If any step throws, the entries collected so far are returned.
    return returnValue;
  }
  
}
