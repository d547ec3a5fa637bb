/*
 * A header view that sums up one event: an image, the upper-cased title, the venue name and the
 * long-form date, inflated from a fixed layout. Each child view is looked up lazily by its getter
 * the first time it is asked for, which also sets the image size or applies the typeface once.
 * updateUI(Event) fills the views, and updateCustomUI() themes them through UIFactory with the
 * navigation text color. venueLocation is only stored and returned here.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Event;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.tmcheckout.imagecache.ImageDimension;
import com.obrenor.mobile.android.library.tmcheckout.imagecache.WebImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventSummary extends LinearLayout {
	
	private static Logger logger = LoggerFactory.getLogger(EventSummary.class);
	
	/**
	 * Each of these stays null until its getter runs for the first time, and is then reused.
	 */
	private WebImageView image;
	private TextView textViewName, textViewVenue, textViewTime;
	private String venueLocation;
	
	public EventSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tm_view_event_summary, this);
	}
	
	public EventSummary(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tm_view_event_summary, this);
	}
	
	public WebImageView getImage() {
		if(this.image == null) {
			this.image = (WebImageView)findViewById(R.id.webimageview);
			// The lookup and the size setup happen once; later calls return the cached view
			// without resizing it again.
			this.image.setSize(ImageDimension.EVENT_SUMMARY);
		}
		return this.image;
	}
	
	public TextView getTextViewEvent() {
		if(textViewName == null) {
			textViewName = (TextView)findViewById(R.id.event_detail_name);
			TmToolkitCheckout.applyHelveticaTypeface(textViewName, true);
		}
		return textViewName;
	}
	
	public TextView getTextViewVenue() {
		if(textViewVenue == null) {
			textViewVenue = (TextView)findViewById(R.id.event_detail_venue);
			TmToolkitCheckout.applyHelveticaTypeface(textViewVenue, false);
		}
		
		return textViewVenue;
	}
	
	public TextView getTextViewDate() {
		if(textViewTime == null) {
			textViewTime = (TextView)findViewById(R.id.event_detail_datetime);
			TmToolkitCheckout.applyHelveticaTypeface(textViewTime, false);
		}
		return textViewTime;
	}
	
	public void updateCustomUI() {

		logger.debug("EventSummary updateCustomUI");
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.view_event_summary_layout);
		UIFactory.updateBackground(ll, UICompontentType.TM_BACKGROUND_SUMMARY);
		
		// Going through the getters means theming works even before updateUI has run, because each
		// getter performs the first lookup itself.
		UIFactory.updateTextColor(getTextViewEvent(), FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
		UIFactory.updateTextColor(getTextViewVenue(), FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateTextColor(getTextViewDate(), FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	}

	public void updateUI(Event event)
    {
        String title = null;
        String venueName = "";
        String date = null;
        
        // A null event leaves every view untouched, including any text left from an earlier call.
        if (event != null) {
        	logger.debug("EventSummary.updateUI():"+event);
    		getImage().loadImage(event);
    		title = event.getTitle();
    		// A null title becomes an empty string before upper-casing, so no NullPointerException
    		// occurs; for example, "Show Night" displays as "SHOW NIGHT".
    		getTextViewEvent().setText((title!=null ? title : "").toUpperCase());
    		
            // Venue Name
            if (event.getVenue()!=null && !Utils.isEmpty(event.getVenue().getVenueName())) {
                // The name stays empty when the venue is null or its name is empty by
                // Utils.isEmpty, so the venue view is always overwritten.
                venueName = event.getVenue().getVenueName();
            }
            
    		getTextViewVenue().setText(venueName);
    		// Event Date
    		date = event.getLongFormattedEventDate();
    		// Unlike the venue, a null date leaves the date view's previous text in place.
    		if (date != null) {
    			getTextViewDate().setText(date);			
    		}
    		
        }
	}

	public String getVenueLocation() {
		return venueLocation;
	}

	public void setVenueLocation(String venueLocation) {
		this.venueLocation = venueLocation;
	}
}
