/*
 * Text box for editing the current expense's note, limited to 30 characters and prefilled from the
 * app's expense. Save stores the trimmed text as the app's draft note, pops the controller's
 * displayable and then shows a new CategoryScreen; cancel only pops. Exceptions in construction
 * and command handling are swallowed, so a failure can leave the box without prefilled text or
 * commands.
 */
package org.braviNix.j2me.moneymanager.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.braviNix.MoneyManager;

public final class NoteEditor extends TextBox implements CommandListener
{
    // declarations
    private MoneyManager app;
    private Command saveCommand;
    private Command cancelCommand;

    // construction

	public NoteEditor()
	{
		// The title is fetched through the singleton because super must run before any field is
		// set; 30 is the maximum text size.
		super(MoneyManager.getInstance().getMessages().getString(41),
				"", // default to empty
				30,
				TextField.ANY);
		try
		{
			this.app = MoneyManager.getInstance();
			// A null expense here throws, and the catch then skips adding both commands and the
			// listener.
			this.setString(app.getExpense().getNotes());

			this.saveCommand = new Command(
			    app.getMessages().getString(14),
			    Command.OK, // OK
			    1);

			this.cancelCommand = new Command(
			    app.getMessages().getString(31),
			    Command.BACK,  // BACK
			    2);

			this.addCommand(saveCommand);
			this.addCommand(cancelCommand);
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
            if (command == saveCommand)
            {
                // store the note
                app.setDraftNote(this.getString().trim());
                app.getController().popDisplayable();
                // show the category screen
                app.getDisplay().setCurrent(new CategoryScreen());
            }
            else if (command == cancelCommand)
            {
                app.getController().popDisplayable();
            }
        }
        catch (Exception e)
        {
        }
    }
}
