/*
 * Drives the gallery extension's camera functions through AirHost, which plays the device, the
 * system camera and the person. Each test calls a function by name and lets the host start or
 * answer the screens it opens. It then checks the status events sent back as "code/level" strings,
 * the picture file that was written and the media store's row count.
 */
package com.allatra.azercustomgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.adobe.fre.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraFlowsTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost(AzrCustomGalleryExtension.class);
    }

    /**
     * Counts every row of the external images table, passing no projection or filter;
     * try-with-resources closes the cursor.
     */
    private int mediaStoreRows() {
        try (Cursor rows = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void systemCameraWritesIntoANewMediaStoreRow() throws Exception {
        host.call("openCamera");
        // The host does not launch the capture request itself; it lands in started, where answer
        // finds it.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.started.get(0).getAction());
        // With OK the host writes a 640x480 JPEG to the request's EXTRA_OUTPUT before it delivers
        // the result. The size check therefore ties the reported path to that file, and the single
        // row to the output the extension set up.
        host.answer(true, null);
        String path = host.lastEvent().substring("OK/".length());
        assertArrayEquals(new int[] {640, 480}, Pictures.size(path));
        assertEquals(1, mediaStoreRows());
    }

    @Test
    public void cancelledCaptureDeletesTheRow() throws Exception {
        host.call("openCamera");
        // A cancelled answer writes nothing, and the count falling to zero shows that the row made
        // for the capture does not outlive the cancel.
        host.answer(false, null);
        assertEquals("[CANCEL/OK]", host.events.toString());
        assertEquals(0, mediaStoreRows());
    }

    @Test
    public void withoutACameraTheCaptureIsCancelled() throws Exception {
        // With the camera feature turned off, the extension shows a toast and sends only the
        // cancel event.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        host.call("openCamera");
        assertEquals("This device does not have a camera.", ShadowToast.getTextOfLatestToast());
        assertEquals("[CANCEL/OK]", host.events.toString());
    }

    @Test
    public void previewCameraTakesAPictureOrIsCancelled() throws Exception {
        host.call("openAmazonCameraPreview", FREObject.newObject(320), FREObject.newObject(480), FREObject.newObject(0));
        // AmazonCamera is one of the app's classes, so the host launched it and it is the top
        // activity.
        AmazonCamera camera = (AmazonCamera) host.top();
        // The pause and resume cycle comes before the check, so the viewfinder must still hold
        // exactly one child after a resume.
        camera.onPause();
        camera.onResume();
        host.idle();
        assertEquals(1, ((FrameLayout) host.view("viewfinder")).getChildCount());
        host.tap("com_allatra_amazon_applybutton");
        String path = host.lastEvent().substring("OK/".length());
        // The apply button's event carries a JPEG path with this suffix and a nonzero width; back
        // afterwards sends a cancel.
        assertTrue(path.endsWith("_CalbeTecCameraImage.jpg") && Pictures.size(path)[0] > 0);
        host.back();
        assertEquals("CANCEL/OK", host.lastEvent());
    }

    @Test
    public void backFromTheGalleryCameraReturnsToTheGallery() throws Exception {
        host.call("openGallery", FREObject.newObject(1), FREObject.newObject(false), FREObject.newObject("All"),
                FREObject.newObject(320), FREObject.newObject(480), FREObject.newObject(0), FREObject.newObject(true));
        host.tap("button_camera");
        assertTrue(host.top() instanceof AmazonCamera);
        host.back();
        assertTrue(host.top() instanceof Gallery);
        // Only the gallery's creation event is recorded, so leaving the camera with back returns
        // to the gallery without sending anything to AIR.
        assertEquals("[ONCREATE/OK]", host.events.toString());
    }
}
