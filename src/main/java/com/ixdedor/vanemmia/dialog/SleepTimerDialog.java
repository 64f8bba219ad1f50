/*
 * Shows a dialog where the user enters hours and minutes for a sleep timer, which sends the
 * NOTIFY_PAUSE broadcast through AlarmManager when the time runs out. The start time in seconds
 * and the duration in minutes are stored in AlarmPrefs, so reopening the dialog can work out and
 * show the time left. A CountDownTimer started in the constructor calls refreshRemaining every 30
 * seconds while the dialog is open. Start reads the fields, records the start time and duration,
 * replaces any pending alarm and closes the dialog. Reset clears the stored duration and cancels
 * the alarm.
 */
package com.ixdedor.vanemmia.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.DimenUtil;
import com.ixdedor.vanemmia.util.ToastHelper;

import java.util.Calendar;

public class SleepTimerDialog extends Dialog implements View.OnClickListener {

    Calendar calendar;
    CountDownTimer timer;
    private EditText hoursInput;
    private EditText minutesInput;
    private int minutes;
    private int hours;
    private final int timeoutSeconds = 90;
    /**
     * scheduleAlarm and cancelAlarm both use this request code with the same action, so they build
     * matching PendingIntents; that match is what lets cancelAlarm find the scheduled alarm.
     */
    private final int alarmRequestCode = 1002;
    private Context context;

    public SleepTimerDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker);
        // Back presses and outside taps do not cancel the dialog; onBackPressed below closes it by
        // calling dismiss directly.
        setCancelable(false);
        bindViews();
        // Must come after bindViews, because each tick writes into the two fields.
        startCountdown();
    }

    /**
     * Both ways out, Start and back, end here; the countdown ends with the dialog.
     */
    @Override
    public void dismiss() {
        timer.cancel();
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, super does not close it; the dismiss call that
        // follows does.
        super.onBackPressed();
        dismiss();
    }

    private void bindViews() {
        hoursInput = (EditText) findViewById(R.id.myEditTextHours);
        minutesInput = (EditText) findViewById(R.id.myEditTextMinutes);
        findViewById(R.id.myButtonReset).setOnClickListener(this);
        findViewById(R.id.myButtonStart).setOnClickListener(this);

    }

    public void refreshRemaining() {
        calendar = Calendar.getInstance();
        int remainTime = 0;
        // A start time or duration of 0 or less, such as the -1 stored by Reset, counts as no
        // timer, and the fields show 0 and 0.
        if (AlarmPrefs.getStartTime(context) > 0 && AlarmPrefs.getDuration(context) > 0) {
            int timeIsPassed = (int) (calendar.getTimeInMillis() / 1000 - AlarmPrefs.getStartTime(context));
            if (timeIsPassed > 0) {
                if (timeIsPassed < AlarmPrefs.getDuration(context) * 60) {
                    // Elapsed seconds are rounded down to whole minutes. Example: duration 90 and
                    // 150 s elapsed gives 150/60 = 2, so 88 minutes remain, shown as 1 h 28 min.
                    // Once the elapsed time reaches duration*60, the result stays 0.
                    remainTime = AlarmPrefs.getDuration(context) - timeIsPassed / 60;
                }
            }
        }
        hours = remainTime / 60;
        minutes = remainTime % 60;
        hoursInput.setText(hours + "");
        minutesInput.setText(minutes + "");

        // The fields can be edited only when no time is left.
        if (hours <= 0 && minutes <= 0) {
            hoursInput.setEnabled(true);
            minutesInput.setEnabled(true);
        } else {
            hoursInput.setEnabled(false);
            minutesInput.setEnabled(false);
        }
    }

    private void startTimer(int addHours, int addMinutes) {
        this.calendar = Calendar.getInstance();
        // Stores the current time in whole seconds; refreshRemaining subtracts this value from the
        // current time.
        AlarmPrefs.setStartTime(this.context, (int) (this.calendar.getTimeInMillis() / 1000));
        // Moves the calendar to now plus the entered time; scheduleAlarm reads this field, so this
        // method has to run first.
        this.calendar.add(Calendar.HOUR, addHours);
        this.calendar.add(Calendar.MINUTE, addMinutes);
    }


    public void scheduleAlarm(Context context, Calendar calendar) {
        Intent intent = new Intent("com.ixdedor.vanemmia.service.NOTIFY_PAUSE");
        Bundle bundle = new Bundle();
        bundle.putBoolean("ALARM", true);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and action, and set
        // replaces any alarm already scheduled with it.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, alarmRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
    }

    public void cancelAlarm(Context context) {
        // Builds the same PendingIntent as scheduleAlarm so AlarmManager can match it; if no alarm
        // is pending, cancel does nothing.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, alarmRequestCode, new Intent("com.ixdedor.vanemmia.service.NOTIFY_PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null){
            alarmManager.cancel(broadcast);
        }
    }

    private void startCountdown() {
        // Refreshes the fields every 30 s for 15,552,000 ms, about 4 h 19 min, starting when the
        // dialog is built, until it is dismissed.
        timer = new CountDownTimer(15552000, 30000) {
            @Override
            public void onTick(long millisUntilFinished) {
                refreshRemaining();
            }

            @Override
            public void onFinish() {
            }
        };
        if (timer != null) {
            timer.cancel();
            timer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myButtonReset:
                hoursInput.setEnabled(true);
                minutesInput.setEnabled(true);
                // A duration of -1 makes refreshRemaining see no timer, so the fields show zero
                // and are enabled again.
                AlarmPrefs.setDuration(context,  -1);
                refreshRemaining();
                 cancelAlarm(context);
                break;
            case R.id.myButtonStart:
                startFromInput();
                break;
            default:
                break;
        }
    }
    private void startFromInput() {
        this.hours = DimenUtil.parseInt(this.hoursInput);
        this.minutes = DimenUtil.parseInt(this.minutesInput);
        // Zero hours and zero minutes shows a message and leaves the dialog open, with nothing
        // stored or scheduled.
        if (this.minutes == 0 && this.hours == 0) {
            ToastHelper.getInstance(this.context).show(this.context.getString(R.string.msg_check_time));
            return;
        }
        startTimer(this.hours, this.minutes);
        // Stored in minutes; for example, 1 h 30 min is stored as 90.
        AlarmPrefs.setDuration(this.context, (this.hours * 60) + this.minutes);
        // Any alarm from an earlier Start is removed before the new one is set for the time worked
        // out in startTimer.
        cancelAlarm(this.context);
        scheduleAlarm(this.context, this.calendar);
        dismiss();
    }
}
