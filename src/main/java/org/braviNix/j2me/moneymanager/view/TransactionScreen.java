/*
 * Lets the user change the draft's date in a form with one field. OK writes the picked date into
 * the draft and moves on to a category screen. That screen is pushed as the next step when the app
 * reports itself active; otherwise this form is popped and the screen is shown in its place. Back
 * just pops the form.
 */
package org.braviNix.j2me.moneymanager.view;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.braviNix.MoneyManager;

public final class TransactionScreen extends Form implements CommandListener
{
	// declarations
	private MoneyManager app;
	private DateField dateField;
	private Command okCommand;
	private Command backCommand;

	// construction

	public TransactionScreen()
	{
		super(MoneyManager.getInstance().getMessages().getString(40));

		try
		{
			this.app = MoneyManager.getInstance();

			this.dateField = new DateField(null, DateField.DATE);
			// Starts from the draft's stored date, given in milliseconds.
			this.dateField.setDate(new Date(app.getExpense().getDate()));
			this.append(dateField);

			this.okCommand = new Command(
				app.getMessages().getString(14),
				Command.OK,
				1);

			this.backCommand = new Command(
				app.getMessages().getString(31),
				Command.BACK,
				2);

			this.addCommand(okCommand);
			this.addCommand(backCommand);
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
			if (command == okCommand)
			{
				app.setDraftDate(dateField.getDate().getTime());

				// Pushing keeps this form beneath the category screen. The other branch pops the
				// form first and then shows a fresh category screen, which lists the new date.
				if (app.isActive())
				{
					app.getController().pushDisplayable(new CategoryScreen());
				}
				else
				{
					app.getController().popDisplayable();
					app.getDisplay().setCurrent(new CategoryScreen());
				}
			}
			else if (command == backCommand)
			{
				app.getController().popDisplayable();
			}
		}
		catch (Exception e)
		{
		}
	}
}
