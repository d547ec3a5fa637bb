/*
 * List adapter for delivery options in which each row shows the title, the description and the
 * grand-total price. It marks the option whose id equals selectedId and stripes rows by position.
 * setData replaces the list and the selected id together, setSelectedDeliever moves only the
 * marker, and setEdit toggles an edit flag that isEditTurnOn reads back. Each of these calls
 * notifyDataSetChanged so the list redraws.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.app.model.DeliveryOption;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.resource.TmBackgroundResource;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.tmcheckout.util.Format;

import java.util.Collections;
import java.util.List;

public class TmDeliveryOptionListAdapter extends TmAbstractListAdapter<DeliveryOption> {

    private LayoutInflater mLayoutInflater;
    /**
     * The edit flag is held as a View visibility. It starts as GONE, so isEditTurnOn returns false
     * until setEdit(true) is called.
     */
    int visiblity=View.GONE;
    /**
     * Id of the option to mark as selected, compared with the id of each option in getView.
     */
    String selectedId="";

    public TmDeliveryOptionListAdapter(Context ctx) {
        // No list is given here; the rows come from setData, which also turns a null list into an
        // empty one.
        super(ctx, null);

        mLayoutInflater = LayoutInflater.from(ctx);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DeliveryOption option;
        ViewHolder holder;

        // Uses the holder pattern: view lookups, theme colours and typefaces are applied once,
        // when a row is inflated. A recycled row reuses the holder stored in its tag and only gets
        // new content.
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.tm_view_list_item_deliveryoption, null);
            holder = new ViewHolder();
            holder.selectLayout=(LinearLayout) view.findViewById(R.id.list_flag_layout);
            holder.tvTitle = (TextView) view.findViewById(R.id.deliveryoptionlistview_textview_title);
            holder.tvSummary = (TextView) view.findViewById(R.id.deliveryoptionlistview_layout_textview_summary);
            holder.tvPrice=(TextView) view.findViewById(R.id.deliveryoptionlistview_textview_price);
            
            if (UIFactory.hasCustomTheme()) {
                UIFactory.updateTextColor(holder.tvTitle, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
                UIFactory.updateTextColor(holder.tvSummary, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
                UIFactory.updateTextColor(holder.tvPrice, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
            }
            
            TmToolkitCheckout.applyHelveticaTypeface(holder.tvTitle, false);
            TmToolkitCheckout.applyHelveticaTypeface(holder.tvSummary, false);
            TmToolkitCheckout.applyHelveticaTypeface(holder.tvPrice, false);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        option = getItem(position);
        holder.tvTitle.setText(option.getTitle());
        holder.tvSummary.setText(option.getDescription());
        // The price is the option's grand total passed through the shared price formatter.
        String price=Format.priceFormatter.format(option.getTotals().getGrandTotal());
        holder.tvPrice.setText(price);

        // INVISIBLE keeps the space of the marker in the layout, so unselected rows take the same
        // room as the selected one.
        if((option.getId().equals(selectedId))){
            holder.selectLayout.setVisibility(View.VISIBLE);
        }else{
            holder.selectLayout.setVisibility(View.INVISIBLE);
        }
        
        // Uses the same striping as the spinner drop-down, so position 0 gets the ODD background.
        if (UIFactory.hasCustomTheme()) {
            UIFactory.updateBackground(view, position % 2 == 0 ? UICompontentType.TM_BACKGROUND_ALT_ODD : UICompontentType.TM_BACKGROUND_ALT_EVEN);
        } else {
            view.setBackgroundResource(position % 2 == 0 ? TmBackgroundResource.BG_ODD : TmBackgroundResource.BG_EVEN);
        }

        
        return view;
    }


    public void setData(List<DeliveryOption> data, String currentSelectedId) {
        selectedId = currentSelectedId;
        // A null list is stored as an empty list, so the adapter never holds null.
        this.data = data != null ? data : Collections.<DeliveryOption> emptyList();

        notifyDataSetChanged();
    }

    public void setSelectedDeliever(String currentSelectedId){
        selectedId=currentSelectedId;
        notifyDataSetChanged();
    }

    public boolean isEditTurnOn(){
        return visiblity==View.VISIBLE;
    }

    /**
     * Passing false stores INVISIBLE, not GONE, and isEditTurnOn returns false in both cases.
     */
    public void setEdit(boolean edit){
        if(edit){
            visiblity=View.VISIBLE;
        }else{
            visiblity=View.INVISIBLE;
        }
        notifyDataSetChanged();
    }



    private static class ViewHolder {
        LinearLayout selectLayout;
        TextView tvTitle;
        TextView tvSummary;
        TextView tvPrice;
    }
}
