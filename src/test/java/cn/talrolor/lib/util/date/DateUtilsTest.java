/*
 * Checks the date helpers in DateUtils. A full timestamp for today renders as its HH:mm clock
 * time, one for the day before renders as 昨天, and older ones render as their date. Text that is
 * not a date comes back unchanged, and day counts read N天 or 今天, or null for a past date. Syncing
 * server time with unparseable input leaves the JVM default time zone untouched.
 */
package cn.talrolor.lib.util.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * One day in milliseconds (86,400,000), used to shift the current instant by whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void messageTimeShowsClockTodayYesterdayOrDate() {
        // Read once, so the input timestamp and the expected clock text both come from the same
        // instant.
        long now = System.currentTimeMillis();
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), DateUtils.formatTimestamp(full.format(new Date(now))));
        assertEquals("昨天", DateUtils.formatTimestamp(full.format(new Date(now - DAY))));
        assertEquals("2017-08-08", DateUtils.formatTimestamp("2017-08-08 10:00:00"));
        assertEquals("not a time", DateUtils.formatTimestamp("not a time"));
    }

    @Test
    public void daysLeftRoundUpAndEndWithToday() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // The yyyy-MM-dd pattern drops the time of day, so the helper sees only a calendar date.
        assertEquals("3天", DateUtils.daysUntilText(day.format(new Date(now + 3 * DAY))));
        assertEquals("今天", DateUtils.daysUntilText(day.format(new Date(now + DAY))));
        // A past date gives null, empty input comes back empty, and unparseable text counts as 今天.
        assertNull(DateUtils.daysUntilText("2000-01-01"));
        assertEquals("", DateUtils.daysUntilText(""));
        assertEquals("今天", DateUtils.daysUntilText("someday"));
    }

    @Test
    public void serverTimeSyncLeavesTheDefaultZone() {
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            DateUtils.syncServerTime("not a date");
            assertEquals("Europe/Berlin", TimeZone.getDefault().getID());
        } finally {
            // The default zone is process-wide, so it is restored in finally even when the
            // assertion fails.
            TimeZone.setDefault(before);
        }
    }
}
