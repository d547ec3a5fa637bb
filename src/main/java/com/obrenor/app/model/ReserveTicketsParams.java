/*
 * Collects the inputs for a ticket reservation request: an event ID, the chosen area IDs and a
 * list of ticket selections, each with a quantity and an optional price and promo. Callers add
 * areas and selections one at a time, then toMap() packs them under ParameterKey entries for the
 * request layer.
 */
package com.obrenor.app.model;

import com.obrenor.app.ws.ParameterKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReserveTicketsParams {

    private String eventId;
    /**
     * Created on the first addArea call, so it stays null when no area was added; as a set it
     * keeps each area ID once.
     */
    private Set<String> areas;
    private List<TicketSelection> ticketSelections;

    public ReserveTicketsParams(String eventId) {
        this.eventId = eventId;
    }

    public void addArea(Area area) {
        if (areas == null) {
            areas = new HashSet<String>();
        }

        // area must be non-null, since its ID is read directly.
        areas.add(area.getId());
    }

    public void addTicketSelection(String ticketId, int count, String priceId, TicketPromo promo) {
        // Rejects zero or negative quantities before anything is created, so a failed call leaves
        // the selections unchanged.
        if (count <= 0) {
            throw new IllegalArgumentException(getClass().getSimpleName() +
                    ": please specify a quantity > 0 for this ticket selection");
        }

        TicketSelection ticketSelection = new TicketSelection(ticketId, count, priceId);
        if(promo != null) {
            ticketSelection.setPromo(promo);
        }
        if (ticketSelections == null) {
            ticketSelections = new ArrayList<TicketSelection>();
        }

        ticketSelections.add(ticketSelection);
    }

    public void addTicketSelection(String ticketId, int count, String priceId) {
        addTicketSelection(ticketId, count, priceId, null);
    }

    public void addTicketSelection(String ticketId, int count) {
        addTicketSelection(ticketId, count, null, null);
    }

    /**
     * Areas and selections are put in as the live collections, not copies, and as null when none
     * were added; HashMap accepts those null values.
     */
    public Map<ParameterKey, Object> toMap() {
        Map<ParameterKey, Object> tickets = new HashMap<ParameterKey, Object>();
        tickets.put(ParameterKey.EVENT_ID, eventId);
        tickets.put(ParameterKey.AREAS, areas);
        tickets.put(ParameterKey.TICKETS, ticketSelections);
        return tickets;
    }

    public boolean hasTicketSelections() {
        return ticketSelections != null && ticketSelections.size() > 0;
    }

    /**
     * An inner class tied to its outer instance; because its constructor is private, only the
     * outer class, through addTicketSelection, creates instances.
     */
    public class TicketSelection {

        TicketPromo promo;

        public String getTicketId() {
            return ticketId;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getPriceId() {
            return priceId;
        }

        public TicketPromo getPromo() {
            return promo;
        }

        public void setPromo(TicketPromo promo) {
            this.promo = promo;
        }

        String ticketId;
        int quantity;
        String priceId;

        private TicketSelection(String ticketId, int quantity, String priceId) {
            this.ticketId = ticketId;
            this.quantity = quantity;
            this.priceId = priceId;
        }
    }

}
