/*
 * Shows the app's transaction draft as six fixed rows: amount, date, title, note, a save row and a
 * new-category row. One row per stored category follows them, and one listener handles commands
 * from both the list and its name editor. Picking a field row opens an editor screen, picking a
 * category row writes its name into the draft, and the save row stores the draft and returns to
 * the month view. Rename and Delete act on category rows, and one text box serves for both new and
 * renamed categories. After any change the screen is replaced by a fresh instance instead of being
 * updated, because the category vector is read once in the constructor and rows from index 6 on
 * must match it.
 */
package org.braviNix.j2me.moneymanager.view;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.braviNix.MoneyManager;
import org.braviNix.j2me.moneymanager.dao.ExpenseDao;
import org.braviNix.j2me.moneymanager.model.Category;
import org.braviNix.j2me.moneymanager.model.DataGateway;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.util.DateFormatter;
import org.braviNix.j2me.util.FixedPoint;
import org.braviNix.j2me.util.LocalizedStrings;

public final class CategoryScreen extends List implements CommandListener
{
	// declarations
	private MoneyManager app;
	private LocalizedStrings strings;
	/**
	 * Read once at construction; each list row at index 6 and above shows element index - 6.
	 */
	private Vector categories;
	private TextBox editor;
	/**
	 * The category being renamed while the editor is open, or null when the editor creates a new
	 * category; commandAction uses it to choose between renaming and saving.
	 */
	private Category renamed;
	private Command okCommand;
	private Command backCommand;
	private Command renameCommand;
	private Command deleteCommand;

	// construction

	public CategoryScreen()
	{
		super(MoneyManager.getInstance().getMessages().getString(29),
			List.IMPLICIT);

		try
		{
			this.app = MoneyManager.getInstance();
			this.strings = app.getMessages();

			// editors opened from here come back to a new category screen
			app.deactivate();

			Transaction draft = app.getExpense();
			String title = draft.getTitle();

			// A draft with no title yet shows message 49 in the title row, the same message
			// saveExpense raises when it refuses to save.
			if (title == null)
			{
				title = strings.getString(49);
			}

			this.append(strings.getString(35) +
				FixedPoint.formatFixed(draft.getAmount(), 2), null);
			this.append(strings.getString(36) +
				DateFormatter.formatDate(new Date(draft.getDate())), null);
			this.append(strings.getString(37) + title, null);
			this.append(strings.getString(38) + draft.getNotes(), null);
			// The two action rows sit at index 4 and 5, the positions that select tests for.
			this.append(strings.getString(42), null);
			this.append(strings.getString(34), null);

			this.categories = DataGateway.categoryGateway.query(null, false);

			for (int i = 0; i < categories.size(); i++)
			{
				Category category = (Category) categories.elementAt(i);
				this.append(category.getName(), null);
			}

			// Only the name editor carries this command; the IMPLICIT list itself reports picks
			// through List.SELECT_COMMAND.
			this.okCommand = new Command(
				strings.getString(14),
				Command.OK,
				1);

			this.backCommand = new Command(
				strings.getString(31),
				Command.BACK,
				2);

			this.renameCommand = new Command(
				strings.getString(25),
				Command.ITEM,
				3);

			this.deleteCommand = new Command(
				strings.getString(26),
				Command.ITEM,
				4);

			// Back is shared with the editor, so commandAction must tell the two sources apart.
			this.addCommand(backCommand);
			this.addCommand(renameCommand);
			this.addCommand(deleteCommand);
			this.setCommandListener(this);
		}
		catch (Exception e)
		{
		}
	}

	// implement CommandListener

