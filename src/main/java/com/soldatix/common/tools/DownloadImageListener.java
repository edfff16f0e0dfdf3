/*
 * Callback contract delivering a loaded image drawable or a failure.
 */
package com.soldatix.common.tools;

import android.graphics.drawable.BitmapDrawable;

public interface DownloadImageListener {
	
	void onImageLoadSuccess(BitmapDrawable b,String fromUrl);
	
	void onImageLoadFail(String fromUrl);
}
