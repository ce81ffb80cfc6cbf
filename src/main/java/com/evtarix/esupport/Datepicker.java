package com.evtarix.esupport;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date field helper: getDate() is today in the given pattern, Show() opens a date dialog (in a
 * light theme of its own, whatever overlay the activity carries) and writes the chosen date into
 * the field.
 */
public class Datepicker {
    private final EditText editText;
    private final SimpleDateFormat format;
    private final Context context;
    private final Calendar calendar = Calendar.getInstance();

    public Datepicker(EditText editText, String pattern, Context context) {
        this.editText = editText;
        this.format = new SimpleDateFormat(pattern, Locale.US);
        this.context = context;
    }

    public String getDate() {
        return format.format(calendar.getTime());
    }

    public void Show() {
        new DatePickerDialog(context, R.style.DatePickerTheme, (view, year, month, day) -> {
            calendar.set(year, month, day);
            editText.setText(getDate());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
