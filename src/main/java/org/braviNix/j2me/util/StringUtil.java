/*
 * Left and right substring helpers that clamp n to the string length.
 */
package org.braviNix.j2me.util;

/*
   class StringUtil
    for extract substrings from left and right.
*/
public final class StringUtil {
	public static final String leftChars( String str, int n ) {
		String subString = null;

		if ( n > str.length() ) {
			n = str.length();
		}

		// An n of 0 returns the whole string, not an empty one; a negative n makes substring
		// throw.
		if ( n == 0 ) {
			subString = str;
		}
		else {
			subString = str.substring( 0, n );
		}

		return subString;
	}

	public static final String rightChars( String str, int n ) {
		String reverseString = "";

		for ( int i = 0; i < str.length(); i++ ) {
			char character = str.charAt( i );
			reverseString = character + reverseString;
		}

		// Takes the first n characters of the reversed text and reverses them back, e.g. "12345"
		// with 2 gives "45".
		String leftString = leftChars( reverseString, n );
		String rightString = "";

		for ( int i = 0; i < leftString.length(); i++ ) {
			char character = leftString.charAt( i );
			rightString = character + rightString;
		}

		return rightString;
	}
}
