/*
 * Shows one local image file, whose path arrives in the IMG intent extra built by createIntent, in
 * an ImageZoomView. Touch gestures, through SimpleImageZoomListener, and the ZoomControls buttons
 * both change the same ImageZoomState. Each change is pushed to the view with notifyObservers.
 * Tapping the image shows or hides the zoom controls. A missing file or a decode failure shows an
 * alert and finishes the activity, and the decoded bitmap is recycled when the activity is
 * destroyed.
 */
package com.soldatix.common.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ZoomControls;

import com.soldatix.common.task.SimpleImageZoomListener;
import com.soldatix.sjb.R;
import com.soldatix.util.DialogUtil;
import com.soldatix.widget.ImageZoomState;
import com.soldatix.widget.ImageZoomView;

import java.io.File;

public class ImageZoomActivity extends Activity {

    public static final String IMG = "__image_name__";

    private ImageZoomView zoomView;
    private SimpleImageZoomListener zoomListener;
    private ImageZoomState zoomState;
    private Bitmap bitmap;
    private ZoomControls zoomCtrl;

    public static Intent createIntent(Activity act, String imgFile) {
        Intent intent = new Intent(act, ImageZoomActivity.class);
        intent.putExtra(ImageZoomActivity.IMG, imgFile);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_zoom_layout);
        String fname = getIntent().getStringExtra(IMG);
        // A null extra and a path that does not exist both end in the "not found" branch below.
        if (fname != null && new File(fname).exists()) {
            try {
                // decodeFile returns null for data it cannot decode instead of throwing; the catch
                // handles exceptions and running out of memory.
                bitmap = BitmapFactory.decodeFile(fname);
            } catch (Exception | OutOfMemoryError e) {
                DialogUtil.alert(this, "加载图片出错，无法加载大图片!");
                this.finish();
                // The return stops the view setup from running on an activity that is already
                // finishing.
                return;
            }
            zoomState = new ImageZoomState();
            zoomListener = new SimpleImageZoomListener();
            zoomListener.setZoomState(zoomState);

            zoomCtrl = (ZoomControls) this.findViewById(R.id.zoomCtrl);
            // This must run after zoomState is created, because the button listeners read it when
            // they are clicked.
            setImageController();

            zoomView = (ImageZoomView) this.findViewById(R.id.zoomView);
            zoomView.setImage(bitmap);
            zoomView.setImageZoomState(zoomState);
            zoomView.setOnTouchListener(zoomListener);
            zoomView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setFullScreen();
                }
            });
        } else {
            DialogUtil.alert(this, "图片不存在!");
            this.finish();
        }
    }

    private void setImageController() {
        zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each zoom-in tap adds 0.25 to the zoom level, for example 1.0 to 1.25;
                // notifyObservers then makes the view redraw.
                float zoom = zoomState.getmZoom() + 0.25f;
                zoomState.setmZoom(zoom);
                zoomState.notifyObservers();
            }
        });
        zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each zoom-out tap subtracts 0.25, for example 1.0 to 0.75.
                float zoom = zoomState.getmZoom() - 0.25f;
                zoomState.setmZoom(zoom);
                zoomState.notifyObservers();
            }
        });
    }

    private void setFullScreen() {
        if (zoomCtrl != null) {
            if (zoomCtrl.getVisibility() == View.VISIBLE) {
                // hide() leaves the controls GONE, so the next tap reaches the show() branch. A
                // state of INVISIBLE matches neither branch.
                zoomCtrl.hide();
            } else if (zoomCtrl.getVisibility() == View.GONE) {
                zoomCtrl.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (this.bitmap != null) {
            // Recycling frees the bitmap's pixel memory once the view will no longer draw it.
            this.bitmap.recycle();
        }
        super.onDestroy();
    }
}
