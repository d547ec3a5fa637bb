/*
 * Draws a TextView as a white label on a translucent dark rounded box with a thin grey border.
 * Each constructor runs init to set text style and paints once; onDraw paints the box under the
 * text and skips it while the text is empty.
 */
package com.misavo.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundedLabel extends TextView {

	private Paint strokePaint;
	private Paint fillPaint;
	private RectF bounds;

	public RoundedLabel(Context context) {
		super(context);
		init();
	}
	
	public RoundedLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RoundedLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// A transparent background leaves only the rounded shape drawn in onDraw visible.
		setBackgroundColor(Color.TRANSPARENT);
		setTextColor(0xFFFFFFFF);
		setPadding(15, 5, 15, 5);
		setTextSize(20.0f);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFF999999);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xCC000000);
		bounds = new RectF();
	}
		
	@Override 
	protected void onDraw(Canvas canvas) {
		if (getText().length() > 0) {
			int w = getWidth();
			int h = getHeight();
			bounds.set(0, 0, w, h);
			// The fill covers the full view, while the stroke is inset by 2 px so its 1 px line is
			// not clipped at the edges.
			canvas.drawRoundRect(bounds, 6, 6, fillPaint);
			bounds.set(2, 2, w - 2, h - 2);
			canvas.drawRoundRect(bounds, 6, 6, strokePaint);
		}
		// Calling super last draws the text on top of the box.
		super.onDraw(canvas);
	}
}
