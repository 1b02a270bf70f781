/*
 * Draws one rectangular text cell on a J2ME Graphics context. A button built with graphics and
 * bounds is drawn directly with drawDualLabel or drawCentered. One built with text and a style
 * gets its context later through setBounds and is drawn by paint, which picks the layout by style.
 * Every drawing method catches all exceptions, so a missing context draws nothing instead of
 * failing the caller.
 */
package org.braviNix.j2me.moneymanager.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.braviNix.j2me.util.StringUtil;

public final class CellButton
{
	// declarations
	private int width;
	private int height;
	private int x;
	private int y;
	private Graphics graphics;
	private String text;
	/**
	 * The bounds constructor sets -1, which matches no case in paint; 0, 1 and 2 select the three
	 * paint layouts.
	 */
	private int style;
	private boolean trimSuffix;

	// construction

	public CellButton(Graphics graphics,
		int x, int y, int width, int height, String text)
	{
		this.graphics = graphics;
		this.x        = x;
		this.y        = y;
		this.width    = width;
		this.height   = height;
		this.text     = text;
		this.style    = -1;
		this.trimSuffix = false;
	}

	/**
	 * Graphics stays null and the bounds stay zero until setBounds is called; painting before that
	 * throws inside the draw method and is swallowed.
	 */
	public CellButton(String text, int style)
	{
		this.graphics = null;
		this.x        = 0;
		this.y        = 0;
		this.width    = 0;
		this.height   = 0;
		this.text     = text;
		this.style    = style;
		this.trimSuffix = false;
	}

	// methods

