/*
 * A TextView that draws its text rotated about its centre by an angle taken from XML or from
 * rotateByDegrees. onDraw keeps the last canvas only as a sign that the view has been drawn.
 */
package com.soldatix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldatix.sjb.R;

public class RotateTextView extends TextView
{
	private Canvas canvas;
	private int degress = 0;
	
	public RotateTextView(Context context)
	{
	    super(context, null);
	}
	
	public RotateTextView(Context context, AttributeSet attrs)
    {
	    super(context, attrs);
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
	    degress = typedArray.getInt(0, 0);
	    typedArray.recycle();
    }

	@Override
	protected void onDraw(Canvas canvas)
	{
		this.canvas = canvas;
		// The rotation is applied before super draws, so the text is painted into the rotated
		// canvas.
		canvas.rotate(degress, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		super.onDraw(canvas);
	}
	
	public void rotateByDegrees(int degress)
	{
		this.degress = degress;
		// The canvas is null until the first draw, and that draw already uses the new angle, so
		// the invalidate call is skipped.
		if (canvas != null) {
			invalidate();
		}
	}
}
