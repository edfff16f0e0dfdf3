/*
 * Lets the user rotate and crop one picture whose path arrives in the launching intent's "image"
 * extra, then returns the path of the cropped copy. onCreate sets the layout, finds the views,
 * wires the buttons and loads the bitmap, in that order. mBitmap_High holds the current working
 * bitmap: rotation replaces it, cropping overwrites it and onDestroy recycles it. mCrop draws the
 * crop frame over mImage, and its finish callback turns rotation back on through isCanDo. On OK
 * the cropped bitmap is written to the crop directory, and its path goes back to the caller as the
 * "imageName" extra with RESULT_OK.
 */
package com.soldatix.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.soldatix.sjb.R;
import com.soldatix.util.DateUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.ImageUtil;

import java.util.Date;

/**
 * 裁剪照片
 * 
 */
public class ActCropImage extends Activity {

	private Button mFinish;
	private ImageButton mBack;
	private ImageButton mLeftRotate;
	private ImageButton mRightRotate;
	private CropImageView mImage;

	private String image;
	private Bitmap mBitmap_High;
	private CropImage mCrop;

	private boolean isCanDo = true;// 是否能够进行旋转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comm_edit_image);

		initUI();
	}

	/**
	 * Order matters here: setListener and init both use the view fields that findViewById fills
	 * in.
	 */
	protected void initUI() {
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		mBack = (ImageButton) findViewById(R.id.btn_back);
		mFinish = (Button) findViewById(R.id.btn_ok);
		mImage = (CropImageView) findViewById(R.id.image);
		mLeftRotate = (ImageButton) findViewById(R.id.btn_left_rotate);
		mRightRotate = (ImageButton) findViewById(R.id.btn_right_rotate);
	}

	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When no "image" extra was given, init never created mCrop or loaded a bitmap, so
				// this check keeps the OK button from touching them.
				if (!TextUtils.isEmpty(image)) {
					// 获取裁切后生成的图片
					mBitmap_High = mCrop.cropAndSave(mBitmap_High);

					// The file name is the current time to the second, so two saves within the
					// same second yield the same path.
					String filePath = FileUtil.getSDCropPath() + DateUtil.getInstance().format(new Date(), "yyyyMMddHHmmss") + ".jpg";
					ImageUtil.saveBitmapFile(mBitmap_High, filePath, ".JPG");

					// Reusing the launching intent sends its original extras back to the caller
					// along with imageName.
					Intent intent = getIntent();
					intent.putExtra("imageName", filePath);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mLeftRotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateImg(-90);
			}
		});

		mRightRotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateImg(90);
			}
		});
	}

	private void init() {
		image = getIntent().getStringExtra("image");
		if (!TextUtils.isEmpty(image)) {
			mBitmap_High = ImageUtil.getImage(image, 1024, 1024, false);
			mImage.setImageBitmap(mBitmap_High);
			// 加载原图
			mImage.setImageBitmapResetBase(mBitmap_High, true);
			// 设置原图上剪切图片
			mCrop = new CropImage(this, mImage, 1, true);

			mCrop.setListenner(new CropImage.onRunnableFinishListenner() {

				@Override
				public void doFinish() {
					mImage.setImageBitmap(mBitmap_High);
					isCanDo = true;
				}
			});

			mCrop.crop(mBitmap_High);
		}
	}

	/**
	 * 旋转图片
	 * 
	 * @param value 旋转角度
	 */
	private void rotateImg(int value) {
		if (isCanDo) {
			// The flag is cleared before the work and set back only by mCrop's doFinish callback,
			// so taps that arrive while a crop restart is under way are ignored.
			isCanDo = false;
			try {
				Matrix matrix = new Matrix();
				matrix.postRotate(value);
				// A turn of 90 degrees either way swaps the sides: an 800x600 bitmap becomes
				// 600x800.
				mBitmap_High = Bitmap.createBitmap(mBitmap_High, 0, 0, mBitmap_High.getWidth(), mBitmap_High.getHeight(), matrix, true);
				// The old crop frame is cancelled before a new one is started on the rotated
				// bitmap.
				mCrop.cropCancel(); // 关闭前一张图片的剪切页面
				mCrop.crop(mBitmap_High); // 开启下一张图片的剪切页面

				mImage.setImageBitmap(mBitmap_High);
			} catch (Exception e) {
				Log.e("ActCropImage--->rotateImg", e.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 释放图片
		if (mBitmap_High != null) {
			mBitmap_High.recycle();
			mBitmap_High = null;
		}
	}
}
