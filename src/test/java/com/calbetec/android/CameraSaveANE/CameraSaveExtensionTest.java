/*
 * Checks the other extension's device queries, its stored picker state and the ForwarderActivity
 * picker round trip against the device that AirHost sets up. Memory figures and installed apps
 * come from the host's setup, so the expected values use the same shifts. The picker test answers
 * the chooser the forwarder starts in three ways: with a media store row, with a row from a
 * provider that gives only a name, and with a cancel. It reads each outcome from the last status
 * event.
 */
package com.calbetec.android.CameraSaveANE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.adobe.fre.AirHost;
import com.adobe.fre.Pictures;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraSaveExtensionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AirHost host;

    /** A provider whose rows give a name but no file path, as many document providers do. */
    public static class NamesOnly extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever projection is asked for, the cursor has only a display name column and one
            // row naming the URI's last path segment, so a reader looking for a file path finds
            // none.
            MatrixCursor names = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            names.addRow(new Object[] {uri.getLastPathSegment()});
            return names;
        }

        @Override
        public String getType(Uri uri) {
            // The fixed type makes every URI read as a JPEG; insert, delete and update change
            // nothing.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The host builds CameraSaveExtension, creates its context and binds it to the host's
        // first activity.
        host = new AirHost(CameraSaveExtension.class);
    }

    @Test
    public void reportsTheDevice() throws Exception {
        // The host sets total memory to 2L << 30 bytes (2147483648), available memory to 1L << 30
        // and the threshold to 128L << 20. The results are numbers, so the expected text is
        // String.valueOf of the double, such as 2.147483648E9.
        assertEquals(String.valueOf((double) (2L << 30)), host.call("getTotalMemory").toString());
        assertEquals(String.valueOf((double) (1L << 30)), host.call("getAvailableMemory").toString());
        assertEquals(String.valueOf((double) (128L << 20)), host.call("getMemoryThreshold").toString());
        // The host never sets MemoryInfo.lowMemory, so it stays false.
        assertFalse(host.call("getLowMemory").getAsBool());
        assertTrue(host.call("getOSInfo").getAsString().startsWith("MODEL="));
    }

    @Test
    public void tellsWhatTheDeviceCanDo() throws Exception {
        // The host registers a camera feature, a camera app and an image picker but no Instagram;
        // turning the feature off flips camera availability.
        assertTrue(host.call("isCameraAvailable").getAsBool());
        assertTrue(host.call("isImagePickerAvailable").getAsBool());
        assertFalse(host.call("isInstagramAvailable").getAsBool());
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertFalse(host.call("isCameraAvailable").getAsBool());
    }

    @Test
    public void pickerStateIsReadAsAPathAndDeleted() throws Exception {
        // With nothing stored, the result's text is "null".
        assertEquals("null", host.call("pickerStateRead").toString());
        File picture = Pictures.jpeg(folder.getRoot(), "p.jpg", 12, 8);
        // A media store URI is stored, and reading it gives back the picture file's path.
        host.app.getSharedPreferences(CameraSaveExtensionContext.PICKER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(CameraSaveExtensionContext.PICKER_STATE, host.addPicture(picture).toString()).commit();
        assertEquals(picture.getPath(), host.call("pickerStateRead").getAsString());
        // The width function returns Java null rather than a number.
        assertNull(host.call("getPickedImageWidth"));

        // A plain path is stored and read back as it is; deleting the state makes the next read
        // give "null" again.
        host.app.getSharedPreferences(CameraSaveExtensionContext.PICKER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(CameraSaveExtensionContext.PICKER_STATE, picture.getPath()).commit();
        assertEquals(picture.getPath(), host.call("pickerStateRead").getAsString());
        host.call("pickerStateDelete");
        assertEquals("null", host.call("pickerStateRead").toString());
        // Both functions give Java null here.
        assertNull(host.call("browseImaggeInit"));
        assertNull(host.call("checkImage"));
    }

    @Test
    public void forwarderReportsThePickedPathOrAnError() throws Exception {
        File picture = Pictures.jpeg(folder.getRoot(), "p.jpg", 12, 8);
        // Launched with an empty intent, the forwarder starts a chooser, which the host records as
        // the first request; its EXTRA_INTENT is the GET_CONTENT request.
        ForwarderActivity forwarder = host.launch(ForwarderActivity.class, new Intent());
        Intent chooser = host.started.get(0);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answered with the picture's media store row, the forwarder reports return_path with the
        // absolute path and finishes.
        host.answer(true, host.addPicture(picture));
        assertEquals("return_path/" + picture.getPath(), host.lastEvent());
        assertTrue(forwarder.isFinishing());

        Robolectric.setupContentProvider(NamesOnly.class, "names");
        host.launch(ForwarderActivity.class, new Intent());
        host.answer(true, Uri.parse("content://names/p.jpg"));
        assertEquals("return_path//p.jpg", host.lastEvent());

        forwarder = host.launch(ForwarderActivity.class, new Intent());
        // A cancel reports error_return with yes2 as the level and also finishes the forwarder.
        host.answer(false, null);
        assertEquals("error_return/yes2", host.lastEvent());
        assertTrue(forwarder.isFinishing());
        // BrowseImageListen must at least launch from an empty intent.
        assertTrue(host.launch(BrowseImageListen.class, new Intent()) != null);
    }
}
