/*
 * Icon, label and click listener for a custom share entry.
 */
package com.soldatix.sharesdk;

import android.graphics.Bitmap;
import android.view.View;

/***
 * 自定义分享平台的显示logo
 */
public class CustomerLogo {

  public Bitmap logo;

  public String label;

  public View.OnClickListener listener;
}
