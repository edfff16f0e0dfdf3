/*
 * A button that switches its text colour and background between a normal look and a pressed look.
 * The normal look is captured from the button's inflated state, and the pressed look comes from
 * TabButton styleable attributes. changeStyle toggles between the two, and doFocus and doUnFocus
 * apply one directly.
 */
package com.soldatix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.soldatix.sjb.R;

public class TabButton extends Button
{
	private boolean isChange = false;
	private int pressededTextColor;
	private Drawable pressedBackground;
	private int normalTextColor;
	private Drawable normalBackground;

	public TabButton(Context context)
	{
		this(context, null);
	}
	
	public TabButton(Context context, AttributeSet attrset)
	{
		this(context, attrset, 0);
	}
	
	public TabButton(Context context, AttributeSet attrset, int defStyle)
	{
		super(context, attrset, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrset, R.styleable.TabButton, defStyle, 0);
		try 
		{
			pressededTextColor = typedArray.getColor(0, Color.BLACK);
			pressedBackground = typedArray.getDrawable(1);
			
			// Captured after super applies the XML attributes, so doUnFocus restores the inflated
			// look.
			normalTextColor = getCurrentTextColor();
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
		// Only changeStyle updates this flag; direct doFocus or doUnFocus calls can leave it out
		// of step with what is shown.
		isChange = !isChange;
	}
	
	public void doFocus()
	{
		setTextColor(pressededTextColor);
		setBackgroundDrawable(pressedBackground);
	}
	
	public void doUnFocus()
	{
		setTextColor(normalTextColor);
		setBackgroundDrawable(normalBackground);
	}
}
