package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.moneymanager.model.Category;
import org.braviNix.j2me.moneymanager.model.DataSource;

/**
 * Persists Category entries to record store.
 */
public final class CategoryDao implements DataSource {

  /**
   * Constructor.
   */
  public CategoryDao() {
  }
  
  /**
   * Saves Transaction category to store.
   * 
   * @param target the category object to save
   * @return true if category value was successfully persisted
   */
  public final boolean save(Object target) {
    
    // Any exception, including a target that is not a Category, makes save return false. Each
    // record holds only the UTF name.
    boolean returnValue = false;
    
    try {
      
      // Get requested object
      Category category = (Category)target;
      
      // Get record store
      RecordStore recordStore = RecordStore.openRecordStore("8_MoneyManager_Catogoria", true);
      
      // Setup record output
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(buffer);
      
      // Write category name
      dos.writeUTF(category.getName());
      
      // Write record to store
      dos.flush();

      // Save buffer data
      byte[] data = buffer.toByteArray();

      // Save data to store
      recordStore.addRecord(data, 0, data.length);
      
      // Close data output
      buffer.reset();
      buffer.close();
      dos.close();
      
      // Close store
      recordStore.closeRecordStore();
      
      // Store operation as successful
      returnValue = true;
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }

  /**
   * Updates specified category object.
   * 
   * @param target the Transaction category object to update
   * @return true if category record was successfully updated
   */
  public final boolean update(Object target) {
    
    // Overwrites the record whose ID is the category's ID. An unknown ID throws and the method
    // returns false.
    boolean returnValue = false;
    
    try {
      
      // Get requested object
      Category category = (Category)target;
      
      // Get record store
      RecordStore categoryStore = RecordStore.openRecordStore("8_MoneyManager_Catogoria", true);
      
      // Setup record output
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(buffer);
      
      // Write category name
      dos.writeUTF(category.getName());
      
      // Write record to store
      dos.flush();
      
      // Save buffer data
      byte[] data = buffer.toByteArray();

      // Save data to store
      categoryStore.setRecord(category.getId(), data, 0, data.length);
      
      // Close data output
      buffer.reset();
      buffer.close();
      dos.close();
      
      // Close store
      categoryStore.closeRecordStore();
      
      // Store operation as successful
      returnValue = true;
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }
  
  /**
   * Removes specified category object.
   * 
   * @param target the Transaction category object to remove
   * @return true if category was deleted
   */
  public final boolean remove(Object target) {
    
    // Only the category record is deleted; expense records carrying its name keep it. RMS does not
    // reuse the deleted ID.
    boolean returnValue = false;
    
    try {
      
      // Get requested object
      Category category = (Category)target;
      
      // Get record store
      RecordStore categoryStore = RecordStore.openRecordStore("8_MoneyManager_Catogoria", true);
      
      // Remove specified entry
      categoryStore.deleteRecord(category.getId());

      // Close store
      categoryStore.closeRecordStore();

      // Store operation as successful
      returnValue = true;
    }
    catch (Exception ex) {
    }
    
    return returnValue;
  }
  
  /**
   * Returns a collection of all available categories. 
   * 
   * @param selection parameters to restrict result set
   * @param unused not used
   */
  public final Vector query(Object selection, boolean unused) {
    
    // Return value
    Vector returnValue = new Vector();
    
    // Returns categories sorted by name, ignoring case; the selection and flag are not read. Each
    // Category carries its record ID, which update and remove use. On an exception, the categories
    // read so far are returned.
    try {
      
      // Get record store
      RecordStore categoryStore = RecordStore.openRecordStore("8_MoneyManager_Catogoria", true);
      
      // Enumerate records
      CategoryComparator categorySorter = new CategoryComparator();
      
      RecordEnumeration categoryEnumerator = categoryStore.enumerateRecords(
        null, categorySorter, false);
      categoryEnumerator.reset();
      
      // Initialize buffer
      byte[] inputBytes = new byte[50];
      
      // Setup record input
      ByteArrayInputStream entryByteInput = new ByteArrayInputStream(inputBytes);
      DataInputStream entryDataInput = new DataInputStream(entryByteInput);

      // Define variables necessary for entry processing
      String name = null;
      
      // Load categories
      while (categoryEnumerator.hasNextElement()) {

        // Reset stream
        entryByteInput.reset();

        // Obtain next entry record index and value
        int record = categoryEnumerator.nextRecordId();
        
        // Grow buffer to fit the record
        if (categoryStore.getRecordSize(record) > inputBytes.length) {
          // The data streams wrap the array itself, so a larger record needs a new array and new
          // streams. The buffer never shrinks, so later smaller records reuse it.
          inputBytes = new byte[categoryStore.getRecordSize(record)];
          entryByteInput = new ByteArrayInputStream(inputBytes);
          entryDataInput = new DataInputStream(entryByteInput);
        }
        // getRecord fills from offset 0 and the reset above rewinds the stream there. Bytes left
        // from a longer earlier record are never reached, because readUTF reads only as many bytes
        // as its length prefix gives.
        categoryStore.getRecord(record, inputBytes, 0);

        // Get category name
        name = entryDataInput.readUTF();

        // Create category object
        Category category = new Category(record, name);

        // Add category to collection
        returnValue.addElement(category);
          
      }
      
      // Close streams
      entryByteInput.close();
      entryDataInput.close();
      
      // Close store
      categoryStore.closeRecordStore();
      
      // Destroy enumeration
      categoryEnumerator.destroy();
      
      // Close comparator
      categorySorter.close();
    }
    catch (Exception ex) {
    }

    return returnValue;
  }
  
}
