package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;

/**
 * Implements the RecordComparator interface to help sort expenses by date.
 */
public final class OrderComparator implements RecordComparator {

  /*=========================================================================
    Member Variables
  =========================================================================*/
  
  /** Raw data buffer */
  private byte[] buffer = new byte[50];
  
  /** Data input stream */
  private ByteArrayInputStream bis = null;
  
  /** Data input stream */
  private DataInputStream dis = null;
  
  /** Ascending order flag */
  private boolean ascending;
  
  /*=========================================================================
    Methods
  =========================================================================*/
  
  /**
   * Constructor.
   */
  public OrderComparator() {
    
    // Read order mode
    ascending = readAscending();
  }
  
  /**
   * Compares two expense records by date, in ascending or descending order.
   * 
   * @param rec1 the first record being compared
   * @param rec2 the second record being compared
   * @return PRECEDES, FOLLOWS or EQUIVALENT depending on the record dates and the order flag
   */
  public final int compare(byte[] rec1, byte[] rec2) {
    
    int returnValue;
    
    try {
      
      // Check for buffer sizes
      int len = Math.max(rec1.length, rec2.length);
      if (len > buffer.length) {
        buffer = new byte[len];
      }
      
      long day1;      
      bis = new ByteArrayInputStream(rec1);
      dis = new DataInputStream(bis);
      // The date is the leading long of each expense record, as ExpenseDao writes it.
      day1 = dis.readLong();
      
      long day2;      
      bis = new ByteArrayInputStream(rec2);
      dis = new DataInputStream(bis);
      day2 = dis.readLong();
      
      // Order by date, direction given by the ascending flag
      if (day1 == day2) {
        returnValue = RecordComparator.EQUIVALENT;
      }
      else if (day1 < day2) {
        // The ascending flag is read once, when the comparator is built. A changed order record
        // only affects comparators created afterwards.
        if (ascending) {
          returnValue = RecordComparator.PRECEDES;
        }
        else {
          returnValue = RecordComparator.FOLLOWS;
        }
      }
      else {
        if (!ascending) {
          returnValue = RecordComparator.PRECEDES;
        }
        else {
          returnValue = RecordComparator.FOLLOWS;
        }
      }
      
    }
    catch (Exception ex) {
      // Records without a readable date compare as equivalent.
      returnValue = RecordComparator.EQUIVALENT;
    }
    
    return returnValue;
  }

  /**
   * Closes streams used by comparator.
   */
  public final void close() {
    
    try {
      if (bis != null) {
        bis.close();
      }
      if (dis != null) {
        dis.close();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    
  }
  
  /**
   * Reads order flag from order record.
   */
  private boolean readAscending() {
    
    // Defaults to ascending when the order store has no record 1 or it cannot be read. In that
    // case getRecordSize throws before the flag is read.
    boolean returnValue = true;
    
    try {
      
      // Open order record store
      RecordStore orderStore = RecordStore.openRecordStore("8_MoneyManager_Order", true);
      
      // Initialize buffer
      byte[] inputBytes = new byte[orderStore.getRecordSize(1)];
      
      // Setup record input
      ByteArrayInputStream entryByteInput = new ByteArrayInputStream(inputBytes);
      DataInputStream entryDataInput = new DataInputStream(entryByteInput);
      
      // Reset input stream
      entryByteInput.reset();
      
      // Return order flag
      orderStore.getRecord(1, inputBytes, 0);
      // Only the leading boolean is read; the int and text that follow it in the record are
      // ignored.
      returnValue = entryDataInput.readBoolean();
      
      // Close streams
      entryByteInput.close();
      entryDataInput.close();
      
      // Close store
      orderStore.closeRecordStore();
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }
  
}
