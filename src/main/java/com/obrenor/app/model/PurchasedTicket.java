/*
 * Holds the details of one purchased ticket: its seat location, order number, barcode link, owning
 * user and the event identifiers it belongs to. The getters and setters do no checking, and
 * toString() lists every field together with the inherited id for logging.
 */
package com.obrenor.app.model;

import java.io.Serializable;

public class PurchasedTicket extends AbstractEntity implements Serializable {
    /**
     * All fields are strings and start as null, so a ticket without seat or barcode data prints
     * null in toString().
     */
    private String section, row, orderNumber, barcodeURL, eventTapId, eventRowId, username, seat;

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getBarcodeURL() {
        return barcodeURL;
    }

    public void setBarcodeURL(String barcodeURL) {
        this.barcodeURL = barcodeURL;
    }

    public String getEventTapId() {
        return eventTapId;
    }

    public void setEventTapId(String eventTapId) {
        this.eventTapId = eventTapId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEventRowId() {
        return eventRowId;
    }

    public void setEventRowId(String eventRowId) {
        this.eventRowId = eventRowId;
    }

    @Override
    public String toString() {
        // Builds one bracketed line of name=value pairs; StringBuilder.append writes null fields
        // as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append("id=").append(getId());
        builder.append(", eventRowId=").append(getEventRowId());
        builder.append(", eventTapId=").append(getEventTapId());
        builder.append(", orderNumber=").append(getOrderNumber());
        builder.append(", username=").append(getUsername());
        builder.append(", section=").append(getSection());
        builder.append(", row=").append(getRow());
        builder.append(", seat=").append(getSeat());
        builder.append(", barcodeURL=").append(getBarcodeURL());
        builder.append(">");
        return builder.toString();
    }
}
