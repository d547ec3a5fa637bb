/*
 * Ticket price that adds a list of areas to Price and sorts by amount.
 */
package com.obrenor.app.model;

import java.io.Serializable;
import java.util.List;

public class TicketPrice 
	extends Price
	implements Serializable, Comparable<TicketPrice>
{
	private List<Area> areas;

	public void setAreas(List<Area> parseAreas)
	{
		this.areas = parseAreas;
	}

	public List<Area> getAreas(List<Area> parseAreas)
	{
		return this.areas;
	}

	@Override
	public int compareTo(TicketPrice tp) {
		
		// Ascending by amount: a lower amount gives -1, an equal one 0 and a higher one 1.
		return this.getAmount() == tp.getAmount()? 0 : (this.getAmount() < tp.getAmount()  ? -1 : 1);
	}
	
	

}
