/*
 * Builds a button from an inflated RelativeLayout holding a Button and an ImageView, and places
 * the icon just left of the button's centred text, centred vertically. Each measure pass records
 * the text's pixel width and posts a runnable to the Handler. The runnable then works out the
 * icon's left and top margins from the view size, text width and icon size, writes them into the
 * shared lp params and applies them. The setIconDimensions methods replace lp and iconRightMargin,
 * so new sizes show up after the next measure.
 */
package com.zalralor.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;

/**
 * Button with an icon placed to the left of its centered text. The icon
 * position is computed on the UI thread after each measure pass.
 */
public class ImageButton extends LinearLayout {

	public static final int DEFAULT_ICON_RIGHT_MARGIN = 10;
	public static final int DEFAULT_ICON_TOP_MARGIN = 0;
	public static final String TAG = ImageButton.class.getName();

	private Button button;
	private ImageView icon;
	/**
	 * Created with the view, so posted runnables run on that thread's message queue. They run
	 * after onMeasure has returned, not during it.
	 */
	private Handler handler = new Handler();
	private RelativeLayout.LayoutParams lp;
	private int textWidth;
	private Context context;
	private int iconPaddingLeft;
	private int iconRightMargin = DEFAULT_ICON_RIGHT_MARGIN;

	private Runnable onMeasureFinished = new Runnable() {
		@Override
		public void run() {
			int webLinkPadding = 20;
			// leftSpace is the room on each side of the centred text. If it can't hold the icon
			// plus 20 px, the text switches to marquee ellipsis. Example: width 300 and text 100
			// give 100, which is more than 20 + 24 for a 24 px icon, so nothing changes.
			int leftSpace = (getWidth() - textWidth) / 2;
			int webLinkRequired = webLinkPadding + icon.getWidth();
			if (leftSpace <= webLinkRequired) {
				button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}
			// Places the icon's right edge iconRightMargin before the text's start, e.g. 300/2 -
			// 100/2 - 10 - 24 = 66. Values under 5 are clamped to 5.
			iconPaddingLeft = getWidth() / 2 - textWidth / 2 - iconRightMargin - icon.getWidth();

			if (iconPaddingLeft < 5) {
				iconPaddingLeft = 5;
			}

			lp.leftMargin = iconPaddingLeft;
			
			// Centres the icon vertically; an icon taller than the view gives a negative margin.
			int topMargin = (getHeight() - icon.getHeight()) / 2;
			lp.topMargin = topMargin;
			icon.setLayoutParams(lp);
		}
	};

	public ImageButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		RelativeLayout rl = (RelativeLayout) ( (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.image_button, null, false);
		button = (Button) rl.findViewById(R.id.button);		
		icon = (ImageView) rl.findViewById(R.id.icon);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setIconDimensions(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(rl);
	}
	

	public void setIcon(int iconId) {
		icon.setImageResource(iconId);
		setIconDimensions(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, DEFAULT_ICON_RIGHT_MARGIN);
	}
	
	public void setIconColored(int drawable, int tint) {
		icon.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(drawable, tint));
	}
		
	/**
	 * @param rightMargin Amount of space to the right of the icon
	 */
	public void setIconDimensions(int setw, int seth, int rightMargin) {
		lp = new RelativeLayout.LayoutParams(setw, seth);
		lp.width = setw;
		lp.height = seth;
		lp.rightMargin = rightMargin;
		// Kept apart from lp because the runnable subtracts it when computing the left margin.
		iconRightMargin = rightMargin;
	}
	
	public void setIconDimensions(int setw, int seth) {
		setIconDimensions(setw, seth, DEFAULT_ICON_RIGHT_MARGIN);
	}

	public Button getButton() {
		return button;
	}
	
	public ImageView getIcon() {
		return icon;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Text width in pixels at the button's paint; the posted runnable reads it.
		textWidth = (int) (Math.abs(button.getPaint().measureText((String) button.getText())));
		handler.post(onMeasureFinished);
	}

}
