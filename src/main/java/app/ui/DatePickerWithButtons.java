/*
 * Shows a date picker dialog whose Cancel and OK buttons are replaced by reflection so that each
 * calls the given listener with the picker's current date. Cancel passes null as the view and OK
 * passes the DatePicker, which lets the listener tell them apart.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Date picker dialog whose Cancel and OK buttons both report the picked date to the listener
 */
public class DatePickerWithButtons extends DatePickerDialog {

    public DatePickerWithButtons(Calendar c, Context context, final OnDateSetListener listener) {
        // The superclass gets no listener, so only the buttons set below report a date;
        // Calendar.MONTH is zero-based, as DatePicker expects.
        super(context, null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        setupButtons(listener);
    }

    private void setupButtons(final OnDateSetListener listener) {
        /* Hack to allow manual onDateSet handling of set buttons */
        try {
            // Reads the superclass's private mDatePicker field; if that fails, the exception is
            // ignored and the dialog keeps the buttons the superclass made.
            Field datePickerField = DatePickerDialog.class.getDeclaredField("mDatePicker");
            datePickerField.setAccessible(true);
            final DatePicker datePicker = (DatePicker) datePickerField.get(this);

            // Configure cancel button
            setCancelable(true);
            setButton(DialogInterface.BUTTON_NEGATIVE,
                    getContext().getText(android.R.string.cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // clearFocus commits a value still being typed into a field before it
                            // is read.
                            datePicker.clearFocus();
                            listener.onDateSet(null, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
            );

            // Configure set button
            setButton(DialogInterface.BUTTON_POSITIVE,
                    getContext().getText(android.R.string.ok),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            datePicker.clearFocus();
                            listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
            );
        } catch (Exception ignored) {
        }
    }
}
