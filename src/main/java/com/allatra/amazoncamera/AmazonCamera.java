/*
 * Runs a full-screen camera screen that opens a device camera off the UI thread, shows its preview
 * in a surface view, and saves one captured JPEG to the public pictures directory. onResume starts
 * OpenCameraTask. If the open succeeds, initViewFinder adds a ViewFinder, whose surface callbacks
 * call startCameraPreview, and sets the picture size and rotation. The capture button calls
 * takePicture, and the JPEG callback hands the bytes to ImageSaveTask. The saved path, or an empty
 * one on failure, reaches the extension context as an IMAGEPATH status event. mCamera is shared by
 * the background task, the orientation listener and the extension context, and onPause releases
 * it.
 */
package com.allatra.amazoncamera;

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

public class AmazonCamera extends Activity
{
    static final String LOG_TAG = "Sample Custom Camera";
    /**
     * Resolved once when the class loads; ImageSaveTask writes every picture directly under this
     * directory.
     */
    static final String PICTURES_DIR =
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();

    Camera mCamera = null;
    /**
     * Replaced in onCreate by CameraUtil.getCameraInstanceId, which gives -1 when the device
     * reports neither a back nor a front camera.
     */
    int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    private ViewFinder mViewFinder = null;
    private OrientationEventListener mOrientationListener = null;
    /**
     * Set by takePicture to block a second capture and never reset in this class, so each activity
     * instance takes at most one picture.
     */
    private boolean mCaptureInProgress = false;
    private OpenCameraTask mOpenCameraTask = null;


    /**
     * Gives the display rotation measured the other way round the circle: 90 becomes 270, 270
     * becomes 90, and 0 and 180 stay. initViewFinder feeds this to CameraUtil.getCameraRotation as
     * the first picture rotation.
     */
    private static int convertDisplayRotation(Activity activity)
    {
        switch (getDisplayRotation(activity))
        {
            case 0: return 0;
            case 90: return 270;
            case 180: return 180;
            case 270: return 90;
        }

        return 0;
    }

    /**
     * Maps the display rotation constant to degrees in steps of 90. Any other value gives 0.
     */
    private static int getDisplayRotation(Activity activity)
    {
        int rotationNumber =
                activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotationNumber)
        {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }

