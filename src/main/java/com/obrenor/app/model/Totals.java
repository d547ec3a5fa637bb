/*
 * Holds an order's money totals and currency code, and merges partial totals from another instance
 * through update. Every amount starts at 0. Update copies each amount from the source only when it
 * is greater than -1, so a source can use -1 to mean "leave this one as it is".
 */
package com.obrenor.app.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Totals 
{
	private static Logger logger = LoggerFactory.getLogger(Totals.class);
	
	private double deliveryCharges = 0;
	private double upsell = 0;
	private double taxes = 0;
	private double grandTotal =0;
	private double fees =0;
	private double unpaid=0;
	private String currencyCode;
	

	public double getDeliveryCharges() 
	{
		return deliveryCharges;
	}

	public void setDeliveryCharges(double deliveryCharges) 
	{
		this.deliveryCharges = deliveryCharges;
	}

	public double getTaxes() 
	{
		return taxes;
	}

	public void setTaxes(double taxes) 
	{
		this.taxes = taxes;
	}

	public double getGrandTotal() 
	{
		return grandTotal;
	}

	public void setGrandTotal(double grandTotal) 
	{
		logger.debug("setGrandTotal("+grandTotal+")");
		this.grandTotal = grandTotal;
	}
	

	public double getFees() 
	{
		return fees;
	}

	public void setFees(double fees) 
	{
		this.fees = fees;
	}
	public double getUppaid() 
	{
		return unpaid;
	}

	public void setUnpaid(double uppaid) 
	{
		this.unpaid = uppaid;
	}

	public double getUpsell() {
		return upsell;
	}

	public void setUpsell(double totalupsell) {
		this.upsell = totalupsell;
	}

	public String getCurrencyCode() 
	{
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) 
	{
		this.currencyCode = currencyCode;
	}

	/**
	 * A null source changes nothing, and a null or empty currency code keeps the current one.
	 * grandTotal is assigned directly, so no debug line is logged for it here.
	 */
	public void update(Totals total)
	{
		if (total!=null)
		{
			if (null!=total.getCurrencyCode() && total.getCurrencyCode().length()>0)
			{
				setCurrencyCode(total.getCurrencyCode());
			}
			if (shouldUpdate(total.getDeliveryCharges()))
			{
				setDeliveryCharges(total.getDeliveryCharges());
			}
			if (shouldUpdate(total.getTaxes()))
			{
				setTaxes(total.getTaxes());
			}
			if (shouldUpdate(total.getUppaid()))
			{
				setUnpaid(total.getUppaid());
			}
			if (shouldUpdate(total.getFees()))
			{
				setFees(total.getFees());
			}
			if (shouldUpdate(total.getGrandTotal()))
			{
				grandTotal = total.getGrandTotal();
			}
			if (shouldUpdate(total.getUpsell()))
			{
				setUpsell(total.getUpsell());
			}
		}	
	}
	/**
	 * The threshold is strict: -1 is skipped, but -0.5 and 0 are copied. Example: source taxes of
	 * -1 keep the existing taxes, while source taxes of 0 overwrite them with 0.
	 */
	private static boolean shouldUpdate(double value)
	{
		return value >-1;
	}
}
