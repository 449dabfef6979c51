/*
 * Date and time helpers built on Calendar and SimpleDateFormat, plus a clock aligned with the
 * server. syncServerTime stores a parsed server time together with SystemClock.elapsedRealtime,
 * and currentServerTimeMillis extrapolates from that pair, using the device clock until a sync has
 * succeeded. countdownText, daysUntil, formatTimestamp and daysUntilText read the server-aligned
 * clock, while the other helpers read the device clock. Every SimpleDateFormat is created inside
 * the call that uses it, so no formatter is shared between calls or threads.
 */
package cn.talrolor.lib.util.date;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.text2.ViewUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String CHINESE_MONTH_DAY_PATTERN = "MM月dd日";
    public static final String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";

    //用于维护服务端时间
    private static long serverTimeMillis;
    /**
     * Holds the elapsedRealtime reading taken at the moment of the last successful sync. Zero,
     * like a zero serverTimeMillis, means no sync has happened yet.
     */
    private static long serverTimeBaseRealtime;

    //累计消耗时间
    public static String elapsedMillisText(long startMillis) {
        // Renders the wall-clock difference, for example "250ms".
        return String.format("%sms", System.currentTimeMillis() - startMillis);
    }

    public static String elapsedSecondsText(long startMillis) {
        // Integer division truncates, so 1999 ms shows as "1s".
        return String.format("%ss", (System.currentTimeMillis() - startMillis) / 1000);
    }

    public static String weekdayName(long timeMillis) {
        String value = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeMillis));
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            value = value + "星期日";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            value = value + "星期一";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            value = value + "星期二";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            value = value + "星期三";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            value = value + "星期四";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            value = value + "星期五";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            value = value + "星期六";
        }

        return value;
    }

    // 获取星期索引（0-6）
    public static int weekdayIndex(long timeMillis) {
        Calendar cal = Calendar.getInstance();

        // Values below 10^12 are taken as seconds and scaled to milliseconds, so both second-based
        // and millisecond-based timestamps work.
        if (timeMillis < 1000000000000L) {
            cal.setTimeInMillis(timeMillis * 1000);
        } else {
            cal.setTimeInMillis(timeMillis);
        }
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6. For example, Monday (2)
        // becomes 0, Saturday (7) becomes 5, and Sunday becomes 6.
        return dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2;
    }

    //两个时间戳是否是同一天
    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        // Compares year, month and day of month in the default time zone, so two instants that are
        // minutes apart but on either side of local midnight count as different days.
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(timeMillis1);
        int year1 = date1.get(Calendar.YEAR);
        int month1 = date1.get(Calendar.MONTH);
        int day1 = date1.get(Calendar.DAY_OF_MONTH);

        Calendar date2 = Calendar.getInstance();
        date2.setTimeInMillis(timeMillis2);
        int year2 = date2.get(Calendar.YEAR);
        int month2 = date2.get(Calendar.MONTH);
        int day2 = date2.get(Calendar.DAY_OF_MONTH);

        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    public static String formatDate(long timeMillis) {
        return formatMillis(timeMillis, DATE_PATTERN);
    }

    public static String formatMonthDay(long timeMillis) {
        return formatMillis(timeMillis, CHINESE_MONTH_DAY_PATTERN);
    }

    public static String formatMillis(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timeMillis));
    }

    public static String formatDateWith(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    //根据服务端返回的时间对齐本地时间
    public static void syncServerTime(String serverTime) {
        // A null or empty input leaves any previous sync in place.
        if (ViewUtils.isEmpty(serverTime)) {
            return;
        }

        // Expects an HTTP-style date such as a Date response header. On a parse failure the
        // exception is printed and the old values remain.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // GMT+8 applies to this parser only; the process-wide default zone stays as it is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            Date date = sdf.parse(serverTime);
            serverTimeMillis = date.getTime();
            // The base is taken with elapsedRealtime, which keeps counting through sleep and is
            // unaffected by changes to the device clock.
            serverTimeBaseRealtime = SystemClock.elapsedRealtime();
            Logger.logDebug("更新服务端时间，serverTime:" + serverTimeMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //或者获取真正的时间(有些敏感信息可能不能通过本地机器的时间获取）
    public static long currentServerTimeMillis() {
        // Until syncServerTime has succeeded, this falls back to the device clock.
        if (serverTimeMillis == 0 || serverTimeBaseRealtime == 0) {
            return System.currentTimeMillis();
        }
        long elapsedMillis = SystemClock.elapsedRealtime() - serverTimeBaseRealtime;
        return serverTimeMillis + elapsedMillis;
    }

    @Nullable
    public static String countdownText(long endTimeMillis) {
        // Returns null when the end has passed. Otherwise it counts days and hours, each rounded
        // up.
        Date end = new Date(endTimeMillis);
        Date now = new Date(currentServerTimeMillis());
        if (end.before(now)) return null;

        long remainingMillis = end.getTime() - now.getTime();
        // The part below a full day drives the hour count, and any leftover makes the day count
        // round up.
        long dayRemainderMillis = remainingMillis % (1000 * 60 * 60 * 24);
        long remainingDays;
        if (dayRemainderMillis == 0) {
            remainingDays = remainingMillis / (1000 * 60 * 60 * 24);
        } else {
            remainingDays = remainingMillis / (1000 * 60 * 60 * 24) + 1;
        }

        long remainingHours;

        if (dayRemainderMillis % (1000 * 60 * 60) == 0) {
            remainingHours = dayRemainderMillis / (1000 * 60 * 60);
        } else {
            remainingHours = dayRemainderMillis / (1000 * 60 * 60) + 1;
        }

        // For 1 day 3.5 hours left, days = 2, giving "最后2天". For 5.5 hours, days = 1 and hours =
        // 6, giving "最后6小时". For exactly 24 hours, or for end equal to now, the remainder is 0, so
        // hours = 0 and the result is null.
        if (remainingDays > 1) {
            return String.format("最后%s天", remainingDays);
        } else if (remainingHours != 0) {
            return String.format("最后%s小时", remainingHours);
        }

        return null;
    }

    public static int daysUntil(long endTimeMillis) throws ParseException {
        long now = currentServerTimeMillis();
        Date end;

        end = new Date(endTimeMillis);
        // Rounds up the fractional day count, so 36 hours left gives 2, and a past end gives zero
        // or a negative number.
        return (int) Math.ceil(((float) (end.getTime() - now) / 1000 / 86400));
    }

    //截取到日，忽略时分秒
    public static Date truncateToDay(long timeMillis) {
        // Formatting to yyyy-MM-dd and parsing back gives local midnight of that day. Returns null
        // if the parse fails.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        Date date = null;
        try {
            date = format.parse(formatMillis(timeMillis, DATE_PATTERN));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static Calendar parseCalendar(String dateText) {
        // If dateText doesn't parse, the calendar keeps the current time rather than signalling an
        // error.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        try {
            calendar.setTime(format.parse(dateText));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    public static String friendlyTimeAgo(Date time) {
        long seconds = (new Date().getTime() - time.getTime()) / 1000;
        String ftime;
        // 2592000 s is 30 days. Older times show a full locale date. Otherwise the largest whole
        // unit is shown, so 7200 s gives "2小时前" and exactly 3600 s gives "60分钟前". Anything up to
        // 60 s, including future times, shows "1分钟前".
        if (seconds > 2592000) {
            ftime = DateFormat.getDateInstance(DateFormat.FULL).format(time.getTime());
        } else if (seconds > 86400) {
            ftime = (int) (seconds / 86400) + "天前";
        } else if (seconds > 3600) {
            ftime = (int) (seconds / 3600) + "小时前";
        } else if (seconds > 60) {
            ftime = (int) (seconds / 60) + "分钟前";
        } else {
            ftime = "1分钟前";
        }
        return ftime;
    }

    // 格式化展示时间
    public static String formatDuration(long duration) {

        StringBuilder mFormatBuilder = new StringBuilder();// 格式化显示

        mFormatBuilder.setLength(0);

        // 小时
        long temp = duration / 3600;
        // The duration is in seconds and the hours field is not capped, so 3725 gives "01:02:05"
        // and 360000 gives "100:00:00".
        if (temp < 10) {
            mFormatBuilder.append("0");
        }
        mFormatBuilder.append(temp);
        mFormatBuilder.append(":");

        // 分钟
        temp = (duration % 3600) / 60;
        if (temp < 10) {
            mFormatBuilder.append("0");
        }
        mFormatBuilder.append(temp);
        mFormatBuilder.append(":");

        // 秒
        temp = (duration % 3600) % 60;
        if (temp < 10) {
            mFormatBuilder.append("0");
        }
        mFormatBuilder.append(temp);

        String format = mFormatBuilder.toString();
        mFormatBuilder.setLength(0);
        return format;
    }

    public static Date addYears(Date date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add pins an invalid day to the month's end, so Feb 29 plus one year becomes Feb
        // 28.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String getTodayString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    //获取昨天的时间：yyyy-MM-dd
    public static String getYesterdayString() {
        Calendar cal = Calendar.getInstance();
        // Uses the device clock and default zone, not the server-aligned clock.
        cal.add(Calendar.DATE, -1);
        Date yesterDay = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(yesterDay);
    }


    public static String relativeDayTime(long sTimeStamp) {
        // sTimeStamp is in seconds. Zero means no value and returns an empty string.
        if (sTimeStamp == 0) {
            return "";
        }
        Calendar oCalendar = Calendar.getInstance();
        oCalendar.setTimeInMillis(sTimeStamp * 1000);
        Date oDate = oCalendar.getTime();

        Calendar nowCalendar = Calendar.getInstance();
        // The later sets replace these, so nowCalendar ends at 00:00:00.000 today.
        nowCalendar.set(Calendar.HOUR_OF_DAY, 23);
        nowCalendar.set(Calendar.MINUTE, 59);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);

        // After today's midnight the time of day is shown. After yesterday's midnight "昨天" is
        // shown, otherwise the full date. A timestamp exactly at today's midnight is not after it,
        // so it shows "昨天".
        if (nowCalendar.before(oCalendar)) {
            return new SimpleDateFormat("HH:mm").format(oDate);
        } else {
            nowCalendar.add(Calendar.DAY_OF_MONTH, -1);
            if (nowCalendar.before(oCalendar)) {
                return "昨天";
            } else {
                return new SimpleDateFormat("yyyy-MM-dd").format(oDate);
            }
        }
    }

    /**
     * 格式化时间显示
     *
     * @param timestamp
     * @return 05:20 / 昨天 / 2017-08-08
     */
    public static String formatTimestamp(String timestamp) {
        String formatDate;

        try {
            // "Today" comes from the server-aligned clock, while yesterday comes from the device
            // clock via getYesterdayString.
            String curDate = formatDate(DateUtils.currentServerTimeMillis());
            Log.d("获取时间戳", curDate + "::");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parse = format.parse(timestamp);

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            String paramDate = format2.format(parse);
            if (paramDate.equals(curDate)) {
                format2 = new SimpleDateFormat("HH:mm");
                formatDate = format2.format(parse);
            } else {
                String yesterDay = DateUtils.getYesterdayString();

                if (paramDate.equals(yesterDay)) {
                    formatDate = "昨天";
                } else {
                    formatDate = paramDate;
                }
            }
        } catch (Exception e) {
            // Any failure, such as input not matching yyyy-MM-dd HH:mm:ss, returns the input
            // unchanged.
            formatDate = timestamp;
            e.printStackTrace();
        }
        return formatDate;
    }

    /**
     * 距离今天还剩多少天
     */
    public static String daysUntilText(String endDateStr) {
        // Null or empty input returns "". A parse failure returns "今天".
        String remainingDays = "";

        if (endDateStr == null || ViewUtils.isEmpty((CharSequence) endDateStr)) {
            return remainingDays;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // The parsed date is local midnight of that day, so once that midnight has passed, a
            // date equal to today already counts as past and returns null.
            Date endDate = formatter.parse(endDateStr);

            Date end = new Date(endDate.getTime());
            Date now = new Date(currentServerTimeMillis());

            if (end.before(now)) {
                return null;
            }

            long remainingMillis = end.getTime() - now.getTime();
            long remainDay;
            // Days are rounded up: 30 hours left gives 2 and "2天", while 10 hours gives 1 and
            // "今天".
            if (remainingMillis % (1000 * 60 * 60 * 24) == 0) {
                remainDay = remainingMillis / (1000 * 60 * 60 * 24);
            } else {
                remainDay = remainingMillis / (1000 * 60 * 60 * 24) + 1;
            }

            if (remainDay > 1) {
                remainingDays = String.format("%s天", remainDay);
            } else {
                remainingDays = "今天";
            }

            return remainingDays;

        } catch (ParseException e) {
            e.printStackTrace();
            return "今天";
        }

    }
}
