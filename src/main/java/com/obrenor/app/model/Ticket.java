/*
 * Describes a purchasable ticket type: its quantity limits, the chosen quantity, prices, charges,
 * areas, description, title and optional promos. addPromo() adds promos one at a time and creates
 * the list on first use; hasPromos() asks whether any promo other than an excluded one is offered.
 * The remaining setters store values without checks.
 */
package com.obrenor.app.model;

import com.obrenor.app.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ticket extends AbstractEntity implements Serializable {

    private static Logger logger = LoggerFactory.getLogger(Ticket.class);

    /**
     * Quantity rules default to at most 999, at least 0, in steps of 1, with 0 as the exact
     * quantity; the setters store new values as given.
     */
    private int maxQuantity = 999;
    private int minQuantity = 0;
    private int multipleQuantity = 1;
    private int exactQuantity = 0;
    private List<Charge> chargeList;
    private List<Area> areas;
    private List<TicketPrice> prices;
    private int quantity = 0;
    /**
     * Starts as an empty string rather than null, unlike title.
     */
    private String description = "";
    private String title;
    private List<TicketPromo> promos;

    public List<Charge> getCharges() {
        return chargeList;
    }

    public void setCharges(List<Charge> chargeList) {
        this.chargeList = chargeList;
    }

    public List<TicketPrice> getPrices() {
        return prices;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public int getMultipleQuantity() {
        return multipleQuantity;
    }

    public void setMultipleQuantity(int multipleQuantity) {
        this.multipleQuantity = multipleQuantity;
    }

    public int getExactQuantity() {
        return exactQuantity;
    }

    public void setExactQuantity(int exactQuantity) {
        this.exactQuantity = exactQuantity;
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPrices(List<TicketPrice> parseTicketPrices) {
        prices = parseTicketPrices;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * promptResId is passed to the TicketPromo constructor as is; the new promo is logged after it
     * is appended as the last element.
     */
    public void addPromo(String promoId, String promoName, int promptResId) {
        if(promos == null) {
            promos = new ArrayList<TicketPromo>();
        }

        promos.add(new TicketPromo(promoId, promoName, promptResId));
        logger.debug("adding promo:"+promos.get(promos.size() - 1));
    }

    public List<TicketPromo> getPromos() {
        return promos;
    }

    /**
     * Returns false when Utils.isEmpty reports the promo list empty. With no excluded name, any
     * promo counts; otherwise the loop stops at the first promo whose name differs. Promos A and B
     * with A excluded give true, but only A with A excluded gives false.
     */
    public boolean hasPromos(String excludedPromo) {
        boolean hasPromos = false;
        if(!Utils.isEmpty(promos)) {
            if(Utils.isEmpty(excludedPromo)) {
                hasPromos = true;
            } else {
                for(TicketPromo promo : promos) {
                    // Compares by promo name; excludedPromo is non-empty here, so a promo with a
                    // null name counts as different.
                    if(!excludedPromo.equals(promo.getPromoName())) {
                        hasPromos = true;
                        break;
                    }
                }
            }
        }

        return hasPromos;
    }

    public void setPromos(List<TicketPromo> promos) {
        this.promos = promos;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append("id=").append(id);
        builder.append(", description=").append(description);
        builder.append(", title=").append(title);
        builder.append(", promos=").append(promos);
        builder.append(">");
        return builder.toString();
    }
}
