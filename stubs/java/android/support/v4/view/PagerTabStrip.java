/*
 * Stand-in for the support library's PagerTabStrip, which support-v4 r7 (the only one served) lacks.
 * A plain strip drawn above a ViewPager of the same parent: the current page's title (the adapter's
 * getPageTitle) between its neighbours', with an indicator line under it. Only the members the app calls.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class PagerTabStrip extends View {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint indicatorPaint = new Paint();
	private boolean drawFullUnderline;
	private ViewPager pager;

	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged() {
			invalidate();
		}
	};

	public PagerTabStrip(Context context) {
		this(context, null);
	}

	public PagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		indicatorPaint.setColor(0xff33b5e5);
	}

	public void setDrawFullUnderline(boolean drawFullUnderline) {
		this.drawFullUnderline = drawFullUnderline;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setTabIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (textPaint.getTextSize() * 3);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Unlike the library's strip, a ViewGroup that sits inside the ViewPager, this View searches
	 * its parent's children for a ViewPager and keeps the last one found.
	 */
	private ViewPager findPager() {
		if (pager == null && getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChildAt(i) instanceof ViewPager) {
					pager = (ViewPager) parent.getChildAt(i);
				}
			}
		}
		return pager;
	}

	/**
	 * No touch is handled, so tapping a neighbour's title doesn't change page as it does in the
	 * library, and titles don't slide with the scroll.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float line = Math.max(2f, height / 16f);
		if (drawFullUnderline) {
			canvas.drawRect(0, height - line / 2, width, height, indicatorPaint);
		}
		ViewPager viewPager = findPager();
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int current = viewPager.getCurrentItem();
		float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		for (int offset = -1; offset <= 1; offset++) {
			int position = current + offset;
			CharSequence title = position >= 0 && position < adapter.getCount() ? adapter.getPageTitle(position) : null;
			if (title != null) {
				textPaint.setAlpha(offset == 0 ? 255 : 150);
				canvas.drawText(title.toString(), width / 2f + offset * width / 3f, baseline, textPaint);
			}
		}
		textPaint.setAlpha(255);
		canvas.drawRect(width / 3f, height - line, 2 * width / 3f, height, indicatorPaint);
	}
}
