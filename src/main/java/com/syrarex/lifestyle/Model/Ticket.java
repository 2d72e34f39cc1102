/*
 * Holds one ticket with no constructor or setters, so Gson fills it by field name, and a field
 * missing from the JSON keeps the Java default of 0 or null.
 */
package com.syrarex.lifestyle.Model;

/**
 * One support ticket of the list, filled by Gson from the server. status 1 is open (other
 * values closed); unread 1 marks an answer not yet read; subjectId indexes the subject list from 1.
 */
public class Ticket {
    int ticketId;
    String title, createDate;
    /**
     * subjectId counts from 1, so a zero-based subject list is indexed with subjectId - 1.
     */
    int status, unread, subjectId;

    public int getTicketId() {
        return ticketId;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getStatus() {
        return status;
    }

    public int getUnread() {
        return unread;
    }

    public int getSubjectId() {
        return subjectId;
    }
}
