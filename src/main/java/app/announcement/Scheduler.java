package app.announcement;

import android.content.Context;

import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Orders announcements by the next date on which they should be shown.
 *
 * How two announcements are compared:
 *    - If one of them has no next date (no begin date, shown before and not repeating,
 *      or next date not before the end date), forget that one.
 *    - A one-off announcement comes before a repeating one.
 *    - Otherwise the one with the earlier next display date comes first.
 */
public class Scheduler {

    public static String TAG = Scheduler.class.getSimpleName();

    /**
     * 12 hours, i.e. 43,200,000 ms.
     */
    public final static long refreshInterval = TimeUnit.HOURS.toMillis(12);

    public Context context;

    public Scheduler(Context applicationContext) {
        context = applicationContext;
    }


    /**
     * A raw Comparator: both elements must be Announcement or the cast throws. Announcements with
     * no next date sort last. Next dates are recomputed on every comparison, each one reading
     * shared preferences.
     */
    public class ScheduleComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            Announcement lhs = (Announcement)obj1;
            Announcement rhs = (Announcement)obj2;

            Date lhsNextDate = getNextDate(lhs);
            Date rhsNextDate = getNextDate(rhs);

            // Could not schedule either one of them, so let's pretend they're the same.
            if(lhsNextDate == null && rhsNextDate == null) {
                return 0;
            }

            if(lhsNextDate != null) {
                // First schedule lhs. If rhs can not be scheduled, lhs is first.
                if(rhsNextDate == null) {
                    return -1;
                }

                // One-off before repeating.
                if(lhs.schedule.isRepeating() == false && rhs.schedule.isRepeating() == true) {
                    return -1;
                }
                // Repeating after one-off.
                else if(rhs.schedule.isRepeating() == false && lhs.schedule.isRepeating() == true) {
                    return 1;
                }


                // One of them can be scheduled, and so can the other one. Lesser date first.
                return lhsNextDate.compareTo(rhsNextDate);
            }

            // Only rhs could be scheduled, so rhs is first.
            return 1;
        }
    }

    /**
     * Returns that next date that the announcement should be shown. If this date is
     * nil, it will be interpreted as 'remove the announcement from the schedule'.
     *
     * @param announcement The announcement to calculate.
     * @return The next date, or nil, if it should not be scheduled at all.
     */
    public final Date getNextDate(Announcement announcement) {
        Schedule schedule = announcement.schedule;

        // fromJson always supplies a schedule; only directly built announcements can reach this.
        if (schedule == null) {
            return null;
        }

        // Default: schedule the announcement from the begin date.
        Date nextDate = schedule.beginDate;

        // Announcements without begin dates should not be shown.
        if (nextDate == null) {
            return null;
        }

        Date endDate = schedule.endDate;

        // Check whether this has been displayed at least once before.
        if(announcement.getLastDisplayDate(context) != null) {
            if (schedule.isRepeating()) {
                // For example, 7 days is 604,800,000 ms added to the last display timestamp. The
                // result may already be in the past.
                long periodMillis = TimeUnit.DAYS.toMillis(schedule.repeatPeriodDays);

                long lastDisplayTimestamp = announcement.getLastDisplayDate(context).getTime();
                Date repeatedDate = new Date(lastDisplayTimestamp + periodMillis);
                nextDate = repeatedDate;
            } else {
                // Remove one-time events that have been displayed before.
                return null;
            }
        }

        // Skip announcements whose next date is not before the end date.

        if (endDate == null) {
            return nextDate;
        }

        // The end date is exclusive: a next date equal to it drops the announcement.
        if (nextDate.compareTo(endDate) >= 0) {
                return null;
        }
        return nextDate;
    }
}