	public final void setBounds(Graphics graphics, int x, int y,
		int width, int height, boolean trimSuffix)
	{
		try
		{
			this.graphics   = graphics;
			this.x          = x;
			this.y          = y;
			this.width      = width;
			this.height     = height;
			this.trimSuffix = trimSuffix;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws a dual label.
	 *
	 * @param firstLabel  the smaller label
	 * @param secondLabel the bigger label
	 */
	public final void drawDualLabel(String firstLabel, String secondLabel)
	{
		try
		{
			String prev     = "<<";
			String next     = ">>";

			Font fontBold = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );

			Font fontPlain = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

			graphics.setFont( fontPlain );

			// Measured while the plain font is set because firstLabel is later drawn in that font.
			int dateTextW   = graphics.getFont().stringWidth(firstLabel);

			graphics.setFont( fontBold );

			// The bold baseline decides where the second row starts: y+3 plus the baseline plus 5,
			// e.g. 3+11+5 = 19 below y for a baseline of 11.
			int monthYearH  = graphics.getFont().getBaselinePosition();
			int monthW      = graphics.getFont().stringWidth( secondLabel );

			int nextW       = graphics.getFont().stringWidth( next );

			// outer rectangle
			graphics.setColor( 0x0000cc );
			graphics.drawRect( x, y, width, height );

			// entire line
			graphics.fillRect( x, y, width, height );

			// month/year
			graphics.setColor( 0xFFFFFF );
			// Centered horizontally: with width 100 and a label 40 wide, the text starts at x+30.
			graphics.drawString( secondLabel, x + (width-monthW)/2, y+3,
				Graphics.TOP | Graphics.LEFT );

			// arrows
			graphics.setColor( 0x66ccff );
			graphics.drawString( prev, x+2, y+3,
				Graphics.TOP | Graphics.LEFT );
			graphics.drawString( next, x+(width-nextW), y+3,
				Graphics.TOP | Graphics.LEFT );

			// date text
			graphics.setColor( 0xffff00 );
			graphics.setFont( fontPlain );
			graphics.drawString( firstLabel, x+(width-dateTextW),
				y+3+monthYearH+5, Graphics.TOP | Graphics.LEFT );
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws the text centered on a white cell.
	 */
	public final void drawCentered()
	{
		try
		{
			Font fontPlain = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

			graphics.setFont( fontPlain );

			int textWidth = graphics.getFont().stringWidth(text);
			// The baseline position serves as the text height for vertical centering: height 20
			// and baseline 12 give y+4.
			int fontH = graphics.getFont().getBaselinePosition();

			// paint background
			graphics.setColor(255, 255, 255);

			graphics.drawRect(x, y, width, height);
			graphics.fillRect(x, y, width, height);

			// black text
			graphics.setColor(0x000000);

			// draw label text
			graphics.drawString( text, x+((width-textWidth)/2),
				y+((height-fontH)/2), Graphics.TOP | Graphics.LEFT );
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws the button on the given graphics context.
	 */
	public final void paint()
	{
		try
		{
			// Any style other than 0, 1 or 2 draws nothing.
			switch (this.style)
			{
				case 0:
				{
					drawLeftText();
					break;
				}

				case 1:
				{
					drawTruncated();
					break;
				}

				case 2:
				{
					drawRightText();
					break;
				}
			}
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Draws left aligned text.
	 */
	private void drawLeftText()
	{
		try
		{
			Font font = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

			graphics.setFont(font);

			int fontH = graphics.getFont().getBaselinePosition();

			// html gray
			graphics.setColor(0xcccccc);
			// Only the grey outline is drawn; the interior is not cleared, so earlier pixels stay
			// under the text.
			graphics.drawRect(x, y, width, height);

			// black text
			graphics.setColor(0x000000);

			// draw label text
			graphics.drawString( text, x+2, y+((height-fontH)/2),
				Graphics.TOP | Graphics.LEFT );
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws left aligned text, shortened to fit the cell width.
	 */
	private void drawTruncated()
	{
		try
		{
			Font font = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );

			graphics.setFont(font);

			int fontH = graphics.getFont().getBaselinePosition();

			// html gray
			graphics.setColor(0xcccccc);
			graphics.drawRect(x, y, width, height);

			// black text
			graphics.setColor(0x000000);

			// draw label text
			String str = this.text;

			// Labels ending in a parenthesized part keep that part and shorten the text before it;
			// other labels lose characters from the end.
			if ( hasParenthesis(str) )
				str = truncateParenthesized(str, font);
			else
				str = truncateEnd(str, font);

			graphics.drawString( str, x+2, y+((height-fontH)/2),
				Graphics.TOP | Graphics.LEFT );
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws right-aligned text in a list box.
	 */
	private void drawRightText()
	{
		try
		{
			String str = this.text;

			Font font = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

			graphics.setFont( font );

			// The suffix is dropped before measuring so the right alignment uses the shortened
			// width; a text of three characters or fewer is kept whole.
			if ( this.trimSuffix )
			{
				// drop the last three characters
				if ( str.length() > 3 )
					str = str.substring( 0, str.length() - 3 );
			}

			int textWidth = graphics.getFont().stringWidth( str );
			int fontH     = graphics.getFont().getBaselinePosition();

			graphics.setFont(font);

			// html gray
			graphics.setColor(0xcccccc);
			graphics.drawRect(x, y, width, height);

			// black text
			graphics.setColor(0x000000);

			// draw label text
			graphics.drawString(
				str,
				x+(width-textWidth),
				y+((height-fontH)/2), Graphics.TOP | Graphics.LEFT );
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * A label that already fits this.width comes back unchanged, since tst stays null. Otherwise
	 * trailing characters are removed one at a time, with trimming, until text plus "..." fits,
	 * and then "..." is appended. If even "..." alone is too wide, the label empties and the next
	 * substring call throws, so an empty string is returned.
	 */
	private String truncateEnd(String label, Font font)
	{
		String truncated = label;

		try
		{
			final String dots = "...";

			int totalWidth = font.stringWidth(truncated);

			String tst = null;

			while (totalWidth > this.width)
			{
				tst = truncated = truncated.substring(
					0, truncated.length()-1 ).trim();

				totalWidth = font.stringWidth( tst + dots );

			} // while not fit

			if ( tst != null )
				truncated += dots;

		}
		catch (Exception e)
		{
		}

		return truncated;
	}

	private String truncateParenthesized(String label, Font font)
	{
		String truncated = label;

		try
		{
			final String dots = "...";

			int totalWidth = font.stringWidth(truncated);

			String tst = null;
			String rightPart = null;

			// keep the parenthesized part and shorten the text before it
			int beginParen = label.indexOf("(");
			int endParen = label.indexOf(")");

			// Counts both parentheses, e.g. 6 for "(food)", taken from the first "(" and the first
			// ")" in the label.
			int len = (endParen-beginParen)+1; // incl ( and )

			rightPart = StringUtil.rightChars(label, len);

			int tstFrontLen = 0;

			// The first pass cuts at the opening parenthesis, using leftChars with its index minus
			// one; later passes drop one character. Each width check includes rightPart and the
			// dots.
			while (totalWidth > this.width)
			{
				tstFrontLen = truncated.indexOf("(");

				if ( tstFrontLen != -1 )
					tst = truncated = StringUtil.leftChars(truncated,
						tstFrontLen-1).trim();
				else
					tst = truncated = StringUtil.leftChars(truncated,
						truncated.length()-1 ).trim();

				totalWidth = font.stringWidth(
					tst + rightPart + dots );
			}

			// Nothing is appended when the label already fit; otherwise the result is the
			// shortened front, then "...", then the kept parenthesized part.
			if ( tst != null )
				truncated += dots + rightPart;
		}
		catch ( Exception e )
		{
		}

		return truncated;

	}

	/**
	 * Returns true if the label contains parenthesis and ends with ")".
	 *
	 * @param label
	 * @return
	 */
	private boolean hasParenthesis(String label)
	{
		boolean b = false;

		try
		{
			int beginParen = label.indexOf( "(" );
			int endParen = label.indexOf( ")" );

			// Only the presence of both characters is checked, not their order; a null label
			// throws, and the result stays false.
			if ( beginParen != -1 && endParen != -1 )
			{
				if ( label.endsWith( ")" ) )
					b = true;
			}
		}
		catch (Exception e)
		{
		}

		return b;
	}
}
