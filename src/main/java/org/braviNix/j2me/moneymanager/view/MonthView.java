/*
 * Draws one month of transactions on a canvas: a two-line header with the month and date, and one
 * row per transaction below it. Menu commands and arrow keys drive everything else. The calendar
 * field holds the shown date. load fetches the rows for it and keeps the selection and scroll
 * offset in range, and month moves, the statistics toggle, deletions and preference saves all
 * reload through it. In statistics mode the query groups rows by category and the day column is
 * dropped. Deletions go through a confirmation alert whose Yes and No come back to this listener,
 * and the clearing flag records which kind of deletion was asked for.
 */
package org.braviNix.j2me.moneymanager.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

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
	/**
	 * The transactions of the shown month, or the per-category groups in statistics mode.
	 */
	private Vector rows;
	/**
	 * Index of the highlighted row. load keeps it between 0 and rows.size() - 1, and at 0 for an
	 * empty month.
	 */
	private int selected;
	/**
	 * Index of the first row drawn; keyPressed moves it so the selected row stays visible.
	 */
	private int top;
	private int headerHeight;
	private int rowHeight;
	/**
	 * When true, rows are grouped by category, and View and Delete are ignored because a group is
	 * not one stored transaction.
	 */
	private boolean statistics;
	/**
	 * Set by confirm and read when Yes arrives: true deletes the whole month, false only the
	 * selected row.
	 */
	private boolean clearing;
	private ChoiceGroup orderChoice;
	private TextField emailField;

	private Command insertCommand;
	private Command viewCommand;
	private Command deleteCommand;
	private Command clearCommand;
	private Command statisticsCommand;
	private Command preferencesCommand;
	private Command sendCommand;
	private Command aboutCommand;
	private Command exitCommand;
	private Command yesCommand;
	private Command noCommand;
	private Command saveCommand;
	private Command backCommand;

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

			// With a small font 12 pixels high, the header gets 32 pixels for its two lines and
			// each row gets 16.
			this.headerHeight = 2 * font.getHeight() + 8;
			this.rowHeight = font.getHeight() + 4;

			load();

			this.insertCommand = new Command(strings.getString(19), Command.SCREEN, 1);
			this.viewCommand   = new Command(strings.getString(24), Command.SCREEN, 2);
			this.deleteCommand = new Command(strings.getString(26), Command.SCREEN, 3);
			this.clearCommand  = new Command(strings.getString(73), Command.SCREEN, 4);
			this.statisticsCommand = new Command(strings.getString(55), Command.SCREEN, 5);
			this.preferencesCommand = new Command(strings.getString(17), Command.SCREEN, 6);
			this.sendCommand   = new Command(strings.getString(64), Command.SCREEN, 7);
			this.aboutCommand  = new Command(strings.getString(20), Command.SCREEN, 8);
			this.exitCommand   = new Command(strings.getString(22), Command.EXIT, 9);
			this.yesCommand    = new Command(strings.getString(51), Command.OK, 1);
			this.noCommand     = new Command(strings.getString(52), Command.CANCEL, 1);
			this.saveCommand   = new Command(strings.getString(58), Command.OK, 1);
			this.backCommand   = new Command(strings.getString(31), Command.BACK, 2);

			this.addCommand(insertCommand);
			this.addCommand(viewCommand);
			this.addCommand(deleteCommand);
			this.addCommand(clearCommand);
			this.addCommand(statisticsCommand);
			this.addCommand(preferencesCommand);
			this.addCommand(sendCommand);
			this.addCommand(aboutCommand);
			this.addCommand(exitCommand);
			this.setCommandListener(this);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Loads the transactions of the shown month, by date or by category.
	 */
	private void load()
	{
		// The flag is true for single transactions and false for category groups, as the grouping
		// test shows.
		this.rows = DataGateway.expenseGateway.query(calendar, !statistics);

		// Clamps the selection after a deletion shrinks the list. On an empty list the first check
		// yields -1 and the second raises it to 0, so the order of the two checks matters.
		if (selected >= rows.size())
		{
			selected = rows.size() - 1;
		}

		if (selected < 0)
		{
			selected = 0;
		}

		// Here top is only pulled back; keyPressed pushes it forward.
		if (top > selected)
		{
			top = selected;
		}
	}

	/**
	 * Shows another month and moves the draft's date into it.
	 *
	 * @param offset number of months to move
	 */
	private void moveMonth(int offset)
	{
		// Months are counted as year * 12 + month so that offsets cross year ends: January 2027
		// minus one gives 2027 * 12 - 1, which divides back into year 2026, month 11, December.
		int month = calendar.get(Calendar.YEAR) * 12 +
			calendar.get(Calendar.MONTH) + offset;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// keep the day, or the last day of a shorter month
		do
		{
			// Day 1 is set first so that switching year and month cannot overflow from a day the
			// target month lacks.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, month / 12);
			calendar.set(Calendar.MONTH, month % 12);
			// The post-decrement makes the first pass try the original day. From 31 January 2027,
			// day 31 in February rolls into March, month 2 rather than 1, so the loop retries 30
			// and 29 and stops at 28.
			calendar.set(Calendar.DAY_OF_MONTH, day--);
		}
		while (calendar.get(Calendar.MONTH) != month % 12);

		// The draft's date follows the shown month, so Insert creates its transaction there.
		app.setDraftDate(calendar.getTime().getTime());

		selected = 0;
		top = 0;
		load();
	}

	/**
	 * Returns the shown month's name and year.
	 */
	private String monthLabel()
	{
		// Messages 1 to 12 are chosen by month, with January giving 1.
		return strings.getString(calendar.get(Calendar.MONTH) + 1) + " " +
			calendar.get(Calendar.YEAR);
	}

	/**
	 * Asks the user to confirm a deletion.
	 *
	 * @param message the question
	 * @param clearing true to delete the whole month
	 */
	private void confirm(String message, boolean clearing)
	{
		// Stored before the alert shows, since the answer arrives later in commandAction.
		this.clearing = clearing;

		Alert alert = new Alert(strings.getString(44), message, null,
			AlertType.CONFIRMATION);
		// FOREVER keeps the question on screen until Yes or No is chosen.
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(yesCommand);
		alert.addCommand(noCommand);
		alert.setCommandListener(this);

		app.getDisplay().setCurrent(alert);
	}

	/**
	 * Returns the order record: ascending flag, numeric value, email.
	 */
	private DataInputStream readOrder() throws Exception
	{
		// Expects record 1 to exist already. Callers read the boolean, then the int, then the UTF
		// string, in that order.
		RecordStore orderStore = RecordStore.openRecordStore("8_MoneyManager_Order", true);
		byte[] data = orderStore.getRecord(1);
		orderStore.closeRecordStore();

		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * Writes the order record again, its numeric value kept.
	 *
	 * @param ascending true to order transactions by ascending date
	 * @param email the report's email
	 */
	private void writeOrder(boolean ascending, String email) throws Exception
	{
		// The old record is read first only to carry its integer over; the boolean and the email
		// are replaced.
		DataInputStream order = readOrder();
		order.readBoolean();
		int value = order.readInt();

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(buffer);
		dos.writeBoolean(ascending);
		dos.writeInt(value);
		dos.writeUTF(email);
		dos.flush();

		byte[] data = buffer.toByteArray();

		// Record 1 is overwritten with setRecord rather than added to, so the preferences stay in
		// a single record.
		RecordStore orderStore = RecordStore.openRecordStore("8_MoneyManager_Order", true);
		orderStore.setRecord(1, data, 0, data.length);
		orderStore.closeRecordStore();
	}

	/**
	 * Shows the preferences form, filled from the order record.
	 */
	private void showPreferences() throws Exception
	{
		DataInputStream order = readOrder();

		this.orderChoice = new ChoiceGroup(strings.getString(59), Choice.EXCLUSIVE);
		this.orderChoice.append(strings.getString(60), null);
		this.orderChoice.append(strings.getString(61), null);
		// Index 0 stands for ascending order, matching the selectedIndex == 0 check in the save
		// branch. The readInt that follows skips the integer to reach the email.
		this.orderChoice.setSelectedIndex(order.readBoolean() ? 0 : 1, true);
		order.readInt();

		this.emailField = new TextField(strings.getString(65), order.readUTF(),
			40, TextField.EMAILADDR);

		Form form = new Form(strings.getString(57));
		form.append(orderChoice);
		form.append(emailField);
		form.addCommand(saveCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);

		app.getController().pushDisplayable(form);
	}

	// implement CommandListener

	public final void commandAction(Command command, Displayable displayable)
	{
		try
		{
			if (command == insertCommand)
			{
				app.getController().pushDisplayable(new AmountEditor());
			}
			else if (command == viewCommand)
			{
				// View needs a real transaction, so it is ignored in statistics mode and on an
				// empty month.
				if (!statistics && rows.size() > 0)
				{
					app.setExpense((Transaction) rows.elementAt(selected));
					app.getController().pushDisplayable(new CategoryScreen());
				}
			}
			else if (command == deleteCommand)
			{
				if (!statistics && rows.size() > 0)
				{
					// The question ends with the row's string form, such as "Bus: -3.00" in the
					// tests.
					confirm(strings.getString(53) + rows.elementAt(selected), false);
				}
			}
			else if (command == clearCommand)
			{
				confirm(strings.getString(54) + monthLabel(), true);
			}
			else if (command == yesCommand)
			{
				if (clearing)
				{
					// The query asks for single transactions whatever mode the screen is in, so
					// clearing in statistics mode still removes each stored transaction of the
					// month one by one.
					Vector month = DataGateway.expenseGateway.query(calendar, true);

					for (int i = 0; i < month.size(); i++)
					{
						DataGateway.expenseGateway.remove(month.elementAt(i));
					}

					load();
					app.getDisplay().setCurrent(this);
				}
				else
				{
					// After the removal, load clamps selected, so deleting the last row moves the
					// highlight up by one.
					DataGateway.expenseGateway.remove(rows.elementAt(selected));
					load();
					// Not modal, so the alert times out and returns to this view.
					showAlert(strings.getString(48), false, this, AlertType.INFO);
				}
			}
			else if (command == noCommand)
			{
				app.getDisplay().setCurrent(this);
			}
			else if (command == statisticsCommand)
			{
				// Selection and scroll are reset because row indices in the two modes do not
				// correspond.
				statistics = !statistics;
				selected = 0;
				top = 0;
				load();
				repaint();
			}
			else if (command == preferencesCommand)
			{
				showPreferences();
			}
			else if (command == saveCommand)
			{
				writeOrder(orderChoice.getSelectedIndex() == 0, emailField.getString());
				// Reloaded because the new order setting may change how the rows come back.
				load();
				app.getController().popDisplayable();
			}
			else if (command == backCommand)
			{
				// Only the preferences form carries Back, so this pops that form.
				app.getController().popDisplayable();
			}
			else if (command == sendCommand)
			{
				DataInputStream order = readOrder();
				// The boolean and the integer are skipped to reach the stored email.
				order.readBoolean();
				order.readInt();

				new ReportUploader(app, this, calendar.getTime(), order.readUTF(),
					monthLabel()).start();
			}
			else if (command == aboutCommand)
			{
				Alert about = new Alert(strings.getString(20),
					strings.getString(21), null, AlertType.INFO);
				about.setTimeout(Alert.FOREVER);
				app.getDisplay().setCurrent(about, this);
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
					// FIRE acts as the View command on the selected row.
					commandAction(viewCommand, this);
					break;
			}

			// scroll to the selected row
			int visibleRows = (getHeight() - headerHeight) / rowHeight;

			// visibleRows counts the whole rows below the header. With a 320-pixel screen, a
			// 32-pixel header and 16-pixel rows, 18 rows fit, so selecting row 20 from top 0 sets
			// top to 20 - 18 + 1 = 3 and row 20 becomes the last row drawn.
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
			// One pixel is taken off the width for the panels; the background fill adds it back to
			// cover the whole canvas.
			int width = getWidth() - 1;
			int height = getHeight();

			Font font = Font.getFont(
				Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

			// Column widths come from sample strings, two digits for the day and "-00000.00" for
			// the amount, plus 4 pixels each.
			int dayWidth = font.stringWidth("00") + 4;
			int amountWidth = font.stringWidth("-00000.00") + 4;

			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, width + 1, height);

			ButtonPanel panel = new ButtonPanel(graphics, 0, 0, width, headerHeight);
			panel.drawDualLabel(
				strings.getString(calendar.get(Calendar.MONTH) + 1),
				DateFormatter.formatDate(calendar));

			// An empty month gets a single message row in place of transactions.
			if (rows.size() == 0)
			{
				panel.setBounds(graphics, 0, headerHeight, width, rowHeight);
				panel.drawLabel(strings.getString(23));
			}

			// Draws at most as many rows as fit below the header, starting at top.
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

				// one row a category has no day
				int titleX = 0;

				// In list mode the day cell takes the left column and the title starts after it;
				// in statistics mode the title starts at x 0. On a 240-pixel canvas with dayWidth
				// 16 and amountWidth 60, width is 239 and the title cell is 239 - 16 - 60 = 163
				// pixels wide.
				if (!statistics)
				{
					drawCell(graphics,
						DateFormatter.formatDayOfMonth(new Date(expense.getDate())),
						0, 0, y, dayWidth, rowHeight);
					titleX = dayWidth;
				}

				drawCell(graphics, expense.getTitle(),
					1, titleX, y, width - titleX - amountWidth, rowHeight);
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
		// A new CellButton is built for every cell drawn.
		CellButton cell = new CellButton(text, style);
		cell.setBounds(graphics, x, y, width, height, false);
		cell.paint();
	}
}
