/*
 * Handles a fired reminder broadcast: it looks up the reminder row by the "id" extra. For a
 * repeating reminder it moves the stored time forward one period, writes it back and starts
 * AlarmService with action CREATE. It then posts a notification built from the "title" and "msg"
 * extras. The row's cursor is closed before the update, and the notification id is the reminder
 * id.
 */
package com.zalrino.app.user.database.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalrino.app.user.R;
import com.zalrino.app.user.database.DbHelper;
import com.zalrino.app.user.main.SplashActivity;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Frequency codes as stored in the frequency column; a value of 0 or less means a one-time
     * reminder that is not rescheduled.
     */
    private static final int HOURLY = 1;
    private static final int DAILY = 2;
    private static final int WEEKLY = 3;
    private static final int MONTHLY = 4;
    private static final int YEARLY = 5;

    @Override
    public void onReceive(Context context, Intent intent) {

        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");

        Uri mUri = ContentUris.withAppendedId(ReminderContract.All.CONTENT_URI, id);
        Cursor mCursor = context.getContentResolver().
                query(mUri, null, null, null, null);
        // The result of moveToFirst is not checked, so a row must exist for this id; reading from
        // an empty cursor throws.
        mCursor.moveToFirst();
        int mFrequency = mCursor.getInt(mCursor.
                getColumnIndex(DbHelper.Companion.getDB_COLUMN_FREQUENCY()));

        Calendar mAlarmCal = Calendar.getInstance();
        // The next occurrence is computed from the stored time, not the current time, so the
        // series keeps its original time of day.
        mAlarmCal.setTimeInMillis(mCursor.getLong(mCursor
                .getColumnIndex(DbHelper.Companion.getDB_COLUMN_TIME())));
        mCursor.close();

        if (mFrequency > 0) {
            if (mFrequency == HOURLY) {
                mAlarmCal.add(Calendar.HOUR, 1);
            } else if (mFrequency == DAILY) {
                mAlarmCal.add(Calendar.DAY_OF_MONTH, 1);
            } else if (mFrequency == WEEKLY) {
                mAlarmCal.add(Calendar.DAY_OF_MONTH, 7);
            } else if (mFrequency == MONTHLY) {
                // Calendar pins the day to the month's end, so a reminder on the 31st moves to the
                // last day of a shorter month and stays on that day from then on.
                mAlarmCal.add(Calendar.MONTH, 1);
            } else if (mFrequency == YEARLY) {
                mAlarmCal.add(Calendar.YEAR, 1);
            }
            ContentValues recurrence = new ContentValues();
            // Only the time column changes, so frequency is kept and the next firing repeats this
            // step.
            recurrence.put("time", mAlarmCal.getTimeInMillis());
            Uri uri = ContentUris.withAppendedId(ReminderContract.Alerts.CONTENT_URI, id);
            context.getContentResolver().update(uri, recurrence, null, null);

            Intent alarm = new Intent(context, AlarmService.class);
            alarm.putExtra("id", id);
            alarm.setAction("CREATE");
            context.startService(alarm);
        }

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("id", id);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Tapping the notification opens SplashActivity with the reminder id, with its declared
        // parent stack behind it.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(msg);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setColor(context.getResources().getColor(R.color.colorAccent));
        builder.setSmallIcon(R.drawable.profile_demo)
                .setContentTitle("Reminder-title")
                .setContentText("Reminder-content")
                .setContentInfo("Reminder-info")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(0)
                .setStyle(style)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        Notification notification = builder.build();
        // Defaults are OR-ed in after build, so vibration and the default notification sound are
        // added on top of the builder's settings.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.defaults |= Notification.DEFAULT_SOUND;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the reminder id as the notification id means a new firing of the same reminder
        // replaces its previous notification.
        notificationManager.notify(id, notification);
    }
}
