/*
 * Inflates a shared title-bar layout into itself and configures it from MyCustomTitleBar styleable
 * attributes read by index. It sets up a title, a tips text, a title image, a left button and two
 * right buttons. The constructor finds the child views before init runs, because init writes to
 * all of them. At runtime, callers can change the title and tips, reach the buttons, or attach
 * click listeners. Hidden elements use INVISIBLE, so they keep their space in the layout.
 */
package com.soldatix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatix.sjb.R;

/**
 * 通用头部
 */
public class MyCustomTitleBar extends LinearLayout {
    private Button btnLeft;
    private Button btnRight;
    private Button btnRight1;
    private TextView txtTitle;
    private TextView txtTips;
	private ImageView bar_title_iv;
    private LinearLayout titleBar;
    /**
     * Holds the XML value only; mShowTips changes visibility without updating this field.
     */
    private boolean isShowTips;

    public MyCustomTitleBar(Context context) {
        // With null attributes every lookup in init returns its default: title and image shown,
        // tips hidden, left button shown, both right buttons hidden.
        this(context, null);
    }

    public MyCustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children, which the
        // findViewById calls below depend on.
        inflater.inflate(R.layout.comm_titlebar, this);

        btnLeft = (Button) findViewById(R.id.bar_btn_left);
        btnRight = (Button) findViewById(R.id.bar_btn_right);
        btnRight1 = (Button) findViewById(R.id.bar_btn_right1);
		bar_title_iv = (ImageView) findViewById(R.id.bar_title_iv) ;
        txtTitle = (TextView) findViewById(R.id.bar_title);
        txtTips = (TextView) findViewById(R.id.bar_tips);
        titleBar = (LinearLayout) findViewById(R.id.titleBar);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Index map used below: 0 left background, 1 second right background, 2 right background,
        // 3 left text, 4 right text, 5 tips, 6 title, 7 show tips, 8 show title, 9 show left, 10
        // show second right, 11 show right, 12 show image, 13 image background, 14 bar background.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.MyCustomTitleBar);

