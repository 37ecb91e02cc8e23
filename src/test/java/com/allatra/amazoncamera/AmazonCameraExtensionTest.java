/*
 * Robolectric tests of the camera extension, driven through AirHost. open starts the preview with
 * openCameraPreview at 320 by 480 and a third argument of 0, then returns the top activity. One
 * test takes a picture, checks its file name in public Pictures and the single media store row,
 * then goes back. The other test clears the camera info and expects a toast and no camera screen.
 */
package com.allatra.amazoncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.adobe.fre.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AmazonCameraExtensionTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost(AmazonCameraExtension.class);
    }

    private AmazonCamera open() throws Exception {
        host.call("openCameraPreview", FREObject.newObject(320), FREObject.newObject(480), FREObject.newObject(0));
        return (AmazonCamera) host.top();
    }

    @Test
    public void takesOnePictureIntoPictures() throws Exception {
        AmazonCamera camera = open();
        assertTrue(((FrameLayout) host.view("viewfinder")).getChildAt(0) instanceof ViewFinder);
        assertTrue(camera.mCamera != null);
        // After a pause and resume followed by idle, the viewfinder must still hold exactly one
        // child, so resuming does not add a second preview.
        camera.onPause();
        camera.onResume();
        host.idle();
        assertEquals(1, ((FrameLayout) host.view("viewfinder")).getChildCount());

        host.tap("com_allatra_amazon_applybutton");
        // The event text after the IMAGEPATH/ prefix is the path of the saved file.
        String path = host.lastEvent().substring("IMAGEPATH/".length());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file name must be fourteen digits followed by the fixed _CalbeTecCameraImage.jpg
        // suffix.
        assertTrue(path, path.matches(pictures + "/\\d{14}_CalbeTecCameraImage\\.jpg"));
        assertTrue(Pictures.size(path)[0] > 0);
        try (Cursor rows = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }

        host.back();
        assertEquals("CANCEL/OK", host.lastEvent());
        // Only two events are sent in all: the image path and the cancel.
        assertEquals(2, host.events.size());
    }

    @Test
    public void withoutACameraTheScreenCloses() throws Exception {
        // With no camera info registered, the extension cannot open a camera and must close the
        // screen.
        ShadowCamera.clearCameraInfo();
        host.call("openCameraPreview", FREObject.newObject(320), FREObject.newObject(480), FREObject.newObject(0));
        assertEquals("The Camera is not available for use at this time.", ShadowToast.getTextOfLatestToast());
        assertTrue(!(host.top() instanceof AmazonCamera));
    }
}
