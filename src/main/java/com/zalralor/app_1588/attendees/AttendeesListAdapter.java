/*
 * Binds attendee DataRows to list rows with an avatar thumbnail, a country flag, a full name and a
 * company, and reuses row views through a ViewHolder kept in each view's tag. Both images load
 * through one BitmapManager, and each request hides its own progress indicator when loading
 * finishes. A tap on the avatar or on the row opens the attendee's twitter profile or URL with an
 * ACTION_VIEW intent. When the network is down, or neither link is present, a toast is shown
 * instead.
 */
package com.zalralor.app_1588.attendees;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class AttendeesListAdapter extends AbstractListAdapter{  
	
	static final String TAG = AttendeesListAdapter.class.getName();
    
    /**
     * Created once per row view in makeView and stored as its tag, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        ThreadedImageView avatar;
        ThreadedImageView flag;
        TextView name;
        TextView company;
    }
    
    AttendeesListAdapter(Activity activity) {
        super(activity);
        // avatarDips holds the flag size and is used both to set up the flag view and as the
        // flag's load size.
        this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
        this.avatarDips = new Point(Utils.pix(14), Utils.pix(9));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataRow dataRow = items.get(position);
        // On a recycled row whose "avatarRetrieved" value is not true, both images are hidden and
        // their progress indicators shown, so the previous row's pictures do not stay up while the
        // new ones load.
        boolean avatarRetrieved = Utils.isTrue(dataRow.getValue("avatarRetrieved"));
        
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = makeView(parent, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
            
            if(!avatarRetrieved){
        		holder.avatar.setImageVisible(View.INVISIBLE);
        		holder.flag.setImageVisible(View.INVISIBLE);
        		holder.avatar.setProgressVisibility(View.VISIBLE);
        		holder.flag.setProgressVisibility(View.VISIBLE);
        	}
        }
        
        String val = dataRow.getValue(AttendeesModel.THUMBNAIL);
        if(!Utils.isEmpty(val)){
        	// The thumbnail is scaled and cropped to the medium avatar size, and the finish
        	// callback hides the avatar's progress indicator.
        	BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
        	params.scaleType = ImageView.ScaleType.CENTER_CROP;
        	params.size = new Point(AbstractListAdapter.AVATAR_MEDIUM, AbstractListAdapter.AVATAR_MEDIUM);
        	params.imageFinished = new Runnable()
        	{
        		@Override
        		public void run()
        		{
        			holder.avatar.setProgressVisibility(View.INVISIBLE);
        		}
        	};
        	bitmapMgr.loadBitmap(params);
			holder.avatar.setVisibility(View.VISIBLE);
			// The listener is rebuilt on every bind because recycled views would otherwise open
			// the preview of an earlier position.
			holder.avatar.setOnClickListener(new OnAttendeeClickListener(position));
        }else{
			// Without a thumbnail URL the avatar is removed from the layout.
			holder.avatar.setVisibility(View.GONE);
        }
        
        val = dataRow.getValue(AttendeesModel.COUNTRY);
        if(!Utils.isEmpty(val)){
        	// The country value becomes a flag image URL through confMan.
        	BitmapManager.Parameters params = new BitmapManager.Parameters(confMan.getFlagUrl(val), holder.flag.getImageView());
        	params.scaleType = ImageView.ScaleType.FIT_CENTER;
        	params.size = new Point(avatarDips.x, avatarDips.y);
        	params.imageFinished = new Runnable()
        	{
        		@Override
        		public void run()
        		{
        			holder.flag.setProgressVisibility(View.INVISIBLE);
        		}
        	};
        	bitmapMgr.loadBitmap(params);
			holder.flag.setVisibility(View.VISIBLE);
        }else{
			holder.flag.setVisibility(View.GONE);
        }
        
        // Example: "Ann" and "Lee" give "Ann Lee"; only a last name gives " Lee" with a leading
        // space; neither gives an empty title.
        val = dataRow.getValue(AttendeesModel.FIRST_NAME);
        StringBuffer firstName = new StringBuffer();
        StringBuffer lastName = new StringBuffer();
        if(!Utils.isEmpty(val)){
        	firstName.append(val);
        }
        val = dataRow.getValue(AttendeesModel.LAST_NAME);
        if(!Utils.isEmpty(val)){
        	lastName.append(" ").append(val);
        }
       ViewBuilder.titleText(holder.name, firstName.append(lastName).toString());
       
        val = dataRow.getValue(AttendeesModel.COMPANY);
        if(!Utils.isEmpty(val)){
        	ViewBuilder.infoText(holder.company, val, false);
        	holder.company.setVisibility(View.VISIBLE);
        }else{
        	holder.company.setVisibility(View.GONE);
        }
        
        // ViewBuilder.listViewRow gets the row position along with the view, and its result is
        // what the list shows.
        return ViewBuilder.listViewRow(view, position);
    }
    
    private View makeView(ViewGroup parent, ViewHolder holder) {
        View view = mInflater.inflate(R.layout.attendees_item_row, parent, false);
        holder.avatar = (ThreadedImageView)view.findViewById(R.id.avatar);
        holder.avatar.init(null, null, AbstractListAdapter.AVATAR_MEDIUM, AbstractListAdapter.AVATAR_MEDIUM, false);
        holder.flag = (ThreadedImageView)view.findViewById(R.id.flag);
        holder.flag.init(null, null, avatarDips.x, avatarDips.y);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.company = (TextView) view.findViewById(R.id.company);
        view.setTag(holder);
        return view;
    }
    
	private class OnAttendeeClickListener implements View.OnClickListener{
		private int position;
		public OnAttendeeClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			showPreview(position);
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPreview(position);
    }

    private void showPreview(int position){
		if(!Utils.isNetworkUp()){
			MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
		}else{
			DataRow dr = items.get(position);
			String twitter = dr.getValue(AttendeesModel.TWITTER);
			String lUrl = dr.getValue(AttendeesModel.URL);

			if(!Utils.isEmpty(twitter)){
				StringBuffer sb = new StringBuffer("http://www.twitter.com");
				sb.append("/").append(twitter);
				lUrl = sb.toString();
			}
			if(!Utils.isEmpty(lUrl)){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lUrl));
				// The browser intent is started from the activity passed to the constructor.
				activity.startActivity(intent);
			}else{
				MoroToast.makeText(R.string.no_preview_available, 0);
			}
		}
    }
}
