/*
 * Sets a wake-up alarm for one stored reminder. On a "CREATE" start it reads the reminder's row by
 * id through the reminders provider and copies the id, title and content into a broadcast intent
 * for AlarmReceiver. It then hands that intent to AlarmManager for the time stored in the row.
 * Every command ends with the service stopping itself, whatever the action.
 */
package com.zalrino.app.user.database.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.zalrino.app.user.database.DbHelper;

/**
 * Handles "CREATE" with an "id" extra: sets an alarm at the reminder's stored time that broadcasts
 * its title and content to AlarmReceiver.
 */
public class AlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action sets nothing; the service only stops.
        if ("CREATE".equals(intent.getAction())) {
            // A missing "id" extra reads as 0, so the query asks for reminders/0.
            int id = intent.getIntExtra("id", 0);
            Cursor cursor = getContentResolver().query(
                    ContentUris.withAppendedId(ReminderContract.All.CONTENT_URI, id), null, null, null, null);
            // When no row has this id, no alarm is set, but the cursor is still closed below.
            if (cursor.moveToFirst()) {
                long time = cursor.getLong(cursor.getColumnIndexOrThrow(DbHelper.Companion.getDB_COLUMN_TIME()));
                Intent alarm = new Intent(this, AlarmReceiver.class)
                        .putExtra("id", id)
                        .putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow(DbHelper.Companion.getDB_COLUMN_TITLE())))
                        .putExtra("msg", cursor.getString(cursor.getColumnIndexOrThrow(DbHelper.Companion.getDB_COLUMN_CONTENT())));
                // One PendingIntent per reminder id, so re-arming replaces that reminder's alarm.
                PendingIntent pending = PendingIntent.getBroadcast(this, id, alarm,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP takes the stored time as wall-clock milliseconds and wakes the device
                // when it fires.
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
            }
            cursor.close();
        }
        // stopSelf(startId) stops the service only if this is the latest start, so a later CREATE
        // still being handled is not cut off.
        stopSelf(startId);
        // START_NOT_STICKY: if the process is killed, the service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
