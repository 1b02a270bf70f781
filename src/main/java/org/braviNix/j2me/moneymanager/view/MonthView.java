package org.braviNix.j2me.moneymanager.view;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.braviNix.MoneyManager;
import org.braviNix.j2me.moneymanager.model.DataGateway;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.moneymanager.util.ButtonPanel;
import org.braviNix.j2me.moneymanager.util.CellButton;
import org.braviNix.j2me.util.DateFormatter;
import org.braviNix.j2me.util.FixedPoint;
import org.braviNix.j2me.util.LocalizedStrings;

public final class MonthView extends ScreenHost implements CommandListener
{
	// declarations
	private MoneyManager app;
	private LocalizedStrings strings;
	private Calendar calendar;
	private Vector rows;
	private int selected;
	private int top;
	private int headerHeight;
	private int rowHeight;

	private Command insertCommand;
	private Command viewCommand;
	private Command exitCommand;

	// construction

	public MonthView(Date date)
	{
		try
		{
			this.app = MoneyManager.getInstance();
			this.strings = app.getMessages();

			this.calendar = Calendar.getInstance();
			this.calendar.setTime(date);

			Font font = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

			this.headerHeight = 2 * font.getHeight() + 8;
			this.rowHeight = font.getHeight() + 4;

			load();

			this.insertCommand = new Command(strings.getString(19), Command.SCREEN, 1);
			this.viewCommand   = new Command(strings.getString(24), Command.SCREEN, 2);
			this.exitCommand   = new Command(strings.getString(22), Command.EXIT, 9);

			this.addCommand(insertCommand);
			this.addCommand(viewCommand);
			this.addCommand(exitCommand);
			this.setCommandListener(this);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Loads the transactions of the shown month.
	 */
	private void load()
	{
		this.rows = DataGateway.cacheGateway.query(calendar, true);

		if (selected >= rows.size())
		{
			selected = rows.size() - 1;
		}

		if (selected < 0)
		{
			selected = 0;
		}
	}

	/**
	 * Shows another month and moves the draft's date into it.
	 *
	 * @param offset number of months to move
	 */
	private void moveMonth(int offset)
	{
		int month = calendar.get(Calendar.YEAR) * 12 +
			calendar.get(Calendar.MONTH) + offset;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// keep the day, or the last day of a shorter month
		do
		{
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, month / 12);
			calendar.set(Calendar.MONTH, month % 12);
			calendar.set(Calendar.DAY_OF_MONTH, day--);
		}
		while (calendar.get(Calendar.MONTH) != month % 12);

		app.setDraftDate(calendar.getTime().getTime());

		selected = 0;
		top = 0;
		load();
	}

	// implement CommandListener

	public final void commandAction(Command command, Displayable displayable)
	{
		try
		{
			if (command == insertCommand)
			{
				app.getController().pushDisplayable2(new AmountEditor());
			}
			else if (command == viewCommand)
			{
				if (rows.size() > 0)
				{
					app.setExpense((Transaction) rows.elementAt(selected));
					app.getController().pushDisplayable2(new CategoryScreen());
				}
			}
			else if (command == exitCommand)
			{
				app.exit();
			}
		}
		catch (Exception e)
		{
		}
	}

	// Canvas methods

	protected final void keyPressed(int keyCode)
	{
		try
		{
			switch (getGameAction(keyCode))
			{
				case LEFT:
					moveMonth(-1);
					break;
				case RIGHT:
					moveMonth(1);
					break;
				case UP:
					if (selected > 0)
					{
						selected--;
					}
					break;
				case DOWN:
					if (selected < rows.size() - 1)
					{
						selected++;
					}
					break;
				case FIRE:
					commandAction(viewCommand, this);
					break;
			}

			// scroll to the selected row
			int visibleRows = (getHeight() - headerHeight) / rowHeight;

			if (selected < top)
			{
				top = selected;
			}
			else if (selected >= top + visibleRows)
			{
				top = selected - visibleRows + 1;
			}

			repaint();
		}
		catch (Exception e)
		{
		}
	}

	protected final void paint(Graphics graphics)
	{
		try
		{
			int width = getWidth() - 1;
			int height = getHeight();

			Font font = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

			int dayWidth = font.stringWidth("00") + 4;
			int amountWidth = font.stringWidth("-00000.00") + 4;

			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, width + 1, height);

			ButtonPanel panel = new ButtonPanel(graphics, 0, 0, width, headerHeight);
			panel.drawDualLabel(
				strings.getString(calendar.get(Calendar.MONTH) + 1),
				DateFormatter.formatDate(calendar));

			if (rows.size() == 0)
			{
				panel.setBounds(graphics, 0, headerHeight, width, rowHeight);
				panel.drawLabel(strings.getString(23));
			}

			int last = Math.min(rows.size(), top + (height - headerHeight) / rowHeight);

			for (int i = top; i < last; i++)
			{
				Transaction expense = (Transaction) rows.elementAt(i);
				int y = headerHeight + (i - top) * rowHeight;

				panel.setBounds(graphics, 0, y, width, rowHeight);

				if (i == selected)
				{
					panel.drawHighlightCell();
				}
				else
				{
					panel.drawEmptyCell();
				}

				drawCell(graphics,
					DateFormatter.formatDayOfMonth(new Date(expense.getDate())),
					0, 0, y, dayWidth, rowHeight);
				drawCell(graphics, expense.getTitle(),
					1, dayWidth, y, width - dayWidth - amountWidth, rowHeight);
				drawCell(graphics, FixedPoint.formatFixed(expense.getAmount(), 2),
					2, width - amountWidth, y, amountWidth, rowHeight);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Draws one cell of a row.
	 */
	private void drawCell(Graphics graphics, String text, int style,
		int x, int y, int width, int height)
	{
		CellButton cell = new CellButton(text, style);
		cell.setBounds(graphics, x, y, width, height, false);
		cell.paint();
	}
}
