/*
 * Lets the user pick a day no earlier than today, or use a switch to choose no date, and returns
 * the result in milliseconds to an ICommand2 callback along with a confirm flag. The constructor
 * inflates the views, sets the date field to the current time, starts the DatePicker on today with
 * a minimum of now, and wires up the picker, the switch and both buttons. The picker listener and
 * the switch both write the shared date field, and the buttons read it after dismissing. The make
 * factories can hide the switch and do not call show().
 */
package su.priritia.linguacloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand2;

public class CreateChampTimeDialog extends Dialog {

    private static final String TAG = CreateChampTimeDialog.class.getSimpleName();

    /**
     * Milliseconds passed to the callback. It starts at the moment the dialog was built, follows
     * the picked day, and is 0 while the no-date switch is checked.
     */
    private long date;

    private TextView agree;
    private TextView cancel;
    private Switch noDateSwitch;
    private DatePicker datePicker;

    private ICommand2<Long, Boolean> listener;

    public CreateChampTimeDialog(@NonNull Context context) {
        super(context);
        buildUI();
    }

    public CreateChampTimeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        buildUI();
    }

    private CreateChampTimeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        buildUI();
    }

    public static CreateChampTimeDialog make(Context context,
                                                              boolean hideNoDate,
                                                              boolean cancelable,
                                                              ICommand2<Long, Boolean> listener){
        // hideSwitch must run after the constructor, because the switch view is found in buildUI.
        // With the switch gone, the zero no-date value cannot be chosen from the dialog.
        CreateChampTimeDialog dialog = new CreateChampTimeDialog(context, cancelable, null);
        if(hideNoDate) dialog.hideSwitch();
        dialog.setListener(listener);
        return dialog;
    }

    public static CreateChampTimeDialog make(Context context,
                                                                ICommand2<Long, Boolean> listener){
        return make(context, false, false, listener);
    }

    public static CreateChampTimeDialog make(Context context,
                                                                boolean cancelable,
                                                                ICommand2<Long, Boolean> listener){
        return make(context, false, cancelable, listener);
    }

    private void setListener(ICommand2<Long, Boolean> listener){
        this.listener = listener;
    }

    private void buildUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_champ_time_2);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        noDateSwitch = (Switch) findViewById(R.id.swNoDate);
        agree = (TextView) findViewById(R.id.tvAgree);
        cancel = (TextView) findViewById(R.id.tvCancel);
        // Read once and used both as the first value of date and as the picker's lower bound, so
        // past days cannot be selected.
        long minDate = System.currentTimeMillis();
        Log.i(TAG, "buildUI: " + formatMinDay(minDate));
        setDate(minDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePicker.OnDateChangedListener changedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Starts from the current time and replaces only year, month and day, so the
                // stored value keeps the current time of day. Example: picking the next day at
                // 15:30 stores that day at about 15:30. Month is zero-based in both DatePicker and
                // Calendar.
                Calendar temp = Calendar.getInstance();
                temp.set(Calendar.YEAR, year);
                temp.set(Calendar.MONTH, month);
                temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                date = temp.getTimeInMillis();
            }
        };
        // Opens the picker on today's year, month and day, read from a fresh Calendar.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), changedListener);
        datePicker.setMinDate(minDate);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Both buttons pass the same date, with true for confirm and false for cancel. The
                // value is 0 if the switch was left checked.
                if(listener != null) listener.exec(date, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null) listener.exec(date, false);
            }
        });

        noDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    datePicker.setAlpha(0.4f);
                    datePicker.setEnabled(false);
                    // 0 is the no-date value the callback sees. The picker keeps its own day, so
                    // unchecking the switch can restore it.
                    date = 0;
                } else {
                    datePicker.setAlpha(1.0f);
                    datePicker.setEnabled(true);
                    // Unchecking moves the lower bound up to now, then restores the value from
                    // the day the picker shows.
                    datePicker.setMinDate(System.currentTimeMillis());
                    setDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
    }

    private long formatMinDay(long milis){
        // Clears the hour, minute, second and millisecond fields before reading the time back; the
        // result is only written to the log.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        calendar.setTimeInMillis(milis);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        return calendar.getTimeInMillis();
    }

    private void setDate(int year, int month, int day){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // set(year, month, day) leaves the other fields at the current time, so the result is the
        // chosen day at the present time of day.
        calendar.set(year, month, day);
        setDate(calendar.getTimeInMillis());
    }

    private void setDate(long milis){
        date = milis;
        // Pattern EE gives the abbreviated weekday name in the default locale, which is joined
        // with the text from Utils.convertToCreateChamp.
        SimpleDateFormat format = new SimpleDateFormat("EE", Locale.getDefault());
        StringBuilder dateTitle = new StringBuilder();
        dateTitle.append(format.format(new Date(milis)))
                .append(", ")
                .append(Utils.convertToCreateChamp(milis));
    }

    private void hideSwitch(){
        noDateSwitch.setVisibility(View.GONE);
    }
}
