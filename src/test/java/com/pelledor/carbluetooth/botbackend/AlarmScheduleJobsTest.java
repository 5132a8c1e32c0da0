/*
 * Speaks timer, alarm and calendar sentences to the running app and inspects the single intent
 * each reply fires. The private `say` records the size of `player.sent`, speaks, checks the prefix
 * of the newest row, and requires exactly one new intent, which it returns. Extras are read with
 * defaults of 0 or -1, so a missing extra fails the equality instead of matching by chance.
 */
package com.pelledor.carbluetooth.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

import com.pelledor.carbluetooth.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Alarm and calendar jobs: a sentence, the bot's reply, the clock or calendar intent the app fires. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleJobsTest extends AppTest {

    /** Says it; returns the one intent the app fired, after checking the reply row starts with reply. */
    private Intent say(String sentence, String reply) throws Exception {
        // The count is taken before speaking, so the new intent is the one at index `before`. For
        // example, 4 earlier intents put the new one at index 4.
        int before = player.sent.size();
        player.say(sentence);
        assertTrue(lastRow().getMessage().startsWith(reply));
        // Exactly one new intent is allowed, so a reply that fires none or two fails here.
        assertEquals(before + 1, player.sent.size());
        return player.sent.get(before);
    }

    @Test
    public void timerCountsDownTheSpokenLength() throws Exception {
        Intent timer = say("倒计时五分钟", "好的，为您倒计时5分钟");
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.getAction());
        // Five spoken minutes become a length in seconds: 5 × 60 = 300.
        assertEquals(300, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, 0));
    }

    @Test
    public void alarmIsSetAtTheTimeOnTheRepeatDays() throws Exception {
        Intent alarm = say("每天早上七点叫我", "好的，已为您设置每天7点的闹钟");
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(0, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // "Every day" is expected as all seven days, 1 to 7, which is the numbering of
        // `java.util.Calendar` from SUNDAY = 1 to SATURDAY = 7.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), alarm.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));

        // "Half past eight" is expected as hour 8 and minute 30, and Monday alone as day 2, which
        // is `Calendar.MONDAY`.
        alarm = say("每周一早上八点半叫我", "好的，已为您设置每周一8点30分的闹钟");
        assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals(Arrays.asList(2), alarm.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));
    }

    @Test
    public void alarmIsDismissedByItsTimeAndAlarmsAreShown() throws Exception {
        Intent dismiss = say("取消七点的闹钟", "好的，为您取消7点的闹钟");
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, dismiss.getAction());
        // The alarm to dismiss is searched by time, so the hour extra alone picks it.
        assertEquals(AlarmClock.ALARM_SEARCH_MODE_TIME, dismiss.getStringExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE));
        assertEquals(7, dismiss.getIntExtra(AlarmClock.EXTRA_HOUR, -1));

        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, say("查看闹钟", "为您打开闹钟列表").getAction());
    }

    @Test
    public void meetingIsAddedToTheCalendarAtItsTime() throws Exception {
        Intent insert = say("明天下午三点开会", "好的，已为您添加日程开会");
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("开会", insert.getStringExtra(CalendarContract.Events.TITLE));
        long begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // The event is set for tomorrow, so its start must lie after the current time.
        assertTrue(begin > System.currentTimeMillis());
        // The end is expected exactly one hour after the start: 3600 × 1000 ms.
        assertEquals(begin + 3600 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void calendarOpensAtTheDayToShowOrCancelItsEvents() throws Exception {
        // Asking what is on tomorrow opens the calendar at a time URI rather than inserting
        // anything.
        Intent show = say("明天有什么安排", "为您打开");
        assertEquals(Intent.ACTION_VIEW, show.getAction());
        assertTrue(show.getDataString().startsWith("content://com.android.calendar/time/"));

        // the calendar holds no event that day: it opens at the day's start for the user to cancel one
        shadowOf(player.app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Intent cancel = say("取消明天的会议", "为您查找");
        // Equal data strings show that the cancel request opens the calendar at the same instant
        // as the show request.
        assertEquals(show.getDataString(), cancel.getDataString());
    }
}
