/*
 * Runs the local calendar helpers in one ordered test against HostCalendarProvider, registered
 * under the com.android.calendar authority. Adding an app event creates the app's calendar
 * account. A weekly event inserted straight into the provider fires the registered
 * CalendarObserver. Reading the system calendar merges both events with a stored schedule list,
 * and then update, single delete and delete-all shrink the result. Each step relies on the
 * provider state left by the step before, so the steps cannot be reordered.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import com.zalmevel.teams.app.cooperation.custom.CalendarObserver;
import com.zalmevel.teams.host.HostCalendarProvider;
import com.zalmevel.teams.schedule.domain.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalCalendarUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceEventsBecomeSystemSchedulesAndChangesAreWatched() {
        // Must come before any helper call, since every later insert and query goes through this
        // provider.
        Robolectric.setupContentProvider(HostCalendarProvider.class, "com.android.calendar");
        final AtomicInteger changes = new AtomicInteger();
        // The observer reports changes through this handler's messages, which are counted here.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                changes.incrementAndGet();
            }
        };
        app.getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true,
                new CalendarObserver(app, handler));

        // The first event makes the app's own calendar account.
        Schedule trip = new Schedule();
        trip.setName("出差");
        trip.setAllDay(true);
        trip.setStartTime(1_800_000_000_000L);
        long tripEvent = LocalCalendarUtil.addCalendarEvent(app, trip);
        assertTrue(tripEvent > 0);
        // A second call to checkCalendarAccount or checkAndAddCalendarAccount must return the
        // existing account id rather than create another account.
        assertEquals(LocalCalendarUtil.checkCalendarAccount(app), LocalCalendarUtil.checkAndAddCalendarAccount(app));

        // An event of the device's own calendar, weekly.
        ContentValues weekly = new ContentValues();
        weekly.put(CalendarContract.Events.CALENDAR_ID, LocalCalendarUtil.checkCalendarAccount(app));
        weekly.put(CalendarContract.Events.TITLE, "周会");
        weekly.put(CalendarContract.Events.DTSTART, 1_800_000_000_000L);
        weekly.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=MO");
        // A recurring event carries an RRULE and a DURATION of 3600 seconds instead of an end
        // time.
        weekly.put(CalendarContract.Events.DURATION, "P3600S");
        app.getContentResolver().insert(Uri.parse(LocalCalendarUtil.CALENDER_EVENT_URL), weekly);
        // Observer callbacks arrive through the main looper, so it is idled before the counter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes.get() > 0);

        // A stored schedule that mirrors the trip keeps its own id.
        Schedule mirror = new Schedule();
        mirror.setId(77L);
        mirror.setEventId(tripEvent);
        // Only the trip has a matching stored schedule; the weekly event comes back as a further
        // entry, so there are two results in all.
        List<Schedule> shown = LocalCalendarUtil.getSystemCalendar(app, new ArrayList<>(Collections.singletonList(mirror)));
        assertEquals(2, shown.size());
        // Result order is not asserted, so the trip is found by its event id and the other entry
        // is taken as the weekly meeting.
        Schedule a = shown.get(0).getEventId() == tripEvent ? shown.get(0) : shown.get(1);
        Schedule b = a == shown.get(0) ? shown.get(1) : shown.get(0);
        assertEquals(77L, a.getId());
        assertEquals("出差", a.getName());
        assertTrue(a.isAllDay() && a.isSystemSchedule());
        assertEquals("schedule账户", a.getDisplay_name());
        // The all-day trip was given no end time, and it reads back with an end equal to its start
        // of 1_800_000_000_000.
        assertEquals(1_800_000_000_000L, a.getEndTime());
        assertEquals("周会", b.getName());
        assertFalse(b.isAllDay());
        // The weekly RRULE reads back as a repeat parameter for which isEveryTime is true.
        assertTrue(b.getRepeatParam().isEveryTime());

        // Updating needs the provider's event id on the schedule; the new name is read back below.
        trip.setEventId(tripEvent);
        trip.setName("出差改期");
        LocalCalendarUtil.updateCalendarEvent(app, trip);
        LocalCalendarUtil.deleteCalendarEvent(app, b.getEventId());
        // A null stored list is accepted and yields only the provider's events.
        shown = LocalCalendarUtil.getSystemCalendar(app, null);
        assertEquals(1, shown.size());
        assertEquals("出差改期", shown.get(0).getName());
        // Removes the remaining trip event, leaving no events to return.
        LocalCalendarUtil.deleteAllCalendarEvent(app);
        assertTrue(LocalCalendarUtil.getSystemCalendar(app, null).isEmpty());
    }
}
