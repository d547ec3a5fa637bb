package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Set the fields before init(), which reads them once. After that, only setLocked changes what is
 * shown, and only for the buy view.
 */
public class AssociatedContentView extends RelativeLayout {

	public static final String TAG = AssociatedContentView.class.getName();

	private Context context;
	private boolean locked;
	private boolean parentHasBg;
	private String title;
	private String subtitle;
	private String detail;
	private String contentImageUrl;
	private int contentImageWidth = 65;
	private TextView buy;

	public AssociatedContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AssociatedContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AssociatedContentView(Context context) {
		super(context);
		this.context = context;
	}

	public void init() {
		
		// Each init() call inflates and adds another copy of the layout. It is inflated without a
		// parent and attached by addView at the end.
		RelativeLayout rl = (RelativeLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.associated_content, null, false);

		rl.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());
		
		ThreadedImageView image = (ThreadedImageView) rl.findViewById(R.id.content_image);
		
		// With no image URL the image is GONE, so it takes no room in the layout.
		if (!Utils.isEmpty(contentImageUrl)) {
			image.init(null, null, 55, 55);
			image.setImageUrl(contentImageUrl);
			image.setVisibility(VISIBLE);
		}
		else {
			image.setVisibility(GONE);
		}

		TextView titleTxt = (TextView)rl.findViewById(R.id.title);
		ViewBuilder.titleText(titleTxt, title);
		titleTxt.setTextSize(12f);

		TextView subtitleTxt = (TextView)rl.findViewById(R.id.subtitle);
		ViewBuilder.subTitleText(subtitleTxt, subtitle);

		TextView detailTxt = (TextView)rl.findViewById(R.id.detail);
		ViewBuilder.titleText(detailTxt, detail);
		detailTxt.setTextSize(12f);
		detailTxt.setTypeface(Typeface.DEFAULT);
		
		buy = (TextView)rl.findViewById(R.id.buy_btn);
		// When not locked, the buy view keeps the visibility set in the layout. The 35 by 35 size
		// is in raw pixels, as LayoutParams use pixels.
		if (locked) {
			buy.setBackgroundResource(R.drawable.lock_icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)buy.getLayoutParams();
			lp.width = 35;
			lp.height = 35;
			buy.setVisibility(VISIBLE);
		}
		
		addView(rl);
		
	}
	
	/**
	 * Set true if the parent layout has a background image or other texture. 
	 * If parent has no bg, set to false.
	 * @param hasBg
	 */
	public void setParentHasBgImage(boolean hasBg) {
		parentHasBg = hasBg;
	}
	
	public boolean getParentHasBgImage() {
		return parentHasBg;
	}	
	/**
	 * @return the contentImageUrl
	 */
	public String getContentImageUrl() {
		return contentImageUrl;
	}

	/**
	 * @param contentImageUrl the contentImageUrl to set
	 */
	public void setContentImageUrl(String contentImageUrl) {
		this.contentImageUrl = contentImageUrl;
	}	

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}
	
	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * @param detail the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * @return the contentImageWidth
	 */
	public int getContentImageWidth() {
		return contentImageWidth;
	}

	/**
	 * @param contentImageWidth the contentImageWidth to set
	 */
	public void setContentImageWidth(int contentImageWidth) {
		this.contentImageWidth = contentImageWidth;
	}
	
	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
		// buy is null before init(), so only the flag changes here and init() applies it later.
		// Unlocking after init uses INVISIBLE, so the view keeps its space.
		if (buy != null) {
			if (locked) {
				buy.setVisibility(VISIBLE);
			} else {
				buy.setVisibility(INVISIBLE);
			}
		}
	}
}
