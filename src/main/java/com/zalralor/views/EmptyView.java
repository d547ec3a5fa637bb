package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * A view to display when a view would be empty.
 */
public class EmptyView extends RelativeLayout {

	public static final String TAG = EmptyView.class.getName();
	
	private Context context;
	private LayoutInflater mInflater;
	private String title;
	private String body;
	private String postButtonText;
	private int icon;
	private boolean isPostButton = false;
	private OnClickListener postListener;

	
	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmptyView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * call init() immediately after instantiating an instance of this class, and immediately before adding to the layout.
	 */	
	public void init() {

		// Setters take effect only when called before this. Each call inflates and adds another
		// copy of the layout.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent, then attached by addView at the end.
		RelativeLayout emptyView = (RelativeLayout)mInflater.inflate(R.layout.empty_view, null, false);

		final int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
		
		TextView emptyTitle = (TextView) emptyView.findViewById(R.id.title);
		emptyTitle.setTextColor(altColor);
		emptyTitle.setText(title);
		
		TextView emptyBody = (TextView) emptyView.findViewById(R.id.body);
		emptyBody.setTextColor(altColor);
		emptyBody.setText(body);
		
		ImageView iv = (ImageView) emptyView.findViewById(R.id.icon);
		iv.setImageResource(icon);
		
		MoroButton post = (MoroButton)emptyView.findViewById(R.id.btn);
		// Without isPostButton the button is GONE and takes no room.
		if (isPostButton) {
			// An empty text keeps the label the layout gives the button.
			if (!Utils.isEmpty(postButtonText)) {
				post.setText(postButtonText);
			}
			post.setVisibility(View.VISIBLE);
			// With no listener the button is shown, but its clickability is left as the layout
			// sets it.
			if (postListener != null) {
				post.setOnClickListener(postListener);
				post.setClickable(true);
			}
		} else {
			post.setVisibility(View.GONE);
		}
		
		addView(emptyView);
		
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param body the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * @param isPostButton the isPostButton to set
	 */
	public void setPostButton(boolean isPostButton) {
		this.isPostButton = isPostButton;
	}
	
	/**
	 * @param listener the postListener to set
	 */
	public void setPostButtonListener(OnClickListener listener) {
		this.postListener = listener;
	}

	/**
	 * @param postButtonText the postButtonText to set
	 */
	public void setPostButtonText(String postButtonText) {
		this.postButtonText = postButtonText;
	}
	
}
