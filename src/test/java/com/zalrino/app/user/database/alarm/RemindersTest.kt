/*
 * Robolectric tests of reminder alarms. Rows are written straight into the reminders table, a boot
 * broadcast to AlarmSetter schedules the alarms, and AlarmReceiver fires them. The receivers only
 * ask for AlarmService to start, so the tests run each queued start by hand after every broadcast.
 * Results are checked through the shadow alarm and notification managers and by reading the stored
 * time back from the table.
 */
package com.zalrino.app.user.database.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import com.zalrino.app.user.School
import com.zalrino.app.user.context
import com.zalrino.app.user.database.DbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    /**
     * One hour in milliseconds. Every reminder time in these tests is now plus or minus whole
     * hours.
     */
    private val hour = 3600_000L
    /**
     * Taken once per test instance, so all times in a test share one instant and can be compared
     * exactly.
     */
    private val now = System.currentTimeMillis()
    /**
     * Both are getters, so each use reads the shadow again and sees alarms set or notifications
     * posted since the last use.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() = School.reset()

    /** Writes a reminders row as the app's database holds it; returns its id. */
    private fun reminder(type: String, title: String, time: Long, frequency: Int = 0): Int =
        DbHelper(context).writableDatabase.insert("reminders", null, ContentValues().apply {
            // The frequency is stored as text. The default 0 gives a reminder that keeps its time
            // once fired, and 2 gives one that moves a day on, as the tests below check.
            put("type", type); put("title", title); put("content", "$title text"); put("frequency", frequency.toString()); put("time", time)
        }).toInt()

    private fun storedTime(id: Int) = DbHelper(context).readableDatabase
        .rawQuery("SELECT time FROM reminders WHERE _id = ?", arrayOf("$id")).use { it.moveToFirst(); it.getLong(0) }

    /** Runs every service start the receivers asked for. */
    private fun runServices() {
        while (true) {
            // Each call pops one queued start, so the loop ends once the queue is empty and no
            // start runs twice.
            val intent = shadowOf(context).nextStartedService ?: return
            // Creating a fresh service and sending it one start command mirrors how the system
            // delivers a start.
            Robolectric.buildService(AlarmService::class.java, intent).create().startCommand(0, 1)
        }
    }

    private fun boot() {
        AlarmSetter().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        runServices()
    }

    /** Fires the alarm set for [id] as the system would. */
    private fun fire(id: Int) {
        // single() fails the test if no alarm, or more than one alarm, carries this id.
        val alarm = alarms.single { shadowOf(it.operation).savedIntent.getIntExtra("id", 0) == id }
        AlarmReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        runServices()
    }

    @Test
    fun bootSetsAnAlarmForEachFutureAlertOnly() {
        val future = reminder("alert", "Bring project", now + 2 * hour)
        reminder("alert", "Old alert", now - hour)
        reminder("note", "A note", now + 3 * hour)
        boot()
        val alarm = alarms.single()
        // Only the future alert is scheduled; the past alert and the note get no alarm, otherwise
        // single() would fail.
        assertEquals(now + 2 * hour, alarm.triggerAtTime)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        val extras = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, extras.component!!.className)
        assertEquals(listOf(future, "Bring project", "Bring project text"),
            listOf(extras.getIntExtra("id", 0), extras.getStringExtra("title"), extras.getStringExtra("msg")))
    }

    @Test
    fun firedDailyReminderNotifiesAndMovesOneDayOn() {
        val id = reminder("alert", "Homework", now + hour, frequency = 2)
        boot()
        fire(id)
        val posted = notifications.getNotification(id)!!
        assertEquals("Homework text", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // Calendar adds one calendar day, so across a daylight-saving change the next time can
        // differ from now plus 24 hours.
        val next = Calendar.getInstance().apply { timeInMillis = now + hour; add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        assertEquals(next, storedTime(id))
        // The rescheduled alarm replaces the fired one, so exactly one alarm remains, set for the
        // next day.
        assertEquals(listOf(next), alarms.map { it.triggerAtTime })
    }

    @Test
    fun firedOneOffReminderNotifiesAndKeepsItsTime() {
        val id = reminder("alert", "Exam", now + hour)
        boot()
        fire(id)
        assertEquals("Exam", notifications.getNotification(id)!!.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString())
        assertEquals(now + hour, storedTime(id))
        // A one-off reminder starts no further service after it fires.
        assertNull(shadowOf(context).nextStartedService)
    }
}
