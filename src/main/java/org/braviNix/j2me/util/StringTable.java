/*
 * Fixed English text table: the constructor fills a Hashtable with string keys "1" to "73", and
 * getString looks up an int key by its decimal form. A key with no entry gives "NO RESOURCE".
 * Callers refer to texts only by number, so renumbering an entry changes what any caller using
 * that number shows.
 */
package org.braviNix.j2me.util;

import java.util.Hashtable;

/*
  class StringTable
   Contains string table feading of texts in localized fashion.
   This app language is english.
*/
public final class StringTable {
	/**
	 * Keys are stored as Strings, not Integers, so lookups must go through Integer.toString as
	 * getString does.
	 */
	private Hashtable entries = new Hashtable();

	public StringTable() {
		// Keys 1 to 12 are month abbreviations in calendar order, so Calendar.MONTH + 1 can be
		// used directly as a key.
		entries.put( "1", "Jan" );
		entries.put( "2", "Feb" );
		entries.put( "3", "Mar" );
		entries.put( "4", "Apr" );
		entries.put( "5", "May" );
		entries.put( "6", "Jun" );
		entries.put( "7", "Jul" );
		entries.put( "8", "Aug" );
		entries.put( "9", "Sep" );
		entries.put( "10", "Oct" );
		entries.put( "11", "Nov" );
		entries.put( "12", "Dec" );
		entries.put( "13", "MoneyManager 1.4.1" ); 
		// AmountEditor uses 14 and 32 for its OK and Cancel commands and 72 for its prompt.
		entries.put( "14", "OK" ); 
		entries.put( "15", "Expense" );
		entries.put( "16", "Modify Amount" );
		entries.put( "17", "Preferences" );
		entries.put( "18", "Transactions" );
		entries.put( "19", "Insert" );
		entries.put( "20", "About" );
		entries.put( "21", "MoneyManager\nv.1.4.1\n(c)2004\n appvendor.example\nVisit us at www.appvendor.example");
		entries.put( "22", "Exit" );
		entries.put( "23", "(no transactions)" );
		entries.put( "24", "View" );
		entries.put( "25", "Rename" );
		entries.put( "26", "Delete" );
		entries.put( "27", "Amount" );
		entries.put( "28", "Date" );
		entries.put( "29", "Categories" );
		entries.put( "30", "Note" );
		entries.put( "31", "Back" );
		entries.put( "32", "Cancel" );
		entries.put( "33", "Various" );
		entries.put( "34", "[New]" );
		entries.put( "35", "Amount: " );
		entries.put( "36", "Date: " );
		entries.put( "37", "Categ: " );
		entries.put( "38", "Note: " );
		entries.put( "39", "Resume" );
		entries.put( "40", "Transaction Date" );
		entries.put( "41", "Transaction Note:" );
		entries.put( "42", "[Save]" );
		entries.put( "43", "Category" );
		entries.put( "44", "Attention" );
		// Some texts appear under more than one key, such as "Insert" at 19 and 50 or
		// "Preferences" at 17 and 57. Entries 45 and 46 keep their trailing and leading spaces.
		entries.put( "45", "Category " );
		entries.put( "46", " exists!" );
		entries.put( "47", "Info" );
		entries.put( "48", "Transaction deleted" );
		entries.put( "49", " (no category)" );
		entries.put( "50", "Insert" );
		entries.put( "51", "Yes" );
		entries.put( "52", "No" );
		entries.put( "53", "Want to delete transaction " );
		entries.put( "54", "Want to delete all monthly transactions " );
		entries.put( "55", "Statistics" );
		entries.put( "56", "Modify" );
		entries.put( "57", "Preferences" );
		entries.put( "58", "Save" );
		entries.put( "59", "Order by date:" );
		entries.put( "60", "ascending" );
		entries.put( "61", "descending" );
		entries.put( "62", "Trial Version Expired!" );
		entries.put( "63", "2" );
		entries.put( "64", "Send" );
		entries.put( "65", "Email" );
		entries.put( "66", "yourEmail@yourProvider" );
		entries.put( "67", "Expense Format" );
		entries.put( "68", "State" );
		entries.put( "69", "Sending..." );
		entries.put( "70", "Report has been sent" );
		entries.put( "71", "Report has not been sent!" );
		entries.put( "72", "Insert amount:" );
		entries.put( "73", "Clear Month" );
	}

	public final String getString( int key ) {
		// Default for a key with no entry. An exception during lookup is printed and also yields
		// this default.
		String returnString = "NO RESOURCE";

	    try {
		String s = (String) entries.get( Integer.toString(key) );

		if ( s  != null ) {
			returnString = s;
		}
	    }
	    catch ( Exception e ) {
		e.printStackTrace();
	    }

	    return returnString;
	}
}
