package com.zalralor.app_1588.goldenticket;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;

/**
 * Helper class to display Golden Tickets
 */
public class GoldenTicketHelper
{
	public static final String TAG = GoldenTicketHelper.class.getName();
	
	private Activity activity;
	private DataRow goldenTicket;
	
	/**
	 * This Handler is bound to the looper of the thread that builds the helper. Build it on the
	 * main thread so the dialog is shown there.
	 */
	private Handler handler = new Handler();
	
	public GoldenTicketHelper(Activity activity) {
		this.activity = activity;
	} // end constructor
	
	/**
	 * Using the ID of the Golden Ticket object, construct its corresponding URL endpoint
	 * and request fresh data from DataAccess to retrieve the Golden Ticket object
	 * 
	 * @param goldenTicketId ID of the Golden Ticket object to retrieve
	 */
	public void execute(String goldenTicketId)
	{
		// The result, or an error, arrives at OnGoldenTicketDataReadyListener below.
		DataAccess.newInstance().getFreshData(
				ConfigManager.get().getGoldenTicketDetailUrl(goldenTicketId), 
				"GoldenTicketDialog",
				new OnGoldenTicketDataReadyListener());
	} // end execute()
	
	private void createGoldenTicketDialog() 
	{
		GoldenTicketDialog dialog = 
				new GoldenTicketDialog(activity, R.style.MoroActionModalDialogStyle);
		
		dialog.init(this.goldenTicket);
		dialog.show();
	} // end createGoldenTicketDialog()
	
	static LayerDrawable newGoldenTicketBackground() 
	{
		Resources rez = App.get().getResources();
		
		GradientDrawable color = new GradientDrawable();
		color.setColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		color.setShape(GradientDrawable.RECTANGLE);
		color.setCornerRadius(15f);
		color.setStroke(4, Color.TRANSPARENT);
		
		NinePatchDrawable effect = 
				(NinePatchDrawable) rez.getDrawable(R.drawable.golden_ticket_dialog_effect);
		
		// Layers are drawn in array order, so the nine-patch effect is painted over the rounded
		// color fill.
		LayerDrawable layered = new LayerDrawable(new Drawable[] { color, effect });
		
		return layered;
	} // end newGoldenTicketBackground()
	
	/* -- Inner classes --------------------------------------------------------------------------------------- */
	
	/**
	 * Listener responsible for turning the retrieved data into a Golden Ticket object and
	 * spinning up the pop up dialog
	 */
	private class OnGoldenTicketDataReadyListener extends OnDataReadyAdapter 
	{
		@Override
		public void onDataReady(Object data) 
		{
			// This assumes DataAccess built a GoldenTicketModel for this URL; any other type
			// throws ClassCastException.
			GoldenTicketModel dataModel = (GoldenTicketModel) data;
			GoldenTicketHelper.this.goldenTicket = dataModel.getFirst();
			
			// Data may arrive off the main thread, so the dialog is created through the helper's
			// handler.
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					createGoldenTicketDialog();
				}
			});
		} // end onDataReady()
		
		@Override
		public void onDataError(Exception e)
		{
			// Errors are only logged; no dialog is shown.
			Log.e(TAG, "", e);
		} // end onDataError()
		
	} // end inner class
	
} // end class
