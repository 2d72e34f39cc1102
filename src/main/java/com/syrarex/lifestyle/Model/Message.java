/*
 * Holds one ticket message; all four fields are Strings, so direction is compared with "1" as text
 * and createDate is kept unparsed.
 */
package com.syrarex.lifestyle.Model;

/**
 * One message of a support ticket, filled by Gson from the server. direction "1" is the
 * user's own message.
 */
public class Message {
    String messageId, body, direction, createDate;

    public Message(String messageId, String body, String direction, String createDate) {
        this.messageId = messageId;
        this.body = body;
        this.direction = direction;
        this.createDate = createDate;
    }

    public String getBody() {
        return body;
    }

    public String getDirection() {
        return direction;
    }

    public String getCreateDate() {
        return createDate;
    }
}
