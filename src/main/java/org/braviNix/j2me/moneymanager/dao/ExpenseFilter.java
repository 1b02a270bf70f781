package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordFilter;

/**
 * Implements the RecordFilter interface to help match expenses
 * against a month or a category name. 
 */
public final class ExpenseFilter implements RecordFilter {

  /*=========================================================================
    Member Variables
  =========================================================================*/
  
  /** Matching month of record */
  private Calendar month = null;
  
  /** Matching category name */
  private String name = null;
  
  /** Data input stream */
  private ByteArrayInputStream bis = null;
  
  /** Data input stream */
  private DataInputStream dis = null;
  
  /*=========================================================================
    Methods
  =========================================================================*/

  /**
   * Constructor.
   * 
   * @param month selected month
   */
  public ExpenseFilter(Calendar month) {
    // Each constructor sets one criterion. matches checks the month when one is set, otherwise the
    // name.
    this.month = month;
  }

  /**
   * Constructor.
   * 
   * @param name expense name
   */
  public ExpenseFilter(String name) {
    this.name = name;
  }
  
  /**
   * If record matches the month or name filter, returns true.
   * 
   * @param candidate the record to be tested
   * @return true if the record is a match
   */
  public final boolean matches(byte[] candidate) {
    
    // Values read from the record
    Calendar recordMonth = null; 
    String title = null;
    
    try {
      
      bis = new ByteArrayInputStream(candidate);
      dis = new DataInputStream(bis);
      
      // The record's leading date is compared by month and year in the default time zone. Day and
      // time of day are ignored.
      if (month != null) {
        
        // Create calendar to filter records
        recordMonth = Calendar.getInstance();
        
        // Load date
        recordMonth.setTime(new Date(dis.readLong()));
        
        // Validate record month
        if (recordMonth.get(Calendar.MONTH) == month.get(Calendar.MONTH) &&
            recordMonth.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
          return true;
        }
        else {
          return false;
        }
        
      }
      else {
        
        // Skip Date and Amount
        dis.readLong();
        dis.readLong();
        
        // Load title
        title = dis.readUTF();
        
        // An exact, case-sensitive match on the title, the third field after date and amount.
        if (title.equals(name)) {
          return true;
        }
        else {
          return false;
        }
        
      }
    }
    catch (Exception ex) {
      // Records that cannot be read are excluded.
      return false;
    }
    
  }

  /**
   * Closes streams used by filter.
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
    }
    
  }
  
}
