/*
 * Surface view that hands its surface to the activity. On creation and on every size or format
 * change it calls startCameraPreview, which starts the preview with the current rotation.
 * Destroying the surface does nothing here; the activity's onPause releases the camera.
 */
package com.allatra.amazoncamera;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ViewFinder extends SurfaceView implements SurfaceHolder.Callback {
	private AmazonCamera mActivity;

	public ViewFinder(AmazonCamera activity)
	{
		super(activity);
		mActivity = activity;
		SurfaceHolder surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceChanged(
			SurfaceHolder holder, int format, int width, int height)
	{
		if (mActivity != null)
			mActivity.startCameraPreview(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mActivity != null)
			mActivity.startCameraPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

}
