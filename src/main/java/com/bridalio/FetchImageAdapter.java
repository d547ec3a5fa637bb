package com.bridalio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FetchImageAdapter extends ArrayAdapter<Channel> {

    Context appContext;
    private LayoutInflater mInflater;
    private ArrayList<Channel> mChannels;
    private Activity activity;

    public class FetchAdapterViewHolder{ 
    	TextView channel_name; 
    	TextView channel_shortname;
    	ImageView channel_logo; 
    	ImageView live_logo; 
    	int position;
    	int section;
    }
    
    /**
     * Post-increment, so the first adapter gets number -1, the next 0, and so on.
     */
    static int globNumber = -1; 
    
    int number = 0;
    boolean updateData = false; 

    public FetchImageAdapter(Context context, int textViewResourceId, ArrayList<Channel> channels, Activity act) {
        super(context, textViewResourceId, channels);
        appContext = context;
        mChannels = channels;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        number = globNumber++;
        activity = act;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This method is called for every item in the ListView to display. 
        // The position parameter indicates the position of the item to display.
        // This convertView parameter is there to recycle Views.
        // Every row in our ListView has the same layout, so once a row cannot be seen by the user anymore 
        //   it can be reused instead of creating and inflating a new View.

        // holder pattern


    	FetchAdapterViewHolder holder = new FetchAdapterViewHolder();
    	
        if (convertView == null) {
            convertView = mInflater.inflate(ResourseParser.parcelHelper.getLayoutId("channel_row"), null);
            
            holder.channel_name = ((TextView)convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_name")));
            holder.channel_shortname = ((TextView)convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_shortname_date")));
            holder.channel_logo = ((ImageView)convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_logo")));
            holder.live_logo = ((ImageView)convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_logo_live")));
           
            // Only rows with a valid holder are bound. updateData is reset before binding so the
            // next call decides again.
            updateData = true;
           
            convertView.setTag(holder);
        } else {
           if (convertView.getTag() != null && convertView.getTag() instanceof FetchAdapterViewHolder){
        	   try{
        		   updateData = true; 
        		   holder = (FetchAdapterViewHolder) convertView.getTag();   
        	   }catch (Exception ex){
        		   updateData = false; 
        	   }
           }else{
        		updateData = false; 
        	}
        }

        // check if there are some items left
        if (mChannels.size() != 0){
            // update the Views inside the ViewHolder with the data of the item at position number
        	if (updateData == true){
        		 updateData = false;
        		Channel channel = mChannels.get(position);
	            
	            // Anything but "true", ignoring case, counts as not live, null included. The badge
	            // is hidden, not removed, so the row keeps its layout.
	            if (Boolean.parseBoolean(channel.live))
	            	holder.live_logo.setVisibility(View.VISIBLE);
	            else
	            	holder.live_logo.setVisibility(View.INVISIBLE);
	            
	            holder.channel_name.setText(channel.fullName);
	            holder.channel_shortname.setText("on "+channel.shortName);
	           
	            holder.position = position;
	            holder.section = number;
	            // The logo view keeps the URL it last requested, the same one passed to
	            // DisplayImage below.
	            holder.channel_logo.setTag("http://thumbnail.api.bridalio.com/thumbnail?name="+ channel.shortName);
	          
	            LSImageManager.imageLoader.DisplayImage("http://thumbnail.api.bridalio.com/thumbnail?name="+ channel.shortName, activity, holder.channel_logo);
        	}
        }
        
        return convertView;
    }
     
}
