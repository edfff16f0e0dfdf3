/*
 * Shows a row of page-indicator dots in which one dot uses the focused image and the rest use the
 * normal image. setDotSize rebuilds all dots and highlights the stored currentItem. setCurrentItem
 * only re-images the existing dots, so it needs setDotSize to have run first.
 */
package com.soldatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldatix.sjb.R;

/**
 * 引导页点击控件
 */
public class MyDot extends LinearLayout 
{
	private int currentItem = 0;
	private int totalItems = 0;
	
	public MyDot(Context context) 
	{
		super(context);
	}
	
	public MyDot(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void setDotSize(int total)
	{
		totalItems = total;
		removeAllViews();
		for (int i = 0; i < total; i++)
		{
			ImageView iv = new ImageView(getContext());
			iv.setPadding(15, 5, 15, 10);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (i == currentItem)
			{
				iv.setImageResource(R.drawable.dot_focused);
			}
			else
			{
				iv.setImageResource(R.drawable.dot_normal);
			}
			addView(iv);
		}
	}
	
	public void setCurrentItem(int position)
	{
		// For example, with 3 dots, setCurrentItem(1) gives normal, focused, normal; a position
		// outside 0 to total-1 leaves every dot normal but is still stored.
		currentItem = position;
		ImageView iv;
		for (int i = 0; i < totalItems; i++)
		{
			iv = (ImageView) getChildAt(i);
			if (i == position)
			{
				iv.setImageResource(R.drawable.dot_focused);
			}
			else
			{
				iv.setImageResource(R.drawable.dot_normal);
			}
		}
	}
}
