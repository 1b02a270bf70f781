/*
 * Full-screen editor for the amount of the manager's current expense, shown as a signed text such
 * as "+12.34" with one character highlighted as the cursor. The constructor formats the stored
 * fixed-point amount into amountText. Key presses then move the cursor, roll a digit up or down,
 * flip the sign or type digits, and each press ends with a repaint. save() parses the text back
 * with FixedPoint, stores it and moves on to the next screen. Every method swallows its
 * exceptions, so a failing step is dropped without notice.
 */
package org.braviNix.j2me.moneymanager.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.braviNix.MoneyManager;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.util.DisplayStack;
import org.braviNix.j2me.util.FixedPoint;
import org.braviNix.j2me.util.LocalizedStrings;
import org.braviNix.j2me.util.StringUtil;

public final class AmountEditor extends Canvas implements CommandListener {
	private MoneyManager manager;

	/**
	 * Initial text when the stored amount is the raw value -1. It has the same shape as formatted
	 * amounts: sign, integer digits, dot and two decimals.
	 */
	private String zeroText = "-0.00";
	/**
	 * Text being edited. It starts with '+' or '-'. It stays null only if the constructor failed
	 * before setting it, and then paint() draws nothing.
	 */
	private String amountText = null;
	/**
	 * Cursor counted from the right end: 1 is the last decimal, 2 the first decimal, 3 the dot
	 * (navigation skips it), 4 the units digit and amountText.length() the sign. Counting from the
	 * right keeps the cursor on the same digit when the integer part grows on its left.
	 */
	private int cursorPos = 4;
	/**
	 * 0 means the next typed digit overwrites the character under the cursor. Once a digit is
	 * typed at the units or last-decimal position it becomes nonzero, and later digits are shifted
	 * in instead.
	 */
	private int entryCount = 0; // for edit numbers

	private LocalizedStrings strings;
	private DisplayStack navigation;

	private Command okCommand;
	private Command cancelCommand;

	public AmountEditor () {
		try {
			this.manager = MoneyManager.getInstance();

			// A raw amount of exactly -1 starts from zeroText. Any other amount is rounded to two
			// decimals, e.g. 12.5 becomes "12.50" and then "+12.50".
			if ( manager.getExpense().getAmount() == -1 ) {
				amountText = zeroText;
			}
			else {
				String amountString = FixedPoint.formatFixed( manager.getExpense().getAmount(), 2 );
			
				// formatFixed prefixes only negatives, so a '+' is added to keep a sign in column
				// 0, where the cursor logic expects one.
				if ( ! StringUtil.leftChars( amountString, 1 ).equals( "-" ) ) {
					amountString = "+" + amountString;
				}
		
				amountText = amountString;
			}
			this.strings = manager.getMessages();
			this.navigation = manager.getController();

			// Labels come from the string table: 14 is the OK text and 32 the Cancel text.
			this.okCommand = new Command( strings.getString( 14 ), Command.OK, 1 );
			this.cancelCommand = new Command( strings.getString( 32 ), Command.BACK, 1 );
			addCommand( this.okCommand );
			addCommand( this.cancelCommand );
			setCommandListener( this );
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * OK saves and leaves the editor. Cancel returns to the previous screen on the navigation
	 * stack without touching the expense.
	 */
	public final void commandAction( Command c, Displayable d ) {
	    try {
		if ( c == this.okCommand ) {
			save();
    		}
		else if ( c == this.cancelCommand ) {
		   	navigation.popDisplayable();
		}
	    }
	    catch ( Exception e ) {
	    }
	}

	private void save() {
	    try {
		Transaction newTransaction = manager.getExpense();
		
		String amountSign = StringUtil.leftChars( this.amountText, 1 );
		
		// parseFixed treats only a leading '-' as a sign, so a '+' is dropped before parsing.
		// "-3.40" is passed whole and comes back negated.
		if ( amountSign.equals( "+" ) ) {
			newTransaction.setAmount( FixedPoint.parseFixed( this.amountText.substring( 1 ) ) ); 
		}
		else {
			newTransaction.setAmount( FixedPoint.parseFixed( this.amountText ) );
		}

		manager.setExpense( newTransaction );

		// When the manager is active, the transaction screen is pushed on top of this editor.
		// Otherwise one stack level is popped and a new CategoryScreen is set directly on the
		// display, so that screen is not recorded on the stack.
		if ( manager.isActive() ) {
                	navigation.pushDisplayable( new TransactionScreen() );
		}
		else {
                	manager.getController().popDisplayable();
                	manager.getDisplay().setCurrent( new CategoryScreen() );
		}
	    }
	    catch ( Exception e ) {
	    }
	}

	protected final void paint( Graphics graphics ) {
	    try {
		if ( this.amountText == null ) {
			return;
		}

		// Index of the highlighted character, e.g. 6 - 4 = 2 for "+12.34", which is the '2' before
		// the dot.
		int cursorPosition = this.amountText.length() - this.cursorPos;
		
		//draws cursor for select digit/symbol

		int width = getWidth();
		int height = getHeight();

		graphics.setColor( 0x00FFFFFF );
		graphics.fillRect( 0, 0, width, height );
		graphics.setColor( 0 );
		graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
		graphics.drawString( this.strings.getString( 72 ), 2, 2, Graphics.LEFT | Graphics.TOP );

		// font for balance data
		graphics.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE ) );
		// Right-aligned: the x origin is the screen width minus the text width, and the top sits
		// at half the screen height.
		graphics.drawString( this.amountText, width - graphics.getFont().stringWidth( this.amountText ), height / 2, Graphics.LEFT | Graphics.TOP );
				
		Font balanceFont = graphics.getFont();
		
		// The left edge of the highlight is the text's left edge plus the width of the characters
		// before the cursor. Its width is that of the one selected character.
		int cursorX = ( width - balanceFont.stringWidth( this.amountText ) ) + balanceFont.substringWidth( this.amountText, 0, cursorPosition );
		int cursorY = height / 2;
		int cursorWidth = balanceFont.substringWidth( this.amountText, cursorPosition, 1 );
		int cursorHeight = balanceFont.getHeight();

		// Clipping to the highlight box makes the second, white drawing of the text appear only
		// over the selected character, which shows it in inverted colours on a dark blue fill.
		graphics.setClip( cursorX, cursorY, cursorWidth, cursorHeight );

		graphics.setColor( 0x00000088 );
		graphics.fillRect( cursorX, cursorY, cursorWidth, cursorHeight );

		graphics.setColor( 0x00FFFFFF );
		graphics.drawString( this.amountText, width - graphics.getFont().stringWidth( this.amountText ), height / 2, Graphics.LEFT | Graphics.TOP );
	    }
	    catch ( Exception e ) {
	    }
	}

