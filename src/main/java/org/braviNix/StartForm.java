/*
 * Builds the opening screen: a centred logo, then either a notice with an exit command on first
 * use or a start command otherwise, never both. The anonymous listener sends the start command to
 * the owner's month view and the exit command to the owner's exit, so the form keeps the owner
 * only to make those two calls.
 */
package org.braviNix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

/**
 * Start form, displays logo, as well as additional
 * information if necessary.
 */
public final class StartForm extends Form {

  private final MoneyManager owner;
  
  private final Command startCommand;
  private final Command exitCommand;
  
  /*=========================================================================
    Methods
  =========================================================================*/
  
  /**
   * Constructor.
   */
  public StartForm(MoneyManager owner, boolean firstUse) {
    super(owner.getMessages().getString(13));
    
    this.owner = owner;
    startCommand = new Command(owner.getMessages().getString(14), Command.CANCEL, 1);
    exitCommand  = new Command(owner.getMessages().getString(22), Command.EXIT, 1);
    
    // Load application logo
    try {
      // If the logo image fails to load, control jumps to the empty catch, which also skips adding
      // any command to the form.
      ImageItem appLogo = new ImageItem(null, Image.createImage("/icons/logo.png"), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, null);
      append(appLogo);
      
      // Append notice if first use
      if (firstUse) {
        append(owner.getMessages().getString(62));
        this.addCommand(this.exitCommand);
      }
      else {
        this.addCommand(this.startCommand);
      }
    }
    catch (Exception ex) {
    }
    
    // Register command listener
    this.setCommandListener(new CommandListener() {
      public final void commandAction(Command command, Displayable disp) {
        // Commands are matched by reference to the two fields, so their types and labels never
        // affect which branch runs.
        if (command == startCommand) {
          StartForm.this.owner.showMonthView();
        }
        else if (command == exitCommand) {
          StartForm.this.owner.exit();
        }
      }
    });
    
  }
  
}
