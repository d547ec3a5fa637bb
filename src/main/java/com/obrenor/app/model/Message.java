/*
 * Holds one message as stored locally or received from the server, with its read state and whether
 * it may raise a notification. Setters fill the fields, and showNotification() combines the
 * notification flag with the read state. The static helpers work through the getters.
 * messageDataChanged() compares a stored copy with a server copy to tell whether the stored one
 * needs updating. The two counting helpers tally unread and notifiable messages in a list.
 */
package com.obrenor.app.model;

import com.obrenor.app.Utils;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Message extends AbstractEntity implements Serializable {

    private static Logger logger = LoggerFactory.getLogger(Message.class);

    private String serverId, subject, content, eventId, filePath, goURL;
    private String summary;
    private boolean isRead;
    private long date;
    /**
     * Defaults to true, so a new message can notify until told otherwise; it is only read through
     * showNotification(), which also requires the message to be unread.
     */
    private boolean showNotification = true;

    public enum ActionType {
        MARK_AS_READ, DELETE
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean aRead) {
        isRead = aRead;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getGoURL() {
        return goURL;
    }

    public void setGoURL(String goURL) {
        this.goURL = goURL;
    }

    /**
     * True only when both conditions hold: with the flag true and the message unread it gives
     * true, while setIsRead(true) silences the message without touching the flag.
     */
    public boolean showNotification() {
        return !isRead() && showNotification;
    }

    /**
     * @param showNotification whether this message may be shown to the user in a notification;
     *                         it is only shown while the message is also unread.
     */
    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("message{");
        builder.append(getServerId()).append(",");
        builder.append(getDate()).append(",");
        builder.append(getSubject()).append(",");
        builder.append("read=").append(isRead()).append(",");
        // Logs the derived notification state, not the raw flag, so a read message always prints
        // showNotification=false here.
        builder.append("showNotification=").append(showNotification());

        builder.append("}");
        return builder.toString();
    }

    /**
     * Both arguments are dereferenced, so neither may be null. Each compared field is OR-ed into
     * the result; content and the notification flag are not compared, so a change only in those
     * reports no change.
     */
    public static boolean messageDataChanged(Message dbMessage, Message serverMessage) {
        logger.debug("messageDataChanged 1:" + dbMessage);
        logger.debug("messageDataChanged 2:" + serverMessage);

        boolean messageChanged = false;
        messageChanged = !Utils.stringsMatch(dbMessage.getServerId(), serverMessage.getServerId());
        messageChanged |= !Utils.stringsMatch(dbMessage.getSubject(), serverMessage.getSubject());
        messageChanged |= !Utils.stringsMatch(dbMessage.getSummary(), serverMessage.getSummary());
        messageChanged |= !Utils.stringsMatch(dbMessage.getFilePath(), serverMessage.getFilePath());
        messageChanged |= !Utils.stringsMatch(dbMessage.getGoURL(), serverMessage.getGoURL());
        messageChanged |= !Utils.stringsMatch(dbMessage.getEventId(), serverMessage.getEventId());
        // Read state and timestamp are compared directly: a stored read message against an unread
        // server copy yields true even when every string matches.
        messageChanged |= dbMessage.isRead() != serverMessage.isRead();
        messageChanged |= dbMessage.getDate() != serverMessage.getDate();
        return messageChanged;
    }

    /**
     * A null list counts as zero; otherwise each unread message adds one, so three messages with
     * one read give 2.
     */
    public static int getUnreadMessageCount(List<Message> messages) {
        int unreadCount = 0;
        if (messages != null) {
            for (Message message : messages) {
                if (!message.isRead()) {
                    unreadCount++;
                }
            }
        }
        return unreadCount;
    }

    /**
     * Uses the same rule as showNotification(), so for the same list the result never exceeds
     * getUnreadMessageCount; a null list gives zero.
     */
    public static int getMessageNotificationCount(List<Message> messages) {
        int messageNotificationCount = 0;
        if (messages != null) {
            for (Message message : messages) {
                if (message.showNotification()) {
                    messageNotificationCount++;
                }
            }
        }
        return messageNotificationCount;
    }
}
