package org.braviNix.j2me.moneymanager.view;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.braviNix.MoneyManager;

/**
 * Canvas base giving its screens one way to show a message and then move on.
 */
public abstract class ScreenHost extends Canvas
{
	/**
	 * Shows a message, then the next screen.
	 *
	 * @param message the text to show
	 * @param modal true if the user must dismiss the message
	 * @param next the screen shown after the message
	 * @param type the alert type, ERROR for an attention message
	 */
	public final void showAlert(String message, boolean modal,
		Displayable next, AlertType type)
	{
		try
		{
			MoneyManager app = MoneyManager.getInstance();

			// String 44 titles error alerts; every other type uses 47.
			String title = app.getMessages().getString(
				type == AlertType.ERROR ? 44 : 47 );

			Alert alert = new Alert(title, message, null, type);

			// A non-modal alert keeps the default timeout and then shows next by itself.
			if (modal)
			{
				alert.setTimeout(Alert.FOREVER);
			}

			app.getDisplay().setCurrent(alert, next);
		}
		catch (Exception e)
		{
		}
	}
}
