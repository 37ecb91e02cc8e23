/*
 * Robolectric tests of the custom gallery extension, each on a fresh AirHost. They cover
 * permission checks and requests answered through PermissionsRequestActivity, and original-image
 * copies scaled and cached under bfn_cache. They also cover bitmap data saved as JPEG under DCIM,
 * sharing through chooser intents, temp file deletion, device figures and Instagram detection.
 * Pictures shared or opened from other apps must come back as a calbetec URI carrying the file
 * path. Events are read from host.lastEvent or host.events, and started intents from host.started.
 */
package com.allatra.azercustomgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.adobe.fre.Pictures;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AzrCustomGalleryExtensionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost(AzrCustomGalleryExtension.class);
    }

    private boolean camera() throws Exception {
        return host.call("checkPermission", FREObject.newObject("android.permission.CAMERA")).getAsBool();
    }

    private void request() throws Exception {
        host.call("requestPermissions", AirHost.array("android.permission.CAMERA"));
        // A request opens PermissionsRequestActivity, which answerPermissions then answers.
        assertTrue(host.top() instanceof PermissionsRequestActivity);
    }

    @Test
    public void permissionsAreCheckedAndRequested() throws Exception {
        assertFalse(camera());
        request();
        // The first flag grants. The second marks a denial as permanent, matching ExampleHost's
        // grant, deny and deny-for-good steps.
        host.answerPermissions(true, false);
        assertEquals("onRequestPermissionsResult/PERMISSION_FINISHED", host.lastEvent());
        assertTrue(camera());
    }

    @Test
    public void deniedPermissionsFinishTooUnlessDeniedForGood() throws Exception {
        request();
        host.answerPermissions(false, false);
        // A plain denial still sends the finished event, so the list holds exactly that one entry.
        assertEquals("[onRequestPermissionsResult/PERMISSION_FINISHED]", host.events.toString());
        request();
        host.answerPermissions(false, true);
        // A permanent denial sends no new event and shows an alert dialog instead.
        assertEquals(1, host.events.size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void originalImageIsACopyInTheDiskCache() throws Exception {
        File turned = Pictures.turnedJpeg(folder.getRoot(), "p.jpg", 400, 200);
        host.call("getOriginalImage", FREObject.newObject(turned.getPath()), FREObject.newObject(200),
                FREObject.newObject(100));
        String copy = host.lastEvent().substring("ORIGINAL_PATH/".length());
        // The cache name joins makro_kind_, the requested 200x100 and the source path with slashes
        // turned into underscores; for example, /tmp/p.jpg becomes makro_kind_200x100_tmp_p.jpg.
        assertEquals(new File(host.app.getExternalCacheDir(),
                "bfn_cache/makro_kind_200x100" + turned.getPath().replace("/", "_")).getPath(), copy);
        // The 400 by 200 source is turned by its EXIF tag to 200 by 400, and the copy is half of
        // that, 100 by 200.
        assertArrayEquals(new int[] {100, 200}, Pictures.size(copy));

        // Backdating the copy shows whether the next call rewrites it. A modified time still at
        // 1000 means the cached file was reused.
        new File(copy).setLastModified(1000);
        host.call("getOriginalImage", FREObject.newObject(turned.getPath()), FREObject.newObject(200),
                FREObject.newObject(100));
        assertEquals("ORIGINAL_PATH/" + copy, host.lastEvent());
        assertEquals(1000, new File(copy).lastModified());
        // A different size gives a different cache name. A 400 by 400 request returns the turned
        // picture at its full 200 by 400.
        host.call("getOriginalImage", FREObject.newObject(turned.getPath()), FREObject.newObject(400),
                FREObject.newObject(400));
        assertArrayEquals(new int[] {200, 400}, Pictures.size(host.lastEvent().substring("ORIGINAL_PATH/".length())));

        File text = folder.newFile("notes.txt");
        host.call("getOriginalImage", FREObject.newObject(text.getPath()), FREObject.newObject(200),
                FREObject.newObject(100));
        // A file that does not decode as a picture gets its own path back instead of a copy.
        assertEquals("ORIGINAL_PATH/" + text.getPath(), host.lastEvent());
    }

    private File onlyFile(File dir) {
        // Only plain files are listed, so subfolders of DCIM such as 100CALBETEC are ignored when
        // the second save is checked.
        File[] files = dir.listFiles(File::isFile);
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void bitmapDataIsSavedAsJpeg() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        host.call("saveBitmapData", AirHost.bitmapData(Pictures.jpeg(folder.getRoot(), "p.jpg", 120, 80)),
                FREObject.newObject(true));
        assertEquals("ok/status", host.lastEvent());
        String saved = onlyFile(new File(dcim, "100CALBETEC")).getPath();
        assertArrayEquals(new int[] {120, 80}, Pictures.size(saved));
        // The centre pixel must stay within JPEG loss of COLOUR, so saving keeps the bitmap's
        // colours.
        assertTrue(Pictures.hasTheColour(saved));

        host.call("saveBitmapData", AirHost.bitmapData(Pictures.jpeg(folder.getRoot(), "q.jpg", 60, 40)),
                FREObject.newObject(false));
        assertEquals("ok/status", host.lastEvent());
        assertArrayEquals(new int[] {60, 40}, Pictures.size(onlyFile(dcim).getPath()));
    }

    @Test
    public void failedSaveSendsErr() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // DCIM is replaced with a plain file so that the save cannot write, and the failure must
        // surface as err/status.
        dcim.delete();
        dcim.createNewFile();
        host.call("saveBitmapData", AirHost.bitmapData(Pictures.jpeg(folder.getRoot(), "p.jpg", 12, 8)),
                FREObject.newObject(false));
        assertEquals("err/status", host.lastEvent());
    }

    private Intent shared() {
        // The last started intent must be a chooser, and the share intent it wraps is returned.
        Intent chooser = host.started.get(host.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesToInstagramOrToOtherApps() throws Exception {
        host.call("saveToInstagram", AirHost.bitmapData(Pictures.jpeg(folder.getRoot(), "p.jpg", 12, 8)));
        assertEquals("ok/status", host.lastEvent());
        Intent instagram = shared();
        assertEquals("com.instagram.android", instagram.getPackage());
        File cache = new File(host.app.getExternalCacheDir(), "bfn_cache");
        // The Instagram share leaves exactly one temporary JPEG in bfn_cache, at the same 12 by 8
        // as the input.
        String temporary = onlyFile(cache).getPath();
        assertArrayEquals(new int[] {12, 8}, Pictures.size(temporary));
        assertTrue(Pictures.hasTheColour(temporary));

        host.call("AzrNativeSocialAvtivityShow", AirHost.bitmapData(Pictures.jpeg(folder.getRoot(), "q.jpg", 12, 8)),
                FREObject.newObject("Photo"), FREObject.newObject("Beach"));
        assertEquals("ok/status", host.lastEvent());
        // EXTRA_TEXT joins the title and the text as "title - text", while EXTRA_SUBJECT is the
        // title alone.
        assertEquals("Photo - Beach", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Photo", shared().getStringExtra(Intent.EXTRA_SUBJECT));
        for (File shared : cache.listFiles()) assertTrue(Pictures.hasTheColour(shared.getPath()));

        host.call("AzrNativeSocialAvtivityShow", AirHost.bitmapData(Pictures.jpeg(folder.getRoot(), "r.jpg", 12, 8)),
                FREObject.newObject("Photo"), FREObject.newObject(""));
        // When the text is empty the separator is dropped, leaving only the title.
        assertEquals("Photo", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deletesTheTempFile() throws Exception {
        File temp = folder.newFile("temp.jpg");
        host.call("deleteTempFile", FREObject.newObject(temp.getPath()));
        assertFalse(temp.exists());
    }

    @Test
    public void reportsTheDevice() throws Exception {
        // Numbers come back as doubles. For example, 2L << 30 is 2147483648 and prints as
        // 2.147483648E9.
        assertEquals(String.valueOf((double) (2L << 30)), host.call("getTotalMemory").toString());
        assertEquals(String.valueOf((double) (1L << 30)), host.call("getAvailableMemory").toString());
        assertEquals(String.valueOf((double) (128L << 20)), host.call("getMemoryThreshold").toString());
        assertFalse(host.call("getLowMemory").getAsBool());
        assertTrue(host.call("getOSInfo").getAsString().matches("MODEL=.* & VERSION=.* 15 & MANUFACTURER=.*"));
        assertEquals("15", host.call("getOSVersion").getAsString());
        assertEquals(470, host.call("getKeyboardY").getAsInt());
        assertEquals(0, host.call("getKeyboardHeight").getAsInt());
    }

    @Test
    public void instagramIsAvailableOnceInstalled() throws Exception {
        assertFalse(host.call("isInstagramAvailable").getAsBool());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the package with the shadow package manager is enough for detection.
        shadowOf(host.app.getPackageManager()).installPackage(instagram);
        assertTrue(host.call("isInstagramAvailable").getAsBool());
    }

    @Test
    public void sharedOrOpenedPictureIsHandedOnAsItsPath() throws Exception {
        File picture = Pictures.jpeg(folder.getRoot(), "p.jpg", 12, 8);
        // addPicture returns the media store row URI, which the chooser activity must resolve to
        // the file's path.
        Uri row = host.addPicture(picture);

        host.launch(ExternalChooserActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, row));
        // The first started intent is the one the chooser activity uses to hand the path on.
        assertEquals("calbetec://imagepath=" + picture.getPath(), host.started.get(0).getDataString());
        host.launch(ExternalChooserActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(row, "image/jpeg"));
        assertEquals("calbetec://imagepath=" + picture.getPath(), host.started.get(1).getDataString());
        host.launch(ExternalChooserActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, row));
        // A text/plain share starts nothing, so the count stays at two.
        assertEquals(2, host.started.size());
    }
}