	protected final void keyPressed( int keyCode ) {
	    try {
		int gameAction = getGameAction( keyCode );

		// Handsets may give the 2, 4, 5, 6 and 8 keys game actions. Excluding those key codes lets
		// them reach handleKey as digits, so only keys with other codes navigate or save.
		if ( gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 ) {
			save();
    		}
		else if ( gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 ) {
			handleGameAction( keyCode );
		}
		else if ( gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6 ) {
        		handleGameAction( keyCode );
		}
		else if ( gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2 ) {
        		handleGameAction( keyCode );
		}
		else if ( gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 ) {
			handleGameAction( keyCode );
		}
		else {
			handleKey( keyCode );
		}

		// Every key, handled or not, triggers a repaint so the new text and cursor show.
		repaint();
	    }
	    catch ( Exception e ) {
	    }
	}

	// increments position
	
	private void incrementPosition() {
	    try {
		// Moves the cursor one character left by raising cursorPos and stops on the sign. If it
		// lands on the dot it steps once more, e.g. on "+12.34" cursorPos goes from 2 to 4 in one
		// call.
		if ( this.amountText.length() != this.cursorPos ) {
			this.cursorPos++;

			if ( this.amountText.indexOf( "." ) == ( this.amountText.length() - this.cursorPos ) ) {
				this.cursorPos++;
			}
		}
	    }
	    catch ( Exception e ) {
	    }
	}

	// decrements position
	
	private void decrementPosition() {
	    try {
		// Moves one character right and stops at the last decimal (cursorPos 1). It skips the dot
		// the same way, so 4 goes straight to 2.
		if ( this.cursorPos != 1 ) {
			this.cursorPos--;

			if ( this.amountText.indexOf( "." ) == ( this.amountText.length() - this.cursorPos ) ) {
				this.cursorPos--;
			}
		}
	    }
	    catch ( Exception e ) {
	    }
	}

	// increments selected digit
	
