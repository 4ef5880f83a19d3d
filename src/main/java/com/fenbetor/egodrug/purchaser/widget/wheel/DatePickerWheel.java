/*
 * Binds three NumberPickers found in the given view and keeps the day picker's maximum equal to
 * the length of the month chosen on the year and month wheels. setDate sizes the wheels, sets
 * their values and recomputes the day range before setting the day. getDate reads the three wheels
 * back into a formatted string.
 */
package com.fenbetor.egodrug.purchaser.widget.wheel;

import android.view.View;
import android.widget.NumberPicker;

import com.fenbetor.egodrug.purchaser.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels of a timepicker layout. The month is zero-based as in Calendar; the
 * day wheel follows the length of the chosen month. getDate gives the date as "yyyy年MM月dd日".
 */
public class DatePickerWheel {

    private static final int START_YEAR = 1900, END_YEAR = 2100;

    /**
     * Width of the screen; each wheel takes a quarter of it.
     */
    public int screenWidth;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePickerWheel(View view) {
        yearPicker = (NumberPicker) view.findViewById(R.id.year);
        monthPicker = (NumberPicker) view.findViewById(R.id.month);
        dayPicker = (NumberPicker) view.findViewById(R.id.day);
        yearPicker.setMinValue(START_YEAR);
        yearPicker.setMaxValue(END_YEAR);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        // Changing the year or the month recomputes the day range, so February offers 29 days in a
        // leap year and 28 otherwise.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(dayRange);
        monthPicker.setOnValueChangedListener(dayRange);
    }

    public void setDate(int year, int month, int day) {
        // Widths are set only when screenWidth was assigned before this call, e.g. 1080 gives 270
        // px per wheel.
        if (screenWidth > 0) {
            for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
                picker.getLayoutParams().width = screenWidth / 4;
            }
        }
        yearPicker.setValue(year);
        // The +1 maps to the wheel's 1 to 12. getDate returns the wheel value, so month 0 passed
        // in comes back as 01.
        monthPicker.setValue(month + 1);
        // The day range is updated before the day is set, because setValue is checked against the
        // day wheel's bounds at that moment.
        updateDayRange();
        dayPicker.setValue(day);
    }

    public String getDate() {
        return String.format(Locale.CHINA, "%d年%02d月%02d日", yearPicker.getValue(), monthPicker.getValue(),
                dayPicker.getValue());
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only the year, the month and day 1 are set;
        // getActualMaximum then gives 28 to 31.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
