/*
 * Draws one dot per page in a centred row, the current page's dot white and the others grey. Each
 * setter stores its value and calls invalidate so that onDraw repaints with it.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalralor.helpers.Utils;

/** A row of dots, one per page, the current page's dot filled. */
public class PageControl extends View {

	private int pageCount;
	private int currentPage;
	private int indicatorSize = Utils.pix(6);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageControl(Context context) {
		super(context);
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	public void setIndicatorSize(int indicatorSize) {
		this.indicatorSize = indicatorSize;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = indicatorSize / 2f;
		float step = indicatorSize * 2f;
		// Dot centres are step = 2*indicatorSize apart and span step*(pageCount-1). With width
		// 100, size 6 and 3 pages, step is 12, so the dots are at 38, 50 and 62.
		float x = (getWidth() - step * (pageCount - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < pageCount; i++) {
			// A currentPage outside 0..pageCount-1 leaves every dot grey.
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
