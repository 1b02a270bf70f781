/*
 * Back-navigation history for an MIDP Display. pushDisplayable saves whatever is showing before
 * switching to a new screen, popDisplayable shows and removes the most recently saved screen, and
 * home() empties the history and shows the home screen given at construction. Failures in these
 * three methods are printed to standard error rather than thrown.
 */
package org.braviNix.j2me.util;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/*
   class DisplayStack
   Generic stack of Displayable objects with push and pop methods.
*/

public final class DisplayStack extends Stack {
	private Display display;
	private Displayable homeScreen;

	public DisplayStack( Display display, Displayable homedisplay ) {
	    try {
		this.display = display;
		homeScreen = homedisplay;
	    }
	    catch ( Exception e ) {
	    }
	}

	public final void pushDisplayable( Displayable newDisplayable ) {
	    try {
		push( display.getCurrent() );
		display.setCurrent( newDisplayable );
	    }
	    catch ( Exception e ) {
		String thisClassName = this.getClass().getName();
	
		System.err.println( thisClassName + ".pushDisplayable( Displayable newDisplayable ): " + e.getMessage() );
	    }
	}

	public final void home() {
	    try {
		while ( elementCount > 0 ) {
			pop();
		}
			
		display.setCurrent( homeScreen );
	    }
	    catch ( Exception e ) {
		String thisClassName = this.getClass().getName();

		System.err.println( thisClassName + ".home(): " + e.getMessage() );
	    }

	}

	public final void popDisplayable() {
	    try {
		// On an empty stack pop() throws, so the current screen stays and only the error line is
		// printed.
		display.setCurrent( (Displayable) pop() );
	    }
	    catch ( Exception e ) {
		String thisClassName = this.getClass().getName();
	
		System.err.println( thisClassName + ".popDisplayable(): " + e.getMessage() );
	    }
	}
}
