/* Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView), not served by any registry:
   show() opens a dialog with the platform DatePicker (year/month/day) and, when the type asks for hours or
   minutes, NumberPickers for them; OK calls OnTimeSelectListener.onTimeSelect(chosen Date, the picker's view). */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * selected keeps the last confirmed time, so each show() builds a fresh dialog starting from it;
 * OK rebuilds the time from the shown pickers, with 0 for any hour, minute or second not shown.
 */
public class TimePickerView {
    private final TimePickerBuilder options;
    private final Calendar selected = Calendar.getInstance();
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
    }

    public void show() {
        final LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        final boolean[] type = options.type;
        final DatePicker datePicker;
        // Any of the first three flags brings up the whole DatePicker, so year, month and day
        // cannot be hidden one by one as the library's wheels allow.
        if (type[0] || type[1] || type[2]) {
            datePicker = new DatePicker(options.context);
            datePicker.setCalendarViewShown(false);
            datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                    selected.get(Calendar.DAY_OF_MONTH), null);
            root.addView(datePicker);
        } else {
            datePicker = null;
        }
        final NumberPicker hour = type[3] ? numberPicker(root, 23, selected.get(Calendar.HOUR_OF_DAY)) : null;
        final NumberPicker minute = type[4] ? numberPicker(root, 59, selected.get(Calendar.MINUTE)) : null;
        final NumberPicker second = type[5] ? numberPicker(root, 59, selected.get(Calendar.SECOND)) : null;

        dialog = new AlertDialog.Builder(options.context)
                .setView(root)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar c = Calendar.getInstance();
                        c.clear();
                        if (datePicker != null) {
                            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        } else {
                            c.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                                    selected.get(Calendar.DAY_OF_MONTH));
                        }
                        c.set(Calendar.HOUR_OF_DAY, hour != null ? hour.getValue() : 0);
                        c.set(Calendar.MINUTE, minute != null ? minute.getValue() : 0);
                        c.set(Calendar.SECOND, second != null ? second.getValue() : 0);
                        selected.setTime(c.getTime());
                        if (options.listener != null) {
                            View v = options.decorView != null ? options.decorView : root;
                            options.listener.onTimeSelect(c.getTime(), v);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    private NumberPicker numberPicker(LinearLayout root, int max, int value) {
        NumberPicker p = new NumberPicker(options.context);
        p.setMinValue(0);
        p.setMaxValue(max);
        p.setValue(value);
        root.addView(p);
        return p;
    }
}
