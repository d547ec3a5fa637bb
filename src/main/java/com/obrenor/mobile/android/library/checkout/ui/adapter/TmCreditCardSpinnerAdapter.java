/*
 * Spinner adapter for credit cards in which each row shows the card type.
 * setSelection(PaymentMethod) picks the row whose code matches the issuer of the payment card,
 * falls back to its sub-issuer, and then falls back to the first row.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;

import com.obrenor.app.model.CreditCard;
import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PaymentType;

import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmCreditCardSpinnerAdapter extends
        TmAbstractSpinnerAdapter<CreditCard> {

	private static Logger logger = LoggerFactory.getLogger(TmCreditCardSpinnerAdapter.class);
    public TmCreditCardSpinnerAdapter(Context ctx, List<CreditCard> creditCards) {
        super(ctx, creditCards);
    }

    @Override
    protected String getTextAtPosition(int position) {
        return getItem(position).getCardType();
    }

    /**
     * Returns the index of the first card whose code equals id, or -1. The loop breaks on a match,
     * so pos is the index of that card; for example, codes A and B with id B give 1.
     */
    public int getPositionForCode(String id) {
    	logger.debug("creditcard test getPositionForCode(), id=" + id);
    	ListIterator<CreditCard> itr = listIterator();
    	CreditCard cc;
    	boolean foundMatch = false;
    	int pos = 0;
    	while( itr.hasNext() && !foundMatch )
    	{
    		cc = itr.next();
    		logger.debug("creditcard test getPositionForCode(), pos=" + pos + ", cc=" + cc);
    		foundMatch = ((cc.getCode()).equals(id));
    		
    		if( foundMatch )
    			break;
    		else
    			pos += 1;
    	}
    	logger.debug("creditcard getPositionForCode(), foundMatch=" + foundMatch + ", pos=" + pos);
    	if( !foundMatch )
    		pos = -1;
    	
    	return pos;    	
    }
    
    /**
     * Returns the position chosen. Returns 0 when the method, its type or its card is null, or
     * when the current selection already has the method's type name and the card's issuer as its
     * code.
     */
    public int setSelection(PaymentMethod method) {
        // determine if we need to change the selection
        Integer position = 0;
        PaymentType type;
        PaymentCard card;

        if( method != null )			
        {
        	type = method.getType();
        	card = method.getPaymentCard();
        	logger.debug("creditcard test setSelection() card=" + card );
        	if( (type != null) && (card != null) )
        	{
        		// The selection changes when nothing is selected yet, when the selected card type
        		// differs from type.toString(), or when the selected code differs from the issuer.
        		boolean changeSelection = (selection == null);
        		changeSelection |= (selection == null) || !selection.getCardType().equals(type.toString());
        		changeSelection |= (selection == null) || !selection.getCode().equals(card.getIssuer());
        		logger.debug("creditcard changeSelection=" + changeSelection );
	        	if( changeSelection )
		        {
		        	position = getPositionForCode(card.getIssuer());
		        	if( position == -1)
		        		position = getPositionForCode(card.getSubIssuer());
		        	// When neither the issuer nor the sub-issuer is listed, the first card is
		        	// selected.
		        	if( position == -1)
		        		position = 0;
		        		
		        	logger.debug("creditcard positionToSelect=" + position );
		            setSelection(position);
		        }
        	}
        }
        
        return position;
    }

}
