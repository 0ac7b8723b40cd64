/*
 * Collects a form's fields, since this listener is itself a Vector of them. When a command fires
 * on any field, it encodes every HiddenField's name and value into one parameter string and swaps
 * the owning canvas content for a wait message. It then either posts that data or opens the action
 * URL with the data as a query.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

// register for each of the hidden form field Items
public final class FormSubmitListener extends Vector
implements ItemCommandListener {
    private final GameCanvas owner;
    private final String method;
    private final String baseUrl;

    public FormSubmitListener(GameCanvas owner, String form_method,
    String form_action) {
        this.owner = owner;
        method = form_method;
        baseUrl = form_action;
    }
    
    /**
     * Any command on a field submits the whole form.
     */
    public final void commandAction(Command cmd, Item item) {
        Object o;
        StringBuffer data = new StringBuffer();	// form submit data 
        
        for (int i = 0; i < size(); ++i)
            if (((o = elementAt(i)) instanceof HiddenField)) {
                HiddenField hidden = (HiddenField)o;
                
                GameCanvas.appendParameter(data, hidden.getName(), 
                hidden.getValue());
            }
        owner.deleteAll();		// remove the form
        owner.append("Please wait.");
        // The method is matched without regard to case, so "POST" also posts; a null or any other
        // method falls back to opening the URL with "?" and the data appended.
        if (method != null && method.toLowerCase().equals("post"))
            owner.postForm(baseUrl, data.toString());
        else
            owner.openUrl(baseUrl + "?" + data.toString());
    }
}
