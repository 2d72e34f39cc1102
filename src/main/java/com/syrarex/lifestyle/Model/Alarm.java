/*
 * Holds one scheduled alarm: the reminder it belongs to, its hour, minute and day, a repeat value,
 * start and end hours and minutes, its own id and the trigger time. AppController creates two of
 * these for the defaults, appends getAlarmId to the reminder URI and passes getTime to
 * AlarmManager as epoch milliseconds. No field is checked.
 */
package com.syrarex.lifestyle.Model;

public class Alarm {

    int reminderId;
    int dayId, hour, minute;
    /**
     * These two are long, unlike the other ids: alarmId becomes the last segment of the reminder
     * URI, and time is the trigger moment in milliseconds since the epoch.
     */
    long alarmId, time;
    int type, repeat, hourStart, minStart, hourEnd, minEnd;

    /**
     * Argument order differs from field order: type comes second and alarmId and time come last,
     * as in the AppController call new Alarm(1, 1, 10, 5, 0, 0, 0, 0, 0, 0, 11, time).
     */
    public Alarm(int reminderId, int type, int hour, int minute, int dayId, int repeat, int hourStart,
                 int minStart, int hourEnd, int minEnd, long alarmId, long time) {

        this.reminderId = reminderId;
        this.type = type;
        this.hour = hour;
        this.minute = minute;
        this.dayId = dayId;
        this.repeat = repeat;
        this.hourStart = hourStart;
        this.minStart = minStart;
        this.hourEnd = hourEnd;
        this.minEnd = minEnd;
        this.alarmId = alarmId;
        this.time = time;
    }

    public long getAlarmId() {

        return alarmId;
    }

    public int getDayId() {

        return dayId;
    }

    public int getHour() {

        return hour;
    }

    public int getHourEnd() {

        return hourEnd;
    }

    public int getHourStart() {

        return hourStart;
    }

    public int getMinEnd() {

        return minEnd;
    }

    public int getMinStart() {

        return minStart;
    }

    public int getMinute() {

        return minute;
    }

    public int getReminderId() {

        return reminderId;
    }

    public int getRepeat() {

        return repeat;
    }

    public long getTime() {

        return time;
    }

    public int getType() {

        return type;
    }

    public void setAlarmId(long alarmId) {

        this.alarmId = alarmId;
    }

    public void setDayId(int dayId) {

        this.dayId = dayId;
    }

    public void setHour(int hour) {

        this.hour = hour;
    }

    public void setHourEnd(int hourEnd) {

        this.hourEnd = hourEnd;
    }

    public void setHourStart(int hourStart) {

        this.hourStart = hourStart;
    }

    public void setMinEnd(int minEnd) {

        this.minEnd = minEnd;
    }

    public void setMinStart(int minStart) {

        this.minStart = minStart;
    }

    public void setMinute(int minute) {

        this.minute = minute;
    }

    public void setReminderId(int reminderId) {

        this.reminderId = reminderId;
    }

    public void setRepeat(int repeat) {

        this.repeat = repeat;
    }

    public void setTime(long time) {

        this.time = time;
    }

    public void setType(int type) {

        this.type = type;
    }
}
