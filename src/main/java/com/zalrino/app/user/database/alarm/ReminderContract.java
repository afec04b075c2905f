package com.zalrino.app.user.database.alarm;

import android.net.Uri;

/**
 * Content URIs of the reminders provider: all rows, or only those of type "alert".
 */
public final class ReminderContract {

    /**
     * ReminderProvider registers its URI paths under this authority, so the two must change
     * together.
     */
    public static final String AUTHORITY = "com.zalrino.app.user.reminders";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private ReminderContract() {
    }

    public static final class All {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "reminders");
    }

    public static final class Alerts {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "alerts");
    }
}
