/*
 * Manages a SQLite database with one reminders table, where alerts and notes share the same
 * columns and are told apart by the type column. The query methods return open cursors that the
 * caller must close; isEmpty closes its own cursors through use. The table is created on first
 * open and is dropped and rebuilt whenever the version number rises, so stored rows are lost on an
 * upgrade. getNoti walks every row and writes it to the log.
 */
package com.zalrino.app.user.database

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Table and column names can be read anywhere but set only inside the class; the create
     * statement and every query are built from them.
     */
    companion object {
        internal var DATABASE_NAME = "StudentData"
        internal var DATABASE_VERSION = 1
        var DB_TABLE_NAME = "reminders"
            private set
        var DB_COLUMN_ID = "_id"
            private set
        var DB_COLUMN_TYPE = "type"
            private set
        var DB_COLUMN_TITLE = "title"
            private set
        var DB_COLUMN_CONTENT = "content"
            private set
        var DB_COLUMN_TIME = "time"
            private set
        var DB_COLUMN_FREQUENCY = "frequency"
            private set
    }

    /**
     * Built once per helper instance from the current names: _id auto-increments, type, title,
     * content and frequency are TEXT, and time is declared LONG.
     */
    internal var CREATE_TABLE_REMINDER = "CREATE TABLE " +
            DB_TABLE_NAME + "(" + DB_COLUMN_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + DB_COLUMN_TYPE +
            " TEXT, " + DB_COLUMN_TITLE + " TEXT, " + DB_COLUMN_CONTENT + " TEXT, " +
            DB_COLUMN_FREQUENCY + " TEXT, " + DB_COLUMN_TIME + " LONG)"


    /**
     * get all items
     */
    fun getAllItems(): Cursor {
        // Ordering by descending _id puts the most recently inserted row first, because
        // auto-increment ids only grow.
        val db: SQLiteDatabase = readableDatabase
        return db.rawQuery(
            "SELECT * FROM " + DB_TABLE_NAME + " ORDER BY " +
                    DB_COLUMN_ID + " DESC", null
        )
    }
    /**
     * get all alerts
     */
    fun getAllAlerts(): Cursor {
        val db: SQLiteDatabase = readableDatabase
        // The type value is bound as a query parameter, and with no ORDER BY the rows come back in
        // whatever order SQLite returns them.
        return db.rawQuery(
            "SELECT * FROM " + DB_TABLE_NAME + " WHERE " + DB_COLUMN_TYPE + " = ? ", arrayOf(
                "alert"
            )
        )
    }
    /**
     * get all notes
     */
    fun getAllNotes(): Cursor {
        val db: SQLiteDatabase = readableDatabase
        // Same query as getAllAlerts with type "note"; rows with any other type value appear only
        // in getAllItems.
        return db.rawQuery(
            "SELECT * FROM " + DB_TABLE_NAME + " WHERE " + DB_COLUMN_TYPE + " = ? ", arrayOf(
                "note"
            )
        )
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_REMINDER)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Dropping the table deletes every reminder, and onCreate then rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS $DB_TABLE_NAME")
        onCreate(db)
    }

    /**
     * check if database is empty or not
     */
    fun isEmpty(type: String): Boolean {
        // Only "All" and "Alerts" are matched exactly; any other string, such as "Notes" or
        // "notes", falls through to the notes check. use closes each cursor once its count has
        // been read.
        return if (type == "All") {
            getAllItems().use { it.count == 0 }
        } else {
            if (type == "Alerts")
                getAllAlerts().use { it.count == 0 }
            else
                getAllNotes().use { it.count == 0 }
        }
    }

    /**
     * get all notifications from
     * table and print it in logcat
     */
    fun getNoti(context: Context){
        // Opens a separate helper on the given context instead of using this one, and the finally
        // block closes it together with the cursor.
        val mDbHelper = DbHelper(context)
        var cursor:  Cursor? = null
        val db: SQLiteDatabase = mDbHelper.readableDatabase

        try {
            cursor = db.rawQuery(
                "SELECT * FROM $DB_TABLE_NAME",
                null
            )

            if (cursor.moveToFirst()){
                do {
                    @SuppressLint("Range") val message: String =
                        cursor.getString(cursor.getColumnIndex(DB_COLUMN_CONTENT))
                    @SuppressLint("Range") val title: String =
                        cursor.getString(cursor.getColumnIndex(DB_COLUMN_TITLE))
                    // time is read as text, so the stored number appears in decimal in the log
                    // line.
                    @SuppressLint("Range") val time: String =
                        cursor.getString(cursor.getColumnIndex(DB_COLUMN_TIME))
                    @SuppressLint("Range") val id =
                        cursor.getInt(cursor.getColumnIndex(DB_COLUMN_ID))


                    // Each row is logged at error level under the tag NotiData as
                    // id-time-title-message, for example "3-500-Exam-Room 4".
                    Log.e("NotiData", "$id-$time-$title-$message\n")

                } while (cursor.moveToNext())
            }
        }finally {
            cursor!!.close()
            mDbHelper.close()
        }

    }
}
