/*
 * Holds when an announcement may show: a begin date, an optional end date and a repeat period in
 * days, where zero or less means a one-off that Scheduler.getNextDate drops after its first
 * display.
 */
package app.announcement;

import java.util.Date;

public class Schedule {
    public int repeatPeriodDays = 0;
    public Date beginDate = null;
    public Date endDate = null;

    public Schedule(int repeatPeriodDays, Date beginDate, Date endDate) {
        this.repeatPeriodDays = repeatPeriodDays;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public Schedule() { }

    public boolean isRepeating() {
        return repeatPeriodDays > 0 ? true : false;
    }
}
