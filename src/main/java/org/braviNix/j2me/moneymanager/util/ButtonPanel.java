package org.braviNix.j2me.moneymanager.util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws cells inside one rectangle. graphics must be set by the full constructor or setBounds
 * before drawing; otherwise every draw call fails inside its catch and draws nothing.
 */
public final class ButtonPanel
{
	// declarations
	private int width;
	private int height;
	private int x;
	private int y;
	private Graphics graphics;
	private Vector buttons;

	// construction

	public ButtonPanel()
	{
		this.buttons = new Vector();
	}

	public ButtonPanel(Graphics graphics,
		int x, int y, int width, int height)
	{
		this.buttons  = new Vector();
		this.graphics = graphics;
		this.x        = x;
		this.y        = y;
		this.width    = width;
		this.height   = height;
	}

	// methods

	public final Vector getButtons()
	{
		// Returns the live vector, not a copy, so callers' changes affect the panel.
		return this.buttons;
	}

	/**
	 * Adds a button to the panel.
	 *
	 * @param button
	 */
	public final void addButton(CellButton button)
	{
		this.buttons.addElement(button);
	}

	/**
	 * Sets the drawing parameters of this control.
	 *
	 * @param graphics
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public final void setBounds(
		Graphics graphics,
		int x, int y, int width, int height )
	{
		try
		{
			this.graphics = graphics;
			this.x        = x;
			this.y        = y;
			this.width    = width;
			this.height   = height;
		}
		catch ( Exception e )
		{
		}
	}

	public final void drawDualLabel(String label, String text)
	{
		try
		{
			// Draws at y 0 rather than the panel's y. The cell text is empty because both labels
			// go to drawDualLabel.
			CellButton button = new CellButton(graphics, x, 0, width, height, "");

			button.drawDualLabel(label, text);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws a centered label.
	 *
	 * @param label
	 */
	public final void drawLabel(String label)
	{
		try
		{
			CellButton button = new CellButton(graphics, x, y, width, height, label);

			button.drawCentered();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws the cell with a border and empty inside.
	 */
	public final void drawEmptyCell()
	{
		try
		{
			// Fill first, then the black border, so the border stays visible on top of the fill.
			graphics.setColor(0xffffff);
			graphics.fillRect(x, y, width, height);
			graphics.setColor(0x000000);
			graphics.drawRect(x, y, width, height);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws the cell with a border and a highlighted inside.
	 */
	public final void drawHighlightCell()
	{
		try
		{
			graphics.setColor(0x66ccff); // blue
			graphics.fillRect(x, y, width, height);
			graphics.setColor(0x000000);
			graphics.drawRect(x, y, width, height);
		}
		catch (Exception e)
		{
		}
	}
}
