/*
 * Lists upsell offers with a plus/minus counter on each row and keeps each offer's chosen quantity
 * on its Upsell item through setNewQuantity. A click on either button computes the next quantity
 * through Utils.updateQuantity, stores it in the list, animates the counter and refreshes the
 * adapter. Increases are refused once the sum of all chosen quantities reaches a limit taken from
 * the first offer's maximum, while decreases are always allowed. getQuantities hands the chosen
 * quantities back to the caller in list order, and the adapter also acts as the counter
 * TextSwitcher's view factory.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Price;
import com.obrenor.app.model.Upsell;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.resource.TmBackgroundResource;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.tmcheckout.util.Format;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmUpsellListAdapter extends TmAbstractListAdapter<Upsell> implements ViewSwitcher.ViewFactory {

    private static Logger logger = LoggerFactory.getLogger(TmUpsellListAdapter.class);

    private LayoutInflater mLayoutInflater;
    
    /**
     * Per-item quantities in list order; the constructor fills them from each item's starting
     * quantity, and getQuantities rebuilds them from the chosen quantities.
     */
    private int[] quantities;
    
    /**
     * Shared cap on the total of all chosen quantities, taken from the first item's maximum; it
     * stays 0 for an empty list.
     */
    private int upsellLimit = 0;

    /**
     * Constructor
     * @param ctx
     * @param data
     */
    public TmUpsellListAdapter(Context ctx, List<Upsell> data) {
        super(ctx, data);
        mLayoutInflater = LayoutInflater.from(ctx);
        
        quantities = new int[this.data.size()];

        for (int i = 0; i < quantities.length; i++) {
            quantities[i] = data.get(i).getQuantity();
        }
        if (data.size() > 0){
            upsellLimit = data.get(0).getMaxQuantity();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and its holder is read from the tag that createView
        // set; convertView is not used.
        View view = createView();
        final ViewHolder holder = (ViewHolder) view.getTag();

        // One listener serves both buttons and tells them apart by comparing the clicked view with
        // this row's holder buttons; it captures the row's position and holder.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("getView upsell " + (v == holder.moreBtn ? "more" : "less") + " button clicked, position = " + position);
                // Plus is ignored once the total reaches the limit, while minus always passes. For
                // example, with a limit of 4 and items at 3 and 1, the total is 4, so plus does
                // nothing and minus still lowers a count.
                if((!isUpsellLimit()) || (v != holder.moreBtn)) {
                    if(v == holder.moreBtn || v == holder.lessBtn) {
                        int newQuantity = getNewQuantity(getItem(position), position, (v == holder.moreBtn));
                        Upsell currentItem = getItem(position);
                        currentItem.setNewQuantity(newQuantity);

                        data.set(position, currentItem);
                        // setText on the TextSwitcher swaps to its other child with the fade
                        // animations; notifyDataSetChanged then redraws every row from the list.
                        holder.quantity.setText(Integer.toString(newQuantity));
                        
                        TmUpsellListAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        };

        // Set the background color theme and font color
        if (UIFactory.hasCustomTheme()) {
            UIFactory.updateTextColor(holder.description1, FontColor.GLOBAL_TEXT_COLOR,FontStyle.FONT_STYLE_PlAIN);
            UIFactory.updateTextColor(holder.description2, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            UIFactory.updateBackground(holder.quantity, UICompontentType.TM_BACKGROUND_DROP_DOWN);
            UIFactory.updateTextColor(holder.price, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            
            UIFactory.updateBackground(holder.layout, position % 2 == 0 ? 
                    UICompontentType.TM_BACKGROUND_ALT_ODD 
                    : UICompontentType.TM_BACKGROUND_ALT_EVEN);
        } else {
            holder.layout.setBackgroundResource(position % 2 == 0 ? 
                    TmBackgroundResource.BG_ODD: TmBackgroundResource.BG_EVEN);
        }
        holder.moreBtn.setOnClickListener(listener);
        holder.lessBtn.setOnClickListener(listener);

        // These padding values are in pixels.
        holder.layout.setPadding(45, 10, 10, 25);
        Upsell upsell = getItem(position);
        holder.description1.setText(upsell.getSummary());

        holder.description2.setText(upsell.getDetail());
        holder.price.setText(getFormattedAmount(upsell.getPrice()));
        
        // setCurrentText shows the stored quantity without playing the fade, so only clicks
        // animate the counter.
        holder.quantity.setCurrentText(Integer.toString(upsell.getNewQuantity()));
        return view;
    }

	/**
	 * @return whether the total selected quantity has reached the upsell limit
	 */
	private boolean isUpsellLimit() {
		// True when the sum of chosen quantities is at or above the limit; with an empty list both
		// are 0, so it returns true.
		return getTotalQuantities()>=upsellLimit;
	}

	/**
	 * @return a newly inflated item view with its ViewHolder as tag
	 */
	public View createView() {
		// Builds a row and tags it with its holder; getView reads the holder back from that tag.
		View view = mLayoutInflater.inflate(R.layout.tm_view_list_item_upsell, null);
        ViewHolder vholder = new ViewHolder();
        
        vholder.layout = (LinearLayout)view.findViewById(R.id.layout);
        vholder.description1 = (TextView) view.findViewById(R.id.description1);
        TmToolkitCheckout.applyHelveticaTypeface(vholder.description1, false);
        vholder.description2 = (TextView) view.findViewById(R.id.description2);
        TmToolkitCheckout.applyHelveticaTypeface(vholder.description2, false);
        vholder.price = (TextView) view.findViewById(R.id.amount);
        TmToolkitCheckout.applyHelveticaTypeface(vholder.price, false);
        vholder.quantity = (TextSwitcher) view.findViewById(R.id.counter_switcher);
        // setFactory makes the switcher call makeView to create its child text views, so it has to
        // run before any text is set on the counter.
        vholder.quantity.setFactory(this); 
        vholder.quantity.setPadding(0,0,0,0);
        // These fades play whenever the counter's text is changed through setText.
        Animation in = AnimationUtils.loadAnimation(this.ctx, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this.ctx , android.R.anim.fade_out);
        vholder.quantity.setInAnimation(in);
        vholder.quantity.setOutAnimation(out);
        vholder.moreBtn = (Button)view.findViewById(R.id.plus_btn);
        vholder.lessBtn = (Button)view.findViewById(R.id.minus_btn);
        TmToolkitCheckout.applyHelveticaTypeface(vholder.description1, false);
        TmToolkitCheckout.applyHelveticaTypeface(vholder.description2, false);
        TmToolkitCheckout.applyHelveticaTypeface(vholder.price, false);

        view.setTag(vholder);
		return view;
	}

    /**
     *
     * @param price
     * @return the formatted amount, or an empty string for no price
     */
    public String getFormattedAmount(Price price) {
        // Returns an empty string for null; otherwise a Format is built with the price's currency,
        // and the amount is formatted through the static Format.priceFormatter.
        String s = "";
        if(price == null){
            s = "";
        }
        else{
            logger.debug("upsell,getFormattedAmount,price currency="+price.getCurrency());
            new Format(price.getCurrency());
            s = Format.priceFormatter.format(price.getAmount());
        }

        return s;
    }

    /**
     * Called by the counter TextSwitcher for each child view it needs; each child is a text view
     * from the counter layout, bold in the link color under a custom theme and aligned top-center.
     */
    @Override
    public View makeView() {

        LayoutInflater inflater = LayoutInflater.from(ctx);
        TextView t = (TextView)inflater.inflate(R.layout.tm_view_counter_text,null);

        if (UIFactory.hasCustomTheme()){
            UIFactory.updateTextColor(t ,FontColor.LINK_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        }

        TmToolkitCheckout.applyHelveticaTypeface(t, false);

        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        return t;
    }

    /**
     * Recalculate the quantity for an item after increasing or decreasing
     * the current quantity.
     *
     * @param upsell
     * @param position
     * @param more
     * @return the new quantity
     */
    private int getNewQuantity(Upsell upsell, int position, boolean more) {
        // Reads the item's current chosen quantity and its min, max, multiple and exact rules,
        // passes them with the direction to Utils.updateQuantity, and stores the result on the
        // item and in the list before returning it.
        logger.debug("getNewQuantity, position=" + position);

        int quantity = upsell.getNewQuantity();
        int multiple = upsell.getQuantityMultiple();
        int min = upsell.getMinQuantity();
        int max = upsell.getMaxQuantity();
        int exact = upsell.getExactQuantity();

        int newQuantity = Utils.updateQuantity(more, min, max, multiple, exact, quantity);

        upsell.setNewQuantity(newQuantity);
        data.set(position, upsell);
                
        return newQuantity;
    }
    
    /**
     * 
     * @return the selected quantity of each item
     */
    public int[] getQuantities() {
        // Rebuilds the array from each item's chosen quantity so that it reflects clicks; the
        // returned array is the adapter's own field and is replaced on the next call.
        quantities = new int[data.size()];
        for (int i = 0; i < quantities.length; i++) {
            quantities[i] = data.get(i).getNewQuantity();
        }
        return quantities;
    }
    
    /**
     * 
     * @return the sum of the selected quantities
     */
	private int getTotalQuantities() {
		// Sums the chosen quantities over all items; the result is 0 for an empty list.
		int totalselected = 0;
		for (int i = 0; i < data.size(); i++) {
			totalselected = totalselected + data.get(i).getNewQuantity();
		}
		return totalselected;
	}
    
    /**
     * Holds one row's views; createView fills it and stores it as the row's tag.
     */
    private static class ViewHolder {
        LinearLayout layout;
        TextView description1;
        TextView description2;
        TextView price;
        TextSwitcher quantity;
        Button moreBtn;
        Button lessBtn;
    }

}
