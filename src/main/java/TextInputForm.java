/*
 * Shows a form with one text field plus OK and Cancel, and records the outcome for the caller to
 * poll. result stays -1 until a command arrives, then holds Command.OK with the trimmed text in
 * text, or Command.CANCEL.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TextInputForm extends Form implements CommandListener {
	public TextField textField;

	public int result;

	public String text;

	public final static Command cancelCommand = new Command( "Cancel", Command.CANCEL, 0 );

	public final static Command okCommand = new Command( "OK", Command.OK, 0 );

	public TextInputForm( Display display, GameCanvas canvas, String title, String text, int maxSize, int constraints ) {
		super( title );

		this.textField = null;
		this.result = -1;
		this.text = null;

		// A constraints value of 1 gives a numeric field; any other value allows any text.
		if ( 1 == constraints )
			this.textField = new TextField( "", text, maxSize, TextField.NUMERIC );
		else
			this.textField = new TextField( "", text, maxSize, TextField.ANY );

		this.textField.setMaxSize( maxSize );
		this.append( this.textField );
		this.addCommand( cancelCommand );
		this.addCommand( okCommand );
		this.setCommandListener( this );
	}

	public final void commandAction( Command c, Displayable s ) {
		switch ( c.getCommandType() ) {
			case Command.OK:
				this.text = this.textField.getString();
				this.text = this.text.trim();
				this.result = Command.OK;
				// Empty input counts as cancel
				if ( this.text.length() != 0 )
					return;
			case Command.CANCEL:
				this.result = Command.CANCEL;
				return;
			default:
				// Other command types leave result as it was.
				return;
		}
	}
}
