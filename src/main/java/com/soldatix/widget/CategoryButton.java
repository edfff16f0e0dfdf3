/*
 * A button that switches between two looks. The pressed look (text colour and left and right
 * drawables) comes from the CategoryButton styleable attributes. The normal look is captured from
 * the button's own state after the standard attributes are applied. changeStyle toggles between
 * the looks, and doFocus and doUnFocus apply one directly. When isNeedFocus is false, the pressed
 * look is shown only while a finger is down.
 */
package com.soldatix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.soldatix.sjb.R;

public class CategoryButton extends Button
{
	private boolean isChange = false;
	private int pressededTextColor;
	private Drawable pressedDrawableRight;
	private Drawable pressedDrawableLeft;
	private Drawable pressedBackground;
	private int normalTextColor;
	private Drawable normalDrawableRight;
	private Drawable normalDrawableLeft;
	private Drawable normalBackground;
	public boolean isNeedFocus = true;
	
	public CategoryButton(Context context)
	{
		this(context, null);
	}
	
	public CategoryButton(Context context, AttributeSet attrset)
	{
		this(context, attrset, 0);
	}
	
	public CategoryButton(Context context, AttributeSet attrset, int defStyle)
	{
		super(context, attrset, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrset, R.styleable.CategoryButton, defStyle, 0);
		try 
		{
			// Indices 0 to 3 are positions in the CategoryButton styleable array; text colour
			// falls back to black when unset.
			pressededTextColor = typedArray.getColor(0, android.graphics.Color.BLACK);
			pressedDrawableRight = typedArray.getDrawable(1);
			pressedDrawableLeft = typedArray.getDrawable(2);
			pressedBackground = typedArray.getDrawable(3);
			
			// Read after super has applied the XML text colour, drawables and background, so these
			// hold the button's inflated appearance.
			normalTextColor = getCurrentTextColor();
			// getCompoundDrawables returns left, top, right, bottom, so index 2 is right and 0 is
			// left; top and bottom are dropped because both looks pass null for them.
			normalDrawableRight = getCompoundDrawables()[2];
			normalDrawableLeft = getCompoundDrawables()[0];
			normalBackground = getBackground();
		}
		finally
		{
			typedArray.recycle();
		}
	}
	
	public void changeStyle()
	{
		if (isChange)
		{
			doUnFocus();
		}
		else
		{
			doFocus();
		}
		// isChange records only what changeStyle last applied; direct doFocus or doUnFocus calls
		// do not update it, so the next toggle may reapply the same look.
		isChange = !isChange;
	}
	
	public void doFocus()
	{
		setTextColor(pressededTextColor);
		setCompoundDrawablesWithIntrinsicBounds(pressedDrawableLeft, null, pressedDrawableRight, null);
		setBackgroundDrawable(pressedBackground);
	}
	
	public void doUnFocus()
	{
		setTextColor(normalTextColor);
		setCompoundDrawablesWithIntrinsicBounds(normalDrawableLeft, null, normalDrawableRight, null);
		setBackgroundDrawable(normalBackground);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The transient pressed look is used only when isNeedFocus is false; the event still goes
		// to super so clicks keep working.
		if(!isNeedFocus){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				doFocus();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				doUnFocus();
			}
		}
		return super.onTouchEvent(event);
	}
}
