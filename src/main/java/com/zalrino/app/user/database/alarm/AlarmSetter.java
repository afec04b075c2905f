/*
 * Rearms future alerts from the database when its broadcast arrives. It reads every item row, and
 * for each row of type "alert" whose time is later than now, it starts AlarmService with action
 * CREATE and that row's id.
 */
package com.zalrino.app.user.database.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zalrino.app.user.database.DbHelper;

import java.util.Calendar;

public class AlarmSetter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DbHelper dbHelper = new DbHelper(context);
        Cursor cursor = dbHelper.getAllItems();
        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex(DbHelper.Companion.getDB_COLUMN_TYPE()));
                long time = cursor.getLong(cursor.getColumnIndex(DbHelper.Companion.getDB_COLUMN_TIME()));
                // The current time is read again for each row, so a row whose time is at or before
                // that moment is skipped.
                Calendar alarmCal = Calendar.getInstance();
                if (type.equals("alert") && time >
                        alarmCal.getTimeInMillis()) {
                    Intent alarm = new Intent(context, AlarmService.class);
                    alarm.setAction("CREATE");
                    // The service is given only the row id, not the time or text.
                    alarm.putExtra("id", cursor.getInt(cursor.getColumnIndex(DbHelper.Companion.getDB_COLUMN_ID())));
                    context.startService(alarm);
                }
            }
        } finally {
            // Closed in finally so the cursor and helper are released even if a row read throws.
            cursor.close();
            dbHelper.close();
        }
    }
}
