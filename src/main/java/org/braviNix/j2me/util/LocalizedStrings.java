package org.braviNix.j2me.util;

/*
   class LocalizedStrings
   Get strings from table entries.

*/
public final class LocalizedStrings {
	private StringTable stringTable = new StringTable();

	/**
	 * Unknown keys return "NO RESOURCE", never null.
	 */
	public final String getString( int key ) {
		return stringTable.getString( key );
	}
}