	private void incrementDigit() {
	    try {
		int cursorPosition = this.amountText.length() - this.cursorPos;
		
		String selectedDigit = this.amountText.substring( cursorPosition, cursorPosition + 1 );

		// On the sign the key toggles '+' and '-'. On a digit it rolls upward with wrap-around, 9
		// becoming 0, with no carry into the neighbouring digit.
		if ( cursorPosition == 0 ) {
			if ( selectedDigit.equals( "-" ) ) {
				this.amountText = "+" + this.amountText.substring( 1 );
			}
			else {
				this.amountText = "-" + this.amountText.substring( 1 );
			}
		}
		else {
			int digit = Integer.parseInt( selectedDigit );

			int newDigit;

			if ( digit == 9 ) {
				newDigit = 0;
			}
			else {
				newDigit = digit + 1;
			}

			if ( cursorPosition == 0 ) {
				this.amountText = Integer.toString( newDigit ) + this.amountText.substring( 1 );
			}
			else if ( this.cursorPos == 1 ) {
				// cursorPos 1 is the last character, so the text before it is kept and the new
				// digit is appended.
				this.amountText = this.amountText.substring( 0, ( this.amountText.length() - 1 ) ) + Integer.toString( newDigit );
			}
			else {
				this.amountText = this.amountText.substring( 0, cursorPosition ) + Integer.toString( newDigit ) + this.amountText.substring( cursorPosition + 1 );
			}
		}
	    }
	    catch ( Exception e ) {
	    }
	}

	// decrements selected digit
	
	private void decrementDigit() {
	    try {
		// Mirror of incrementDigit: the sign toggles the same way, and digits roll downward with 0
		// wrapping to 9.
		int cursorPosition = this.amountText.length() - cursorPos;
		
		String selectedDigit = this.amountText.substring( cursorPosition, cursorPosition + 1 );
		
		if ( cursorPosition == 0 ) {
			if ( selectedDigit.equals( "-" ) ) {
                    		this.amountText = "+" + this.amountText.substring( 1 );
			}
			else {
				this.amountText = "-" + this.amountText.substring( 1 );
                	}
            	}
		else {
			int digit = Integer.parseInt( selectedDigit );

			int newDigit;

			if ( digit == 0 ) {
				newDigit = 9;
			}
			else {
				newDigit = digit - 1;
			}

			if ( cursorPosition == 0 ) {
                    		this.amountText = Integer.toString( newDigit ) + this.amountText.substring( 1 );
			}
			else if ( this.cursorPos == 1 ) {
				this.amountText = this.amountText.substring( 0, this.amountText.length() - 1 ) + Integer.toString( newDigit );
			}
			else {
				this.amountText = this.amountText.substring( 0, cursorPosition ) + Integer.toString( newDigit ) + this.amountText.substring( cursorPosition + 1 );
			}
		}
	    }
	    catch ( Exception e ) {
	    }
	}

	// increments and decrements digit/position

	private boolean handleGameAction( int keyCode ) {
		boolean returnvalue = false;

	    try {
		int gameAction = getGameAction( keyCode );

		// Up and down change the selected digit, and left and right move the cursor. Each resets
		// entryCount, so the next typed digit overwrites rather than shifts in. The returned flag
		// is true only for an unhandled action.
		switch ( gameAction ) {
			case Canvas.DOWN:
				decrementDigit();
				this.entryCount = 0;
				break;
			case Canvas.UP:
				incrementDigit();
				this.entryCount = 0;
				break;
			case Canvas.LEFT:
				incrementPosition();
				this.entryCount = 0;
				break;
			case Canvas.RIGHT:
				decrementPosition();
				this.entryCount = 0;
				break;
			default:
				returnvalue = true; // returns true without action
				break;
		}
	    }
	    catch ( Exception e ) {
	    }

	    return returnvalue;
	}

	private void handleKey( int keyCode ) {
	    try {
		switch ( keyCode ) {
			// '*' flips the sign and parks the cursor on it, and '#' jumps to the first decimal
			// (cursorPos 2). Number keys go to insertDigit, and any other key is ignored.
			case Canvas.KEY_STAR:
				this.cursorPos = this.amountText.length();
					
				String amountTextSign = StringUtil.leftChars( this.amountText, 1 );
					
				if ( amountTextSign.equals( "-" ) ) {
					this.amountText = "+" + this.amountText.substring( 1 );
				}
				else {
					this.amountText = "-" + this.amountText.substring( 1 );
				}
					
				this.entryCount = 0;
				break;
			case Canvas.KEY_POUND:
				this.cursorPos = 2;
				this.entryCount = 0;
				break;
			default:
				if ( keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ) {
					insertDigit( keyCode );
				}
				break;
		}
	    }
	    catch ( Exception e ) {
	    }
	}

