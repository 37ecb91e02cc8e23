/*
 * A camera preview surface that registers itself for its own surface callbacks and asks the owning
 * AmazonCamera to start its preview on them.
 */
package com.allatra.azercustomgallery;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ViewFinder extends SurfaceView implements SurfaceHolder.Callback {
    private AmazonCamera mActivity;

    public ViewFinder(AmazonCamera activity) {
        super(activity);
        mActivity = activity;
        getHolder().addCallback(this);
    }

    /**
     * Android calls this at least once after surfaceCreated, so startCameraPreview runs at least
     * twice for each new surface.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mActivity != null)
            mActivity.startCameraPreview(holder);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (mActivity != null)
            mActivity.startCameraPreview(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
};
