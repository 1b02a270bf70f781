/*
 * Signed fixed-point arithmetic on long values with 24 fractional bits, plus conversion to and
 * from decimal strings with up to 8 decimals. parseFixed and formatFixed are the text boundary.
 * formatFixed rounds through roundToDigits, which builds its half-unit with toFixed and
 * divideFixed.
 */
package org.braviNix.j2me.util;

/*
   class FixedPoint
   It contains methods for parsing and formatting money amounts.
*/

public abstract class FixedPoint {
	private static int shiftBits = 24; // fractional bits
    	/**
    	 * Number of decimal digits in the strings that parseFixed reads and toDecimalString
    	 * writes.
    	 */
    	private static int decimalDigits = 8;
    	private static long one = 1 <<shiftBits;  // 2^24 = 16777216
    	private static long fractionMask = one -1;  // 2^24-1 = 16777215
	private static long scale = 100000000L; // 10^8
	private static long pi = 52707178L;
	
	private static long[] expTable = {
		one, // e^0
		45605201L, // e^1
		123967790L, // e^2
		336979391L, // e^3
		916004956L // e^4
	};

	public static final long toFixed( long i ) {
		return i << shiftBits;
	}

	public static final long parseFixed( String s ) {
		int fixed_sign_bit = 0;
		int sign_bit = 0;
		
		// skip leading sign
		if ( s.charAt( 0 ) == '-' ) {
			fixed_sign_bit = 1;
			sign_bit = 1;
		}

	    	String fractional_part = "-1";
	    	int dot_index;

	    	if ( (dot_index = s.indexOf( '.' )) >= 0 ) {
			fractional_part = s.substring( dot_index + 1, s.length() );
			
			while ( fractional_part.length() < decimalDigits ) {
		    		fractional_part = fractional_part + "0";
			}
			
			if ( fractional_part.length() > decimalDigits ) {
	                	fractional_part = fractional_part.substring( 0, decimalDigits );
		    	}
	    	}
		else {
			dot_index = s.length();
		}

	    	long whole_part = 0;

	    	// Skips the whole part when nothing comes before the dot, as in ".5" or "-.5".
	    	if ( sign_bit != dot_index ) {
			whole_part = Long.parseLong( s.substring( sign_bit, dot_index ) );
	    	}

	    	long fractional_part_as_long = Long.parseLong( fractional_part );
		// Without a dot, "-1" plus one gives 0. With a dot, this adds one unit of the eighth
		// decimal before converting, e.g. "12.5" gives 50000001, and 50000001 * 2^24 / 10^8
		// truncates to 8388608, exactly 0.5.
		fractional_part_as_long++;
	    	long fixed_value = (whole_part << shiftBits) + ((fractional_part_as_long << shiftBits) / scale);

	    	if ( fixed_sign_bit == 1 ) {
			fixed_value = -fixed_value;
		}

	    	return fixed_value;
	}

	public static final String toDecimalString( long f ) {
	    	int sign_bit = 0;

	    	if ( f < 0 ) {
			sign_bit = 1;
			f = -f;
	    	}

	    	long integer_part = f >> shiftBits;
	    	long remainder = f & fractionMask;
	    	// The fraction bits scaled to 8 decimal digits and then left-padded with zeros, e.g.
	    	// 0.5 gives 50000000.
	    	long fractional_part = (remainder * scale) >> shiftBits;
	    	String str_fractional_part = Long.toString( fractional_part );

	    	while ( str_fractional_part.length() < decimalDigits ) {
			str_fractional_part = "0" + str_fractional_part;
	    	}

	    	return (sign_bit != 0 ? "-" : "") + Long.toString( integer_part ) + "." + str_fractional_part;
	}

	public static final String formatFixed( long f, int places ) {
		if ( places > decimalDigits ) {  // at most decimalDigits places
			places = decimalDigits;
		}

		String returnValue = toDecimalString( roundToDigits( f, places ) );

		// Cuts the 8-digit fraction down to places digits. Because the rounding offset was added
		// first, 12.5 at 2 places prints as 12.50499... and is cut to "12.50".
		return returnValue.substring( 0, (returnValue.length() - decimalDigits) + places );
	}

	public static final long maxFixed( long a, long b ) {
		return a >= b ? a : b;
	}

	public static final long roundToDigits( long f, int places ) {
		long power_of_ten = 10;
		
		for ( int i = 0; i < places; i++ ) {
			// Starts at 10 and multiplies places times, giving 10^(places+1), so half is
			// 5/10^(places+1), i.e. 0.005 for 2 places. It is added away from zero.
			power_of_ten *= 10;
		}

		long half = divideFixed( toFixed( 5 ), toFixed( power_of_ten ) );

		return f < 0 ? f-half : f+half;
	}

	public static final long divideFixed( long x, long y ) {
	    	boolean signbit = false;
	    	int shift = shiftBits;
	    	long quotient;

	    	// Fast paths: dividing by 1.0 returns x, and a y with no fraction bits is divided as a
	    	// plain integer.
	    	if ( y == one ) {
			return x;
	    	}
		else if ( (y & fractionMask) == 0 ) {
			return x / (y >> shift);
	    	}
		else {
			if ( (x >= 0 && y < 0) || (x < 0 && y >= 0) ) {
	        		signbit = true;
				}

			if ( x < 0 ) {
				x = -x;
			}

			if ( y < 0 ) {
				y = -y;
		    	}

			// long division
			while ( maxFixed( x, y ) >= (1L << (63 - shift)) ) {
				x >>= 1;
				y >>= 1;
				shift--;
			}

			quotient = (x << shift) / y;
			quotient <<= (shiftBits - shift);
			if ( signbit )
				quotient = -quotient;

	    	}

		return quotient;
	}
}