	public final void commandAction(Command command, Displayable displayable)
	{
		try
		{
			// Editor commands are checked first so that Back in the editor returns to this list,
			// while Back on the list leaves for the month view.
			if (displayable == editor)
			{
				// A non-null renamed means Rename opened the editor, so OK renames; otherwise OK
				// saves a new category under the trimmed text.
				if (command == okCommand && renamed != null)
				{
					renameCategory(editor.getString().trim());
				}
				else if (command == okCommand)
				{
					saveCategory(editor.getString().trim());
				}
				else
				{
					app.getDisplay().setCurrent(this);
				}
			}
			else if (command == List.SELECT_COMMAND)
			{
				select(this.getSelectedIndex());
			}
			else if (command == backCommand)
			{
				// drop the draft
				app.showMonthView();
			}
			else if (this.getSelectedIndex() > 5)
			{
				// Rename and Delete apply only to category rows; on the six fixed rows this branch
				// is skipped and nothing happens. With two categories, row 7 maps to element 1.
				Category category = (Category) categories.elementAt(
					this.getSelectedIndex() - 6);

				if (command == renameCommand)
				{
					showEditor(category);
				}
				else if (command == deleteCommand)
				{
					DataGateway.categoryGateway.remove(category);
					// Only the category record goes; the rebuilt screen lists the remaining ones.
					app.getDisplay().setCurrent(new CategoryScreen());
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Opens the editor of the selected row.
	 *
	 * @param index the selected row
	 */
	private void select(int index)
	{
		// Row 2, the title, has no case of its own and falls to default, where 2 is not above 5,
		// so selecting it does nothing.
		switch (index)
		{
			case 0: // amount
				app.getController().pushDisplayable(new AmountEditor());
				break;
			case 1: // date
				// The date row opens the date form, which puts a fresh category screen on the
				// display when OK is chosen.
				app.getController().pushDisplayable(new TransactionScreen());
				break;
			case 3: // note
				app.getController().pushDisplayable(new NoteEditor());
				break;
			case 4: // [Save]
				saveExpense();
				break;
			case 5: // [New]
				showEditor(null);
				break;
			default:
				if (index > 5)
				{
					Category category = (Category) categories.elementAt(index - 6);
					app.setDraftCategory(category.getName());
					// Rebuilt so that the title row shows the chosen name.
					app.getDisplay().setCurrent(new CategoryScreen());
				}
				break;
		}
	}

	/**
	 * Stores the draft, a new one or an existing one.
	 */
	private void saveExpense()
	{
		Transaction draft = app.getExpense();

		if (draft.getTitle() == null)
		{
			showAttention(strings.getString(49));
		}
		else
		{
			// An id of -1 marks a draft that was never stored, so it is saved as a new record; any
			// other id updates the existing one, so an edited transaction is not duplicated.
			if (draft.getId() == -1)
			{
				DataGateway.expenseGateway.save(draft);
			}
			else
			{
				DataGateway.expenseGateway.update(draft);
			}

			app.showMonthView();
		}
	}

	/**
	 * Stores a new category unless one of that name exists.
	 *
	 * @param name the category name
	 */
	private void saveCategory(String name)
	{
		boolean exists = false;

		// Names are compared exactly after the caller's trim, so "food" and "Food" count as
		// different; the loop always runs through the whole vector.
		for (int i = 0; i < categories.size(); i++)
		{
			if (((Category) categories.elementAt(i)).getName().equals(name))
			{
				exists = true;
			}
		}

		if (exists)
		{
			showAttention(strings.getString(45) + name + strings.getString(46));
		}
		else
		{
			DataGateway.categoryGateway.save(new Category(name));
			app.getDisplay().setCurrent(new CategoryScreen());
		}
	}

	/**
	 * Renames the edited category and the transactions that carry it.
	 *
	 * @param name the new category name
	 */
	private void renameCategory(String name)
	{
		// The new Category keeps the old id, so the stored record is replaced. renamed itself is
		// not changed, so its old name is still there for ExpenseDao to find the transactions to
		// relabel.
		DataGateway.categoryGateway.update(new Category(renamed.getId(), name));
		new ExpenseDao().renameCategory(renamed.getName(), name);
		app.getDisplay().setCurrent(new CategoryScreen());
	}

	/**
	 * Shows the category name editor.
	 *
	 * @param category the category to rename, or null for a new one
	 */
	private void showEditor(Category category)
	{
		String name = "";

		if (category != null)
		{
			name = category.getName();
		}

		this.renamed = category;
		// The box holds at most 30 characters. It opens empty for a new category and with the
		// current name for a rename.
		this.editor = new TextBox(strings.getString(43), name, 30, TextField.ANY);
		this.editor.addCommand(okCommand);
		this.editor.addCommand(backCommand);
		this.editor.setCommandListener(this);
		app.getDisplay().setCurrent(editor);
	}

	/**
	 * Shows an attention message over this screen.
	 *
	 * @param message the text to show
	 */
	private void showAttention(String message)
	{
		Alert alert = new Alert(strings.getString(44), message, null,
			AlertType.ERROR);
		// When dismissed, the alert returns to this list, not to the editor.
		app.getDisplay().setCurrent(alert, this);
	}
}
