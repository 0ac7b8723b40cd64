/*
 * Shows a form with one numeric field and reads the typed game number as an int.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GameNumberForm extends Form {
	private TextField numberField;
	
	public GameNumberForm() {
		super("Select Game");
		
		this.numberField = new TextField("Enter a number between 0 and 1000000000", "", 10, TextField.NUMERIC);
		this.append(this.numberField);
	}
	
	/**
	 * Returns 0 when the text is empty or Integer.parseInt rejects it.
	 */
	public final int readNumber() {
		int result = 0;
		try {
			result = Integer.parseInt(this.numberField.getString());
		}
		catch (Exception e) {}
		return result;
	}
}