	private int digitValue( int keyCode ) {
		int returnvalue = 0;

	    try {
		// Maps the number key codes to 0 to 9; any other code gives 0.
		switch( keyCode ) {
			case Canvas.KEY_NUM0:
				returnvalue = 0;
				break;
			case Canvas.KEY_NUM1:
				returnvalue = 1;
				break;
			case Canvas.KEY_NUM2:
				returnvalue = 2;
				break;
			case Canvas.KEY_NUM3:
				returnvalue = 3;
				break;
			case Canvas.KEY_NUM4:
				returnvalue = 4;
				break;
			case Canvas.KEY_NUM5:
				returnvalue = 5;
	                	break;
			case Canvas.KEY_NUM6:
                		returnvalue = 6;
				break;
	        	case Canvas.KEY_NUM7:
	        		returnvalue = 7;
	                	break;
	        	case Canvas.KEY_NUM8:
	        		returnvalue = 8;
	                	break;
	        	case Canvas.KEY_NUM9:
	                	returnvalue = 9;
	                	break;
		}
	    }
	    catch ( Exception e ) {
	    }

	    return returnvalue;
	}

	private void insertDigit( int keyCode ) {
	    try {
		int cursorPosition = this.amountText.length() - cursorPos;

		String selectedDigit = this.amountText.substring( cursorPosition, cursorPosition + 1 );

		// What typing does depends on the cursor position. On the sign the digit is ignored and
		// the cursor only moves onto the first integer digit.
		if ( cursorPosition == 0 ) {
			cursorPos--;
			this.entryCount = 0;
		}
		else {
			int digit = digitValue( keyCode );

			// Units digit: the first key overwrites it, and later keys insert after it so earlier
			// digits shift left. For example, typing 1, 2, 3 into "+0.00" gives "+1.00", "+12.00",
			// then "+123.00", while cursorPos 4 keeps the cursor on the newest digit.
			if ( this.cursorPos == 4 ) {
				if ( this.entryCount == 0 ) {
					if ( cursorPosition == 0 ) {
						this.amountText = Integer.toString( digit ) + this.amountText.substring( 1 );
					}
					else {
						this.amountText = this.amountText.substring( 0, cursorPosition ) + Integer.toString( digit ) + this.amountText.substring( cursorPosition + 1 );
					}
					
					this.entryCount++;
				}
				else {
					this.amountText = this.amountText.substring( 0, cursorPosition + 1 ) + Integer.toString( digit ) + this.amountText.substring( cursorPosition + 1 );
					
					// Once the text is longer than 8 characters, the first length-8 characters are
					// cut and the sign is put back in front.
					if ( this.amountText.length() > 8 ) {
						int amountSize = this.amountText.length() - 8;
						this.amountText = StringUtil.leftChars( this.amountText, 1 ) + this.amountText.substring( amountSize );
					}
				}
	            	}
			else if ( this.cursorPos > 4 ) {
				// Higher integer digits are overwritten one at a time, and the cursor moves right
				// after each.
				this.amountText = this.amountText.substring( 0, cursorPosition ) + Integer.toString( digit ) + this.amountText.substring( cursorPosition + 1 );
				cursorPos--;
				this.entryCount = 0;
			}
			else if ( this.cursorPos == 1 ) {
				// Last decimal: the first key overwrites it, and later keys append and then drop
				// the oldest decimal so two remain. For example, "+1.23" with 4 becomes "+1.234",
				// then "+1.34".
				if ( this.entryCount == 0 ) {
					this.amountText = this.amountText.substring( 0, ( this.amountText.length() - 1 ) ) + Integer.toString( digit );
					this.entryCount++;
				}
				else {
					this.amountText = this.amountText.substring( 0, cursorPosition + 1 ) + Integer.toString( digit ) + this.amountText.substring( cursorPosition + 1 );
					int dotIndex = this.amountText.indexOf( "." );
					String decString = this.amountText.substring( dotIndex + 1 );
				
					if ( decString.length() > 2 ) {
						int decSize = decString.length() - 2;
						this.amountText = this.amountText.substring( 0, dotIndex + 1 ) + this.amountText.substring( dotIndex + 1 + decSize );
					}	
				}
			}
			else if ( this.cursorPos < 4 && this.cursorPos > 1 ) {
				// First decimal (cursorPos 2): the digit is overwritten, then the cursor moves to
				// the last decimal with entryCount cleared, so the next key overwrites that one
				// too.
				this.amountText = this.amountText.substring( 0, cursorPosition ) + Integer.toString( digit ) + this.amountText.substring( cursorPosition + 1 );
				cursorPos--;
				this.entryCount = 0;
			}
		}
	    }
	    catch ( Exception e ) {
	    }
	}
}
