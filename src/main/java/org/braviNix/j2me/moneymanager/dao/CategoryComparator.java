package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

/**
 * Implements the RecordComparator interface to help sort categories.
 */
public final class CategoryComparator implements RecordComparator {

  /*=========================================================================
    Member Variables
  =========================================================================*/
  
  /** Raw data buffer */
  private byte[] buffer = new byte[50];
  
  /** Data input stream */
  private ByteArrayInputStream bis = null;
  
  /** Data input stream */
  private DataInputStream dis = null;
  
  /*=========================================================================
    Methods
  =========================================================================*/
  
  /**
   * Constructor.
   */
  public CategoryComparator() {
  }
  
  /**
   * Compares two category records by name, ignoring case.
   * 
   * @param rec1 the first record being compared
   * @param rec2 the second record being compared
   * @return FOLLOWS, PRECEDES or EQUIVALENT depending on the category names
   */
  public final int compare(byte[] rec1, byte[] rec2) {
    
    // Category records start with the UTF name written by CategoryDao, and only that field is
    // read.
    int returnValue;
    
    try {
      
      // Check for buffer sizes
      int len = Math.max(rec1.length, rec2.length);
      if (len > buffer.length) {
        buffer = new byte[len];
      }
      
      // Fresh streams are made for each record. The fields keep only the last pair, which close()
      // releases.
      bis = new ByteArrayInputStream(rec1);
      dis = new DataInputStream(bis);
      
      // Get category name
      String name1 = dis.readUTF();
      
      bis = new ByteArrayInputStream(rec2);
      dis = new DataInputStream(bis);
      
      // Get category name
      String name2 = dis.readUTF();
      
      // Perform string comparison
      returnValue = name1.toUpperCase().compareTo(name2.toUpperCase());
      // Names are uppercased so the order ignores case, and the sign of compareTo is mapped onto
      // the RMS constants.
      if (returnValue == 0) {
        returnValue = RecordComparator.EQUIVALENT;
      }
      else if (returnValue >= 0) {
        returnValue = RecordComparator.FOLLOWS;
      }
      else {
        returnValue = RecordComparator.PRECEDES;
      }
      
    }
    catch (Exception ex) {
      // A record that cannot be read compares as equivalent instead of aborting the enumeration's
      // sort.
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
  
}
