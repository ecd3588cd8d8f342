/*
 * Wraps the four inputs of an email form found in the activity's layout: setters prefill them,
 * getters read back the current text, and the show and clear error methods toggle the inline error
 * on the address and name fields.
 */
package app.ui2;

import android.app.Activity;
import android.widget.EditText;

import com.obrevik.OBREVIK.GlobalState;
import com.obrevik.OBREVIK.R;

public class EmailFormView {
    private EditText addressInput;
    private EditText bodyInput;
    private EditText nameInput;
    private EditText phoneInput;

    public EmailFormView(Activity act) {
        this.addressInput = (EditText) act.findViewById(R.id.et_email_address_input);
        this.bodyInput = (EditText) act.findViewById(R.id.et_email_body_input);
        this.nameInput = (EditText) act.findViewById(R.id.et_email_name_input);
        this.phoneInput = (EditText) act.findViewById(R.id.et_email_phone_number_input);
    }

    /**
     * Passing null to setError removes the error message and its icon.
     */
    public void clearAddressError() {
        addressInput.setError(null);
    }

    public void clearNameError() {
        nameInput.setError(null);
    }

    public String getAddress() {
        return addressInput.getText().toString();
    }

    public String getBody() {
        return bodyInput.getText().toString();
    }

    public String getName() {
        return nameInput.getText().toString();
    }

    public String getPhone() {
        return phoneInput.getText().toString();
    }

    public void setAddress(String val) {
        // Skips null and the literal text "null" in any case, so the field keeps what it already
        // holds instead of showing that word; the other setters follow the same rule.
        if (val != null && !val.equalsIgnoreCase("null")) {
            addressInput.setText(val);
        }
    }

    public void setBody(String val) {
        if (val != null && !val.equalsIgnoreCase("null")) {
            bodyInput.setText(val);
        }
    }

    public void setName(String val) {
        if (val != null && !val.equalsIgnoreCase("null")) {
            nameInput.setText(val);
        }
    }

    public void setPhone(String val) {
        if (val != null && !val.equalsIgnoreCase("null")) {
            phoneInput.setText(val);
        }
    }

    public void showAddressError() {
        // The message text comes from the app's string resources through the GlobalState
        // singleton, not from the activity.
        addressInput.setError(GlobalState.getInstance().getString(R.string.error_message_email_address));
    }

    public void showNameError() {
        nameInput.setError(GlobalState.getInstance().getString(R.string.error_message_email_name));
    }
}
