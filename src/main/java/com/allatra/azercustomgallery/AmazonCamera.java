package com.allatra.azercustomgallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Full-screen activity that shows a camera preview and takes one JPEG. It reports through the
 * static extension context: "OK" with the saved path, or "CANCEL".
 */
public class AmazonCamera extends Activity {

    static final String LOG_TAG = "Sample Custom Camera";

	static final String PICTURES_DIR = Environment.getExternalStoragePublicDirectory(
	    	      Environment.DIRECTORY_PICTURES).toString();
    Camera mCamera = null;
    int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private ViewFinder mViewFinder = null;
    private OrientationEventListener mOrientationListener = null;
    /**
     * Set by takePicture and never cleared here, so each instance of this activity captures at
     * most one picture.
     */
    private boolean mCaptureInProgress = false;
    private OpenCameraTask mOpenCameraTask = null;
	private Camera.PictureCallback mJPEGCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Saving the JPEG bytes runs in a background task, not on the UI thread.
            new ImageSaveTask().execute(data);
        }
    };
    
    
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up through the extension context. When it is null, no
        // layout is set and initViewFinder adds no view finder.
        if (AzrCustomGalleryExtension.context != null) { 
	        setContentView( AzrCustomGalleryExtension.context.getResourceId("layout.activity_amazon_camera")); 
	        ImageButton applyButton = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.com_allatra_amazon_applybutton"));
		    applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			takePicture();
			}});
            AzrCustomGalleryExtension.context.onCreateAmazonCameraActivity(this);
        }
        // Run the activity full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Find the ID of the camera to open
        mCameraId = CameraUtil.getCameraInstanceId();

        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @SuppressLint("NewApi")
			@Override
            public void onOrientationChanged(int orientation) {
                // Events can arrive before the camera opens or after it is released.
                // ORIENTATION_UNKNOWN (device lying flat) is ignored.
                if ((mCamera == null) || (orientation == OrientationEventListener.ORIENTATION_UNKNOWN))
                    return;

                // Changes only the rotation stored with the captured JPEG; the preview orientation
                // is left as it is.
                android.hardware.Camera.Parameters parameters = mCamera.getParameters();
                parameters.setRotation(CameraUtil.getCameraRotation(mCameraId, orientation));
                mCamera.setParameters(parameters);
            }
        };
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Open and initialize the camera on a background thread
        mOpenCameraTask = new OpenCameraTask();
        // The camera is opened again on every resume because onPause releases it.
        mOpenCameraTask.execute(mCameraId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any Exception or Error is swallowed so pausing always completes. If one step throws, the
        // steps after it are skipped.
        try {
		      mOpenCameraTask.cancel(true);
              mOrientationListener.disable();
              releaseCamera();
        } catch (Exception e) {
        } catch (Error er) {
        }
    }

    /**
     * When launched from the gallery, this stops and finishes the registered camera activity and
     * shows the host activity again. In that case CANCEL is sent only if showing the host throws.
     * Otherwise CANCEL is always sent.
     */
    public void onBackPressed(){
        super.onBackPressed();
        if (AzrCustomGalleryExtension.context != null) {
            if(AzrCustomGalleryExtension.context.isComeFromGallery){ 
                 if(AzrCustomGalleryExtension.context._amazonCameraActivity != null){
                     try{ AzrCustomGalleryExtension.context._amazonCameraActivity.mCamera.stopPreview();  } catch (Exception e) {} catch (Error er) {}
                     try{ AzrCustomGalleryExtension.context._amazonCameraActivity.finish();  } catch (Exception e) {} catch (Error er) {}
                     // Cleared so later back presses do not reach an activity that has already
                     // finished.
                     AzrCustomGalleryExtension.context._amazonCameraActivity = null;
                 }  
                 AzrCustomGalleryExtension.context.isComeFromGallery = false;
                 try{ AzrCustomGalleryExtension.context._activity.setVisible(true);  } catch (Exception e) {
                      AzrCustomGalleryExtension.context.dispatchStatusEventAsync("CANCEL", "OK");
                 } catch (Error er) {
                      AzrCustomGalleryExtension.context.dispatchStatusEventAsync("CANCEL", "OK");
                 }
              
            }
            else
            {
             AzrCustomGalleryExtension.context.dispatchStatusEventAsync("CANCEL", "OK");
            }
        }
       
    }



    /**
     * Starts the camera preview on the given surface.
     *
     * @param surfaceHolder The SurfaceHolder used to render the camera preview.
     */
    public void startCameraPreview(final SurfaceHolder surfaceHolder) {
        if ((mCamera != null) && (surfaceHolder.getSurface() != null)) {
            try {
                // determine the current display orientation and rotate the camera preview
                // accordingly
                final int displayRotation = getDisplayRotation(AmazonCamera.this);
                final int displayOrientation = CameraUtil.getDisplayOrientation(mCameraId, displayRotation);
                mCamera.setDisplayOrientation(displayOrientation);

                // Important: Call startPreview() to start updating the preview surface.
                // Preview must be started before you can take a picture.
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
            } catch (final IOException e) {
                Log.e(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    public void releaseCamera() {
        // stop and release camera
        if (mCamera != null) {
            // The preview callback is detached before release. Setting mCamera to null afterwards
            // lets the other methods' null checks skip a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Take the photo
     */
    public void takePicture() {
        // Ensure that take picture is only called once per capture
        if (!mCaptureInProgress && mCamera != null) {
            // Set before the capture call so a second tap before the JPEG callback arrives does
            // nothing.
            mCaptureInProgress = true;

            // Invoke the capture and use the PictureCallback to handle the resulting JPEG image
            mCamera.takePicture(null, null, mJPEGCallback);
        }
    }

    /**
     * Helper method invoked when a picture is taken by the user (on the UI thread).
     *
     * @param imagePath The path of the image saved on device storage
     */
    private void onPictureComplete(final String imagePath) {
        // A non-empty path sends "OK" with that path. A failed save passes "" and takes the CANCEL
        // branch.
        if (imagePath != null && imagePath != "") {
            if (AzrCustomGalleryExtension.context != null) { 
                    AzrCustomGalleryExtension.context.dispatchStatusEventAsync("OK", imagePath);
            }
        }
        else
        {
            if (AzrCustomGalleryExtension.context != null) {   
            AzrCustomGalleryExtension.context.dispatchStatusEventAsync("CANCEL", "OK");
            }
        }
    }

    /**
     * Initialize the camera, supported features, and set up the view finder.
     */
    @SuppressLint("NewApi")
	private void initViewFinder() {
        // Listen for orientation change events so that we can rotate the camera accordingly
        mOrientationListener.enable();
        if (AzrCustomGalleryExtension.context != null) { 
            final FrameLayout preview = findViewById(AzrCustomGalleryExtension.context.getResourceId("id.viewfinder"));
            // The view finder of an earlier resume is replaced, not stacked under the new one.
            if (mViewFinder != null) preview.removeView(mViewFinder);
            mViewFinder = new ViewFinder(this);
            preview.addView(mViewFinder);

            if (mCamera != null) {
                // The mirrored rotation is used for the initial JPEG rotation. For example,
                // ROTATION_90 gives 90, which converts to 270.
                final int displayRotation = convertDisplayRotation(this);

                // Set the picture size to the max
                final android.hardware.Camera.Parameters parameters = mCamera.getParameters();
                final List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
                
                int maxWidth = 0;
                int maxHeight = 0;
                Camera.Size biggestSize = null;

                // The size with the largest area is kept. For example, after 4000x3000, a
                // 1280x3200 entry is not taken although its height is larger.
                for (final Camera.Size size : sizeList) {
                    Log.i("AZER","Available resolution: "+size.width+" "+size.height);
                     if (size.width * size.height > maxWidth * maxHeight) {
                              maxWidth = size.width;
                              maxHeight = size.height;
                              biggestSize= size ; // set as wanted by default
                      }
                }

                // Null when the camera reports no picture sizes; the default size is kept then.
                if (biggestSize != null) {
                    parameters.setPictureSize(biggestSize.width, biggestSize.height);
                }

                // Update the camera parameters
                parameters.setRotation(CameraUtil.getCameraRotation(mCameraId, displayRotation));
                mCamera.setParameters(parameters); 

            }


        }
    }

    /**
     * @return Returns the integer rotation based on the current Display Rotation
     */
    private static int getDisplayRotation(final Activity activity) {
        // Any value other than 90, 180 or 270 maps to 0.
        switch (activity.getWindowManager().getDefaultDisplay()
                .getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * @return returns the converted rotation based on the getDisplayRotation method
     */
	private static int convertDisplayRotation(final Activity activity) {
            // 90 and 270 swap; 0 and 180 are unchanged.
            switch (getDisplayRotation(activity)) {
                case 90:
                    return 270;
                case 180:
                    return 180;
                case 270:
                    return 90;
                default:
                    return 0;
            }
    }

    /**
     * AsyncTask encapsulating the opening of the camera so it is not performed on the main thread.
     */
    private class OpenCameraTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Set on the background thread and read in onPostExecute on the UI thread.
         */
        private Exception mException = null;

        @Override
        protected Void doInBackground(Integer... params) {
            if (params.length == 0) {
                mException = new NullPointerException("Open Camera Task Execution did not contain parameters");
            }

            final int cameraInstanceIdToOpen = params[0];
            try {
                // Assigned from the background thread; the UI-thread code reads it afterwards.
                mCamera = Camera.open(cameraInstanceIdToOpen);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                mException = e;
            }

            return null;
        }

        /** A camera opened after onPause cancelled this task is released here, on the UI thread. */
        @Override
        protected void onCancelled() {
            releaseCamera();
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (mException == null) {
                // The camera was successfully opened update the UI and initialize the camera
                initViewFinder();
            } else {
                Log.e(LOG_TAG, mException.getLocalizedMessage(), mException);
                Toast.makeText(AmazonCamera.this, "The Camera is not available for use at this time.", Toast.LENGTH_LONG).show();
                // The camera could not be opened, so the activity closes after the toast.
                finish();
            }
        }
    }

    private class ImageSaveTask extends AsyncTask<byte[], Void, Void> {
        private Exception mException = null;
        /**
         * Built in doInBackground and read in onPostExecute.
         */
        private StringBuilder filePath;

        @Override
        protected Void doInBackground(byte[]... imageData) {
            if (imageData.length == 0) {
                mException = new NullPointerException("Image Save Task Execution did not contain parameters");
            }

            filePath = new StringBuilder();
            filePath.append(PICTURES_DIR).append(File.separator);
            // The file name is the timestamp digits, then '_', then the fixed name, placed under
            // PICTURES_DIR.
            final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            filePath.append(format.format(new Date()))
                    .append('_');

            // Append a file name to this path
            final String fileName = "CalbeTecCameraImage.jpg";
            filePath.append(fileName);

            FileOutputStream out = null;

            try {
                // Instantiate a FileOutputStream with the filepath
                final String pathToSaveTo = filePath.toString();
                out = new FileOutputStream(pathToSaveTo);
                out.write(imageData[0]);

                // Also registers the image with MediaStore, using fileName as the title.
                MediaStore.Images.Media.insertImage(getContentResolver(), filePath.toString(), fileName, null);
            } catch (final Exception e) {
                Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                mException = e;
            } catch (final Error er) {
                mException = new RuntimeException(er);
            } finally {
                try {
                    if (out != null) {
                        // Always close the FileOutputStream
                        out.close();
                    }
                } catch (final IOException e) {
                    Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                    mException = e;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (mException == null) {
                // On success the full saved path is reported.
                onPictureComplete(filePath.toString());
            } else {
                onPictureComplete("");
            }
        }
    }


}