        return 0;
    }

    /**
     * Runs on the UI thread once the camera is open. It enables the orientation listener, then
     * uses the extension context to find the layout, swap in a fresh ViewFinder and set the
     * picture size and rotation. Without a context, only the listener is enabled.
     */
    private void initViewFinder()
    {
        mOrientationListener.enable();
        if(AmazonCameraExtension.context != null) {
            FrameLayout frameLayout = findViewById(AmazonCameraExtension.context.getResourceId("id.viewfinder"));
            // The view finder of an earlier resume is replaced, not stacked under the new one.
            if (mViewFinder != null) frameLayout.removeView(mViewFinder);
            mViewFinder = new ViewFinder(this);
            frameLayout.addView(mViewFinder);


            // Skipped when no camera is held; the view finder is still added.
            if (mCamera != null) {
                int displayRotation = convertDisplayRotation(this);
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size bestSize = null;

                int maxWidth = 0;
                int maxHeight = 0;
                for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                    Log.i("AZER", "Available resolution: " + size.width + " " + size.height);

                    // Keeps the size with the largest area. For example, 1920x1080 followed by
                    // 1280x1440 keeps 1920x1080.
                    if (size.width * size.height > maxWidth * maxHeight) {
                        bestSize = size;
                        maxWidth = size.width;
                        maxHeight = size.height;
                    }
                }

                // bestSize stays null only when no supported size has a positive area, and then
                // the camera keeps its current picture size.
                if (bestSize != null)
                    parameters.setPictureSize(bestSize.width, bestSize.height);
                // Sets the first JPEG rotation from the display; the orientation listener
                // overwrites it as the device turns.
                parameters.setRotation(CameraUtil.getCameraRotation(
                        mCameraId, displayRotation));
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * Sends the path as an IMAGEPATH status event. Any other result goes out as the same event
     * with an empty string, so a listener recognises failure by the empty value. Nothing is sent
     * when no extension context exists.
     */
    private void onPictureComplete(String path)
    {
        if(path != null && path != "") {
            if(AmazonCameraExtension.context != null)
                AmazonCameraExtension.context.dispatchStatusEventAsync("IMAGEPATH", path);
        }else{
            if(AmazonCameraExtension.context != null) {
                AmazonCameraExtension.context.dispatchStatusEventAsync("IMAGEPATH", "");
            }
        }
   }

    @Override
    public void onBackPressed() {
        // The activity is finishing before the extension gets the CANCEL status event.
        super.onBackPressed();

        if(AmazonCameraExtension.context != null) {
            AmazonCameraExtension.context.dispatchStatusEventAsync("CANCEL", "OK");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Layout and view IDs are looked up by name through the extension context. Without a
        // context, the activity gets no content view and no capture button. With one, the context
        // also receives this activity so that cleardata can later stop its preview and finish it.
        super.onCreate(savedInstanceState);
        if(AmazonCameraExtension.context != null) {
            setContentView(AmazonCameraExtension.context.getResourceId("layout.activity_amazon_camera"));

            ImageButton button = findViewById(AmazonCameraExtension.context.getResourceId("id.com_allatra_amazon_applybutton"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePicture();
                }
            });
            AmazonCameraExtension.context.onCreateActivity(this);
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Chosen here, before onResume, which opens the camera with this ID.
        mCameraId = CameraUtil.getCameraInstanceId();

        // Keeps the JPEG rotation matched to how the device is held. initViewFinder enables the
        // listener and onPause disables it.
        mOrientationListener =
                new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
                {
                    @Override
                    public void onOrientationChanged(int orientation)
                    {
                        // Ignores updates while no camera is open or when the device lies flat and
                        // reports no orientation.
                        if(mCamera == null || orientation == ORIENTATION_UNKNOWN)
                            return;

                        Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setRotation(CameraUtil.getCameraRotation(
                                AmazonCamera.this.mCameraId, orientation));
                        mCamera.setParameters(parameters);
                    }
                };
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try {
            // If the open completes after this cancel, onCancelled releases that camera instead of
            // onPostExecute using it.
            mOpenCameraTask.cancel(true);
            mOrientationListener.disable();
            releaseCamera();
        } catch (Exception| Error e) {
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new task on each resume, because an AsyncTask instance runs only once; the camera is
        // reopened every time the activity resumes.
        mOpenCameraTask = new OpenCameraTask();
        mOpenCameraTask.execute(mCameraId);
    }

    /**
     * Clears the preview callback before release and nulls the field, so takePicture, the
     * orientation listener and startCameraPreview all see no camera afterwards.
     */
    public void releaseCamera()
    {
        if (mCamera != null)
        {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Called by ViewFinder when its surface is created and on every surface change. It sets the
     * preview rotation from the current display rotation, attaches the surface and starts the
     * preview. It returns early when no camera is open or the surface is gone, and an IOException
     * from attaching the surface is only logged.
     */
    public void startCameraPreview(SurfaceHolder surfaceHolder)
    {
        if (mCamera == null || surfaceHolder.getSurface() == null)
            return;

        try
        {
            int display = getDisplayRotation(this);
            mCamera.setDisplayOrientation(
                    CameraUtil.getDisplayOrientation(mCameraId, display));
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }


    public void takePicture()
    {
        if (!mCaptureInProgress && (mCamera != null))
        {
            mCaptureInProgress = true;
            // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
            mCamera.takePicture(null, null, mJPEGCallback);
        }
    }

    /**
     * Opens the camera on a background thread and keeps any failure in mException. onPostExecute
     * then either sets up the view finder or shows a toast and finishes the activity.
     */
    private class OpenCameraTask extends AsyncTask<Integer, Void, Void>
    {
        private Exception mException = null;

        @Override
        protected Void doInBackground(Integer... params)
        {
            if (params.length == 0)
            {
                mException = new NullPointerException(
                        "Open Camera Task Execution did not contain parameters");
            }

            int cameraID = params[0];
            try
            {
                mCamera = Camera.open(cameraID);
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                mException = e;
            }

            return null;
        }

        /** A camera opened after onPause cancelled this task is released here, on the UI thread. */
        @Override
        protected void onCancelled()
        {
            releaseCamera();
        }

        @Override
        protected void onPostExecute(Void param)
        {
            if (mException == null)
            {
                initViewFinder();
            }
            else
            {
                Log.e(LOG_TAG, mException.getLocalizedMessage(), mException);
                Toast.makeText(
                        AmazonCamera.this,
                        "The Camera is not available for use at this time.",
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Writes the JPEG bytes to a timestamped file and adds it to the media store off the UI
     * thread, then reports the file path, or an empty path if any step failed.
     */
    private class ImageSaveTask extends AsyncTask<byte[], Void, Void>
    {
        private StringBuilder filePath;
        private Exception mException = null;

        @Override
        protected Void doInBackground(byte[]... jpeg)
        {
            if (jpeg.length == 0)
            {
                mException = new NullPointerException(
                        "Image Save Task Execution did not contain parameters");
            }
            filePath = new StringBuilder();
            filePath.append(PICTURES_DIR).append(File.separator);

            // Timestamp to the second, so names take the form yyyyMMddHHmmss, an underscore, then
            // the fixed file name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            filePath.append(sdf.format(new Date())).append('_');

            String JPEG_FILE_NAME = "CalbeTecCameraImage.jpg";
            filePath.append(JPEG_FILE_NAME);

            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(filePath.toString());
                fos.write(jpeg[0]);
                // Also adds the file to the system image gallery with the fixed name as its title.
                // An exception here marks the save failed even though the file was already
                // written.
                MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        filePath.toString(),
                        JPEG_FILE_NAME,
                        null);
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                mException = e;
            }
            catch (Error e)
            {
                // Errors are wrapped so that onPostExecute reports a failure instead of the error
                // escaping the task.
                mException = new RuntimeException(e);
            }
            finally
            {
                try
                {
                    if (fos != null)
                        fos.close();
                }
                catch (IOException e)
                {
                    Log.e(LOG_TAG, e.getLocalizedMessage(), e);
                    // A failed close also marks the save failed, even when the write succeeded.
                    mException = e;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (mException == null)
            {
                onPictureComplete(filePath.toString());
            }
            else
            {
                onPictureComplete("");
            }
        }
    }

    /**
     * Passed to Camera.takePicture. It receives the JPEG bytes and starts a new ImageSaveTask so
     * the file is written on a background thread.
     */
    private Camera.PictureCallback mJPEGCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            ImageSaveTask copyTask = new ImageSaveTask();
            copyTask.execute(data);
        }
    };
}
