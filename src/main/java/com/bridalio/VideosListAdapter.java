/*
 * Binds VideoItem objects to list rows inflated from a layout looked up by name, filling name,
 * duration and thumbnail. Row views are reused through a tag holding the row's child views, and
 * the thumbnail is loaded through an image manager.
 */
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

public class VideosListAdapter extends ArrayAdapter<VideoItem>{
	private ArrayList<VideoItem> mVideos;
	private LayoutInflater mInflater;
	private Activity activity;
	private boolean updateData = false;
	
	public VideosListAdapter(Context context, int textViewResourceId, ArrayList<VideoItem> videosList, Activity act) {
		super(context, textViewResourceId, videosList);
		this.mVideos = videosList;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = act;
		
	}
	
	/**
	 * A row is filled only when its child views were found or taken from the tag without error;
	 * otherwise the view is returned unfilled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call and replaced by the tagged one when the row is
		// recycled.
		ViewHolder holder = new ViewHolder();
		
		updateData = false;
		
		if (convertView == null) {
			try{
				convertView = mInflater.inflate(ResourseParser.parcelHelper.getLayoutId("channel_row"), null);
				
				holder.video_name = (TextView) convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_name"));
				holder.video_duration = (TextView) convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_shortname_date"));
				holder.video_logo = (ImageView) convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_logo"));
				
				ImageView liveIndicator = (ImageView) convertView.findViewById(ResourseParser.parcelHelper.getItemId("row_logo_live"));
				// The live marker is hidden once, when the row is first inflated, and recycled
				// rows keep it hidden.
				liveIndicator.setVisibility(View.INVISIBLE);
				
				convertView.setTag(holder);
				
				updateData = true;
			}catch (Exception e){
				updateData = false;
			}
		}
		else{
			try{
				holder = (ViewHolder) convertView.getTag() ;
				updateData = true;
			}catch (Exception e){
				updateData = false;
			}
		}
		
		// The size check guards against an empty list, since position indexes mVideos directly.
		if (mVideos.size() > 0 && updateData) {
			VideoItem channel = mVideos.get(position);
			
			holder.video_name.setText(channel.name);
			holder.video_duration.setText(channel.clipDuration);
			// The view is tagged with the thumbnail URL before the image request is made.
			holder.video_logo.setTag(channel.thumbnailURL);
			
			LSImageManager.imageLoader.DisplayImage(channel.thumbnailURL, activity, holder.video_logo);
		
		} 
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView video_name;
		TextView video_duration;
		ImageView video_logo;
		
	}
}
