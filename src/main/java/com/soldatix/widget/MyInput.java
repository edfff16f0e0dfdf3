/*
 * Inflates a shared form-row layout with a label and one value view. In clickable mode the value
 * view is a TextView with a right arrow; otherwise it is an EditText. The clickable attribute,
 * read once in init, is stored in mClickable. From then on it decides which child mGetValue and
 * mSetValue use. Other attributes set the label, icon, input type and row background, all read by
 * styleable index.
 */
package com.soldatix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldatix.sjb.R;

/**
 * 通用输入框
 */
public class MyInput extends RelativeLayout
{
    private TextView myLabel;
    private EditText myInput;
    private TextView myText;
    private RelativeLayout myLayout;
    /**
     * Fixed at init; mSetClickable does not change it, so values keep going to the same child.
     */
    private boolean mClickable;

    public MyInput(Context context)
    {
        this(context, null);
    }

    public MyInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.comm_input, this);

        myLabel = (TextView) findViewById(R.id.my_input_label);
        myInput = (EditText) findViewById(R.id.my_input_etxt);
        myText = (TextView) findViewById(R.id.my_input_text);
        myLayout = (RelativeLayout) findViewById(R.id.my_input_layout);
        this.init(attrs);
    }

    private void init(AttributeSet attrs)
    {

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.MyInput);

        try
        {
            /* 标题 */
            String label = typedArray.getString(0);
            if (label != null)
            {
                myLabel.setText(label);
            }
            
            /* 表单是否可以编辑 */
            boolean enabled = typedArray .getBoolean(3, false);
            // Editability defaults to false, so the EditText is disabled unless the XML enables
            // it.
            myInput.setEnabled(enabled);

            /* 表单内容 */
            String value = typedArray.getString(1);
            String hint = typedArray.getString(4);
            int minLines = typedArray.getInt(8, 1);
            mClickable = typedArray.getBoolean(7, false);
            // Clickable mode hides the EditText with GONE, so it takes no space, and puts the
            // value, hint and min lines on the arrowed TextView instead.
            if (mClickable) 
            {
                myText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.arrow_right, 0);
                myText.setVisibility(View.VISIBLE);
				myInput.setVisibility(View.GONE);
                myText.setText(value);
                myText.setHint(hint);
                myText.setMinLines(minLines);
            } 
            else
            {
                myInput.setText(value);
                myInput.setHint(hint);
				myInput.setMinLines(minLines);
				myInput.setVisibility(View.VISIBLE);
				myText.setVisibility(View.GONE);
            }
            // The whole row is clickable only in clickable mode.
            myLayout.setClickable(mClickable);

            /* 输入框类型 */
            int type = typedArray.getInt(2, 0);
            if (myInput != null) 
            {
                // These are android InputType values: 129 is text plus password variation (1 +
                // 128), and 131074, 131075 and 131073 add the multi-line flag (131072) to number
                // (2), phone (3) and text (1).
                if (type == 1)
                {
                    // 密码
                    myInput.setInputType(129);
                }
                else if (type == 2)
                {
                    // 数字
                    myInput.setInputType(131074);
                } else if (type == 3) {
                    // 电话
                    myInput.setInputType(131075);
                } else {
                    // 普通输入
                    myInput.setInputType(131073);
                }
            }

            /* 子父布局样式（单/上/中/下/标题） */
            int backgroundType = typedArray.getInt(5, 0);
            if (myLayout != null)
            {
                // Values 0 to 4 pick single, top, middle, bottom or title row backgrounds; any
                // other value keeps the layout's own background.
                if (backgroundType == 0)
                { // 单
                    myLayout.setBackgroundResource(R.drawable.table_single);
                } 
                else if (backgroundType == 1)
                { // 上
                    myLayout.setBackgroundResource(R.drawable.table_top);
                } 
                else if (backgroundType == 2)
                { // 中
                    myLayout.setBackgroundResource(R.drawable.table_middle);
                } 
                else if (backgroundType == 3)
                { // 下
                    myLayout.setBackgroundResource(R.drawable.table_bottom);
                } 
                else if (backgroundType == 4)
                { // 标题
                    myLayout.setBackgroundResource(R.drawable.table_title);
                }
            }
            
            /* 标题显示的图片 */
            Drawable icon = typedArray.getDrawable(6);
            if (icon != null) 
            {
                myLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                // The icon sits left of the label with 5 pixels between them.
                myLabel.setCompoundDrawablePadding(5);
            }
        }
        catch (Exception e) 
        {
        }
        finally 
        {
            // Exceptions above are swallowed, so later attributes stay unapplied, but recycle
            // always runs.
            typedArray.recycle();
        }
    }

    /**
     * 获取表单值
     * 
     * @return
     */
    public String mGetValue() 
    {
        // Reads whichever child held the value at init; an empty field returns an empty string.
        if (mClickable)
        {
			return myText.getText().toString();
        } 
        else 
        {
            return myInput.getText().toString();
        }
    }

    /**
     * 设置表单值
     * 
     * @param text
     */
    public void mSetValue(String text)
    {
        if (mClickable)
        {
            myText.setText(text);
        }
        else
        {
            myInput.setText(text);
        }
    }

    /**
     * 设置标题值
     * 
     * @param text
     */
    public void mSetLabelText(String text)
    {
        myLabel.setText(text);
    }

    /**
     * 设置标题
     * 
     * @param resId
     */
    public void mSetLabelText(int resId)
    {
        myLabel.setText(resId);
    }

    /**
     * 设置是否可以点击
     * 
     * @param clickable
     */
    public void mSetClickable(boolean clickable)
    {
        // Row clickability and EditText enablement change together; the TextView arrow is removed
        // or restored to match.
        myLayout.setClickable(clickable);
		myInput.setEnabled(clickable);
        if (!clickable)
        {
            myText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else
        {
            myText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        }
    }

    /**
     * 设置点击事件
     * 
     * @param onClickListener
     */
    public void mSetOnClickListener(OnClickListener onClickListener)
    {
        // setOnClickListener also makes the layout clickable, overriding a false set at init.
        myLayout.setOnClickListener(onClickListener);
    }

}