        try 
        {
        	/* 标题 */
            String title = typedArray.getString(6);
            if (title != null) 
            {
                txtTitle.setText(title);
                // The 18 size (scaled pixels for setTextSize with one argument) is applied only
                // when a title attribute is given; otherwise the layout's own size stays.
                txtTitle.setTextSize(18);
            }

            boolean isShowTitle = typedArray.getBoolean(8, true);
            if (isShowTitle)
            {
                txtTitle.setVisibility(View.VISIBLE);
            } 
            else 
            {
                // INVISIBLE rather than GONE keeps the title's space, so the buttons do not shift.
                txtTitle.setVisibility(View.INVISIBLE);
            }
            
            /* 标题图片 */
            boolean isShowImageView = typedArray.getBoolean(12, true);

            if (isShowImageView) {
            	bar_title_iv.setVisibility(View.VISIBLE);
            } else {
            	bar_title_iv.setVisibility(View.INVISIBLE);
            }

            /* 左Tips */
            String tips = typedArray.getString(5);
            if (tips != null)
            {
                txtTips.setText(tips);
            }

            isShowTips = typedArray.getBoolean(7, false);
            if (isShowTips) 
            {
                txtTips.setVisibility(View.VISIBLE);
            } 
            else 
            {
                txtTips.setVisibility(View.INVISIBLE);
            }

            /* 左按钮 */
            Drawable leftDrawable = typedArray
                    .getDrawable(0);
            if (leftDrawable != null) 
            {
                // The drawable replaces the button's background, not a compound icon.
                btnLeft.setBackgroundDrawable(leftDrawable);
            }

            String lbtnText = typedArray
                    .getString(3);
            if (lbtnText != null)
            {
                btnLeft.setText(lbtnText);
            }

            boolean isShowLeft = typedArray.getBoolean(9, true);

            if (isShowLeft)
            {
                btnLeft.setVisibility(View.VISIBLE);
            } 
            else 
            {
                btnLeft.setVisibility(View.INVISIBLE);
            }

            /* 右按钮 */
            Drawable rightDrawable = typedArray.getDrawable(2);
            if (rightDrawable != null) 
            {
                btnRight.setBackgroundDrawable(rightDrawable);
            }
            
            // Index 1 belongs to the second right button and index 2 to the first.
            Drawable rightDrawable1 = typedArray.getDrawable(1);
            if (rightDrawable1 != null) 
            {
                btnRight1.setBackgroundDrawable(rightDrawable1);
            }
            
            String rbtnText = typedArray.getString(4);
            if (rbtnText != null)
            {
                btnRight.setText(rbtnText);
            }

            // Unlike the left button, both right buttons default to hidden.
            boolean isShowRight = typedArray.getBoolean(11, false);
            if (isShowRight) 
            {
                btnRight.setVisibility(View.VISIBLE);
            }
            else 
            {
                btnRight.setVisibility(View.INVISIBLE);
            }
            
            boolean isShowRight1 = typedArray.getBoolean(10, false);
            if (isShowRight1) 
            {
                btnRight1.setVisibility(View.VISIBLE);
            }
            else 
            {
                btnRight1.setVisibility(View.INVISIBLE);
            }
            
            Drawable titleBarDrawable = typedArray.getDrawable(14);
            if (titleBarDrawable != null) {
                titleBar.setBackgroundDrawable(titleBarDrawable);
            }

            Drawable imageViewDrawable = typedArray.getDrawable(13);
            if (imageViewDrawable != null) {
            	// The title image is applied as a background, not as the image source.
            	bar_title_iv.setBackgroundDrawable(imageViewDrawable);
            }

        } 
        catch (Exception e) 
        {
        } 
        finally 
        {
            // The empty catch swallows any exception, leaving every attribute after the failing
            // one unapplied; recycle still runs either way.
            typedArray.recycle();
        }
    }

    /**
     * 设置标题名称，并显示
     * 
     * @param title
     */
    public void mSetTitle(String title) 
    {
        // Forces the title visible even when the XML hid it.
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setTextSize(18);
    }

    /**
     * 设置标题名称，并显示
     * 
     * @param resId
     */
    public void mSetTitle(int resId)
    {
        txtTitle.setText(resId);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setTextSize(18);
    }

    /**
     * 设置Title右边的说明
     * 
     * @param tips
     */
    public void mSetTips(String tips) 
    {
        // Setting tips also makes them visible regardless of the XML flag.
        txtTips.setText(tips);
        txtTips.setVisibility(View.VISIBLE);
    }

    /**
     * 设置是否显示Tips
     * 
     * @param isShowTips
     *            true or false;
     */
    public void mShowTips(boolean isShowTips) 
    {
        // Only visibility changes; the isShowTips field keeps the XML value.
        if (isShowTips) 
        {
            txtTips.setVisibility(View.VISIBLE);
        } 
        else 
        {
            txtTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取左侧Button控件
     * 
     * @return Button
     */
    public Button mGetBtnLeft() 
    {
        // Returns the live child view, so changes the caller makes show up in the bar.
        return btnLeft;
    }

    /**
     * 获取右侧Button控件
     * 
     * @return Button
     */
    public Button mGetBtnRight() 
    {
        return btnRight;
    }
    /**
     * 获取右侧按钮1
     * @return Button
     */
    public Button mGetBtnRight1()
    {
    	return btnRight1;
    }
    /**
     * 为右侧Button绑定点击事件
     * 
     * @param onRightClickListener
     */
    public void mSetOnRightButtonClickListener(OnClickListener onRightClickListener) 
    {
        // Replaces any listener set earlier on this button.
        btnRight.setOnClickListener(onRightClickListener);
    }
    
    /**
     * 为右侧第二按钮绑定点击事件
     * @param onRightClickListener
     */
    public void mSetOnRightButtonClickListener1( 
    		OnClickListener onRightClickListener) 
    {
    	btnRight1.setOnClickListener(onRightClickListener);
    }

    /**
     * 为左侧Button绑定点击事件
     * 
     * @param onLeftClickListener
     */
    public void mSetOnLeftButtonClickListener(OnClickListener onLeftClickListener) 
    {
        btnLeft.setOnClickListener(onLeftClickListener);
    }
}
