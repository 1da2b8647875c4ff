/*
 * Gson-friendly bean with only the default constructor and field accessors. date has a setter but
 * no getter, so it is saved but never read back through this class. newItem and removed default to
 * false, so an item built from JSON without them counts as neither new nor removed.
 */
package com.welsavel.truereligion.inbox;

/**
 * One inbox message, saved with Gson in the account settings. Removed items stay in the saved list
 * with the removed flag set; the script type and value say what opening the message does.
 */
public class InboxItem {

    /**
     * Identifies the message; it stays 0 until setMessageId is called.
     */
    private long messageId;
    private String title;
    private String description;
    /**
     * Kept as plain text, in whatever format the caller supplies.
     */
    private String date;
    private String value;
    private String type;
    private boolean newItem;
    private boolean removed;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The script value, e.g. a URL or a product id.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The script type, e.g. "url", "product" or "section".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
