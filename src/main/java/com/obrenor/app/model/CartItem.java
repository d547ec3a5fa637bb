/*
 * Describes one cart line: its type, event id, tickets, areas, totals, seat range, section, row
 * and upsell, each held in a plain field with a getter and setter. getArea looks up an area by id
 * in the area list. The nested Type enum turns raw type text into one of four constants.
 */
package com.obrenor.app.model;

import java.util.List;
import java.util.Locale;

public class CartItem extends AbstractEntity {
	
    private Type type;
    /**
     * The event id starts empty and totalSeat starts at 0; the other references start null.
     */
    private String eventId = "";
    private List<Ticket> tickets;
    private List<Area> areas;
    private Totals total;
    private int totalSeat = 0;
    private String startSeat;
    private String endSeat;
    private String section;
    private String row;
    private Upsell upsell;
  
    public CartItem(){}
   
    public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}


	
    public List<Ticket> getTickets() {
		return tickets;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

    public List<Area> getAreas() {
		return areas;
	}

	/**
	 * A linear search that returns the first area whose id equals areaId, or null when the list is
	 * null or no id matches.
	 */
	public Area getArea(String areaId){
		Area area = null;

		if( getAreas() != null ) {
			for (Area cur : getAreas()) {
				if (cur.getId().equals(areaId)) {
					area = cur;
					break;
				}
			}
		}

		return area;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	public Totals getTotal() {
		return total;
	}

	public void setTotal(Totals total) {
		this.total = total;
	}

	public void setStartSeat(String text) {
		this.startSeat = text;		
	}

	public void setSection(String text) {
		this.section = text;		
	}

	public void setEndSeat(String text) {
		this.endSeat = text;		
	}

	public void setTotalSeat(int seatNum) {
		this.totalSeat = seatNum;		
	}

	public String getStartSeat() {
		return this.startSeat;
	}
	
	public String getEndSeat() {
		return this.endSeat;
	}
	
	public int getTotalSeat() {
		return this.totalSeat;
	}
	
	public String getSection() {
		return this.section;
	}
	
	public void setRow(String row) {
		this.row = row;
	}

	public String getRow() {
		return this.row;
	}

	public Upsell getUpsell() {
		return upsell;
	}

	public void setUpsell(Upsell upsell) {
		this.upsell = upsell;
	}

	public enum Type {
        PROCESSING, TICKET, DELIVERY, UPSELL;
        
        /**
         * Null in gives null out. Other text is trimmed and upper-cased with Locale.US, so letter
         * mapping doesn't follow the default locale; for example " ticket " becomes TICKET. Text
         * that matches no constant makes Enum.valueOf throw IllegalArgumentException.
         */
        public static Type valueOfRaw(String rawString) {
        	Type type;
        	if (rawString == null) {
        		type = null;
        	} else {
        		String typeString = rawString.trim();
        		type = Type.valueOf(typeString.toUpperCase(Locale.US));
        	}
        	return type;
        }
    }
	
}
