/*
 * Holds one reminder entry in a mutable holder: an int id, a name, a description and an active
 * flag. All values are stored and returned without checks.
 */
package com.syrarex.lifestyle.Model;

public class ReminderItem {
    int reminderId;
    String reminderName, reminderDesc;
    /**
     * This flag is read through isReminderActive rather than a get method, following the JavaBeans
     * naming for booleans. Tools that map properties by reflection expect that name.
     */
    boolean reminderActive;

    public ReminderItem(int reminderId, String reminderName, String reminderDesc, boolean reminderActive) {
        this.reminderId = reminderId;
        this.reminderName = reminderName;
        this.reminderDesc = reminderDesc;
        this.reminderActive = reminderActive;
    }

    public String getReminderDesc() {
        return reminderDesc;
    }

    public int getReminderId() {
        return reminderId;
    }

    public String getReminderName() {
        return reminderName;
    }

    public boolean isReminderActive() {
        return reminderActive;
    }

    public void setReminderActive(boolean reminderActive) {
        this.reminderActive = reminderActive;
    }

    public void setReminderDesc(String reminderDesc) {
        this.reminderDesc = reminderDesc;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public void setReminderName(String reminderName) {
        this.reminderName = reminderName;
    }
}
