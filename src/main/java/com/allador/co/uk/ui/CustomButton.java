/*
 * Draws a counter badge in the bottom-right corner of a standard button, on top of the button's
 * own rendering. A white rounded rectangle, one pixel larger on every side, is painted first, then
 * a gradient-filled one inside it, which leaves a thin white border. The counter string is drawn
 * over both in bold white. setCounter swaps the text and triggers a redraw.
 */
package com.allador.co.uk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
	private final String TAG = "CustomButton";
	private int x = 10, y = 10;
	private String counterText = "0";
	/**
	 * The gradient is vertical, from y 0 to 45 in view coordinates, and mirrors beyond that range,
	 * so the badge colour depends on where the badge sits in the view.
	 */
	private Shader mShader = new LinearGradient(0, 0, 0, 45, Color.parseColor("#e94d55"), Color.parseColor("#b8010a"), Shader.TileMode.MIRROR);


	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		int radius = 8;
		// The button is drawn first so that the badge paints over its background and label.
		super.onDraw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(mShader);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(5);
		// This is measured at the paint's default text size, and the badge's left edge moves left
		// by half of it; for a width of 20 and radius 8, left is measuredWidth - 10 - 16 - 15 =
		// measuredWidth - 41.
		float w = p.measureText(counterText);
		Rect rect = new Rect(getMeasuredWidth() - (int)w/2-radius*2-15, getMeasuredHeight()-radius-35, getMeasuredWidth()-radius-5, getMeasuredHeight()-23);
		RectF rectF = new RectF(rect);
		// This rectangle is one pixel wider than rect on every side and acts as the border.
		Rect rect2 = new Rect(getMeasuredWidth() - (int)w/2-radius*2-16, getMeasuredHeight()-radius-36, getMeasuredWidth()-radius-4, getMeasuredHeight()-22);
		RectF rectF2 = new RectF(rect2);
		// The border must be painted before the fill, or the fill would be covered.
		canvas.drawRoundRect(rectF2, radius, radius, p);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// The text start moves two more pixels left for each extra character: offset 7 for one
		// character, 9 for two, and 11 for three or more.
		if(counterText.length() < 2)
			canvas.drawText(counterText, getMeasuredWidth() - w/2- radius*2 - 7, getMeasuredHeight()-radius-20, p);
		else
			if(counterText.length() == 2)
				canvas.drawText(counterText, getMeasuredWidth() - w/2- radius*2 - 9, getMeasuredHeight()-radius-20, p);
			else
				canvas.drawText(counterText, getMeasuredWidth() - w/2- radius*2 - 11, getMeasuredHeight()-radius-20, p);
	}
	
	public void setCounter(String text){
		
		this.counterText = text;
		// invalidate schedules onDraw so that the new text appears.
		invalidate();
	}
}
