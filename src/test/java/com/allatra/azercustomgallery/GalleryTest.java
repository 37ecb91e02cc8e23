/*
 * Exercises the gallery screen over three pictures in two folders, which the host adds to its
 * media store as buckets. Tests open the gallery through openGallery, then tap grid cells, spinner
 * entries and buttons. They check the grid's contents, the counter text, the toasts and the last
 * status event. Thumbnail loads run inline unless a test holds them back with a paused executor,
 * which lets one test change bucket while loads are still queued.
 */
package com.allatra.azercustomgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.adobe.fre.Pictures;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AirHost host;
    /**
     * a and b sit in a Camera folder and c in Trips; the folder names become the spinner's bucket
     * entries.
     */
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        host = new AirHost(AzrCustomGalleryExtension.class);
        a = Pictures.jpeg(new File(folder.getRoot(), "Camera"), "a.jpg", 300, 300);
        b = Pictures.jpeg(new File(folder.getRoot(), "Camera"), "b.jpg", 300, 300);
        c = Pictures.jpeg(new File(folder.getRoot(), "Trips"), "c.jpg", 300, 300, Color.RED);
        // Modification times in milliseconds make a, b, c newest to oldest; the tests expect the
        // grid under All in that order, so position 1 is b.
        a.setLastModified(3000);
        b.setLastModified(2000);
        c.setLastModified(1000);
        // addPictures sorts the sub-folders and their files, so rows are inserted for a, b, then
        // c.
        host.addPictures(folder.getRoot());
    }

    private void open(int max, boolean collage) throws Exception {
        open(max, collage, false);
    }

    /**
     * Passes the maximum pick count, collage mode, the bucket "All", the numbers 320, 480 and 0,
     * and whether the camera button should open AmazonCamera, as cameraButtonOpensTheChosenCamera
     * shows.
     */
    private void open(int max, boolean collage, boolean amazonCamera) throws Exception {
        host.call("openGallery", FREObject.newObject(max), FREObject.newObject(collage), FREObject.newObject("All"),
                FREObject.newObject(320), FREObject.newObject(480), FREObject.newObject(0),
                FREObject.newObject(amazonCamera));
        // Asserting the creation event first makes every later check run on a gallery that opened,
        // not one that cancelled at start.
        assertEquals("ONCREATE/OK", host.lastEvent());
        host.call("serializeItems");
    }

    private GridView grid() {
        return (GridView) host.view("gridview");
    }

    @Test
    public void singleTapSendsThePath() throws Exception {
        open(1, false);
        assertTrue(host.top() instanceof Gallery);
        assertEquals(3, grid().getAdapter().getCount());
        Spinner buckets = (Spinner) host.view("spinner1");
        assertEquals("All", buckets.getItemAtPosition(0));
        assertEquals(3, buckets.getCount());

        // With a maximum of one and no collage, a single tap sends OK with that picture's path at
        // once.
        host.tap("gridview", 1);
        assertEquals("OK/" + b.getPath(), host.lastEvent());
    }

    @Test
    public void collageChecksUpToTheMaximumAndChooses() throws Exception {
        open(2, true);
        // Taps at 0 and 2 check a and c, and the counter reads checked over maximum.
        host.tap("gridview", 0);
        host.tap("gridview", 2);
        assertEquals("2/2", ((TextView) host.view("textView1")).getText().toString());
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(host.context.getResourceId("id.imageViewChecked")).getVisibility());

        // A third pick past the maximum is refused with a toast, and the counter stays at 2/2.
        host.tap("gridview", 1);
        assertEquals("Please select up to a maximum of 2 photo(s)", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", ((TextView) host.view("textView1")).getText().toString());

        // Tapping a checked cell unchecks it, freeing a place for b.
        host.tap("gridview", 2);
        assertEquals("1/2", ((TextView) host.view("textView1")).getText().toString());
        host.tap("gridview", 1);
        host.tap("button1");
        // The paths come as a then b, each followed by a semicolon, the last one included.
        assertEquals("OK/" + a.getPath() + ";" + b.getPath() + ";", host.lastEvent());
    }

    @Test
    public void choosingNothingCancels() throws Exception {
        open(3, true);
        // With nothing checked, the choose button cancels.
        host.tap("button1");
        assertEquals("CANCEL/OK", host.lastEvent());
    }

    @Test
    public void bucketChoiceFiltersAndIsRemembered() throws Exception {
        open(1, false);
        Spinner buckets = (Spinner) host.view("spinner1");
        // The test does not fix the spinner's order of the two buckets, so it finds Trips at
        // position 1 or 2.
        int trips = buckets.getItemAtPosition(1).equals("Trips") ? 1 : 2;
        host.select("spinner1", trips);
        assertEquals(1, grid().getAdapter().getCount());
        host.tap("gridview", 0);
        assertEquals("OK/" + c.getPath(), host.lastEvent());

        // Closing and reopening must bring back the Trips choice and its one-picture grid.
        host.call("closeGallery");
        open(1, false);
        assertEquals(trips, ((Spinner) host.view("spinner1")).getSelectedItemPosition());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void thumbnailsGoThroughBothCaches() throws Exception {
        open(1, false);
        Gallery.ImageAdapter adapter = (Gallery.ImageAdapter) grid().getAdapter();
        // The first image's id, as a string, is the key in both caches; since loads run inline,
        // both hold the thumbnail once the gallery is open.
        long id = AzrCustomGalleryExtension.context.imageIds.get(0);
        assertTrue(adapter.getBitmapFromMemCache(String.valueOf(id)) != null);
        assertTrue(adapter.getBitmapFromDiskCache(String.valueOf(id)) != null);
    }

    private int firstCellColour() {
        // Reads pixel (10, 10) of the first cell's thumbnail, which must be a BitmapDrawable by
        // then for the cast to hold.
        ImageView cell = grid().getChildAt(0).findViewById(host.context.getResourceId("id.imageView1"));
        return ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void thumbnailsStillLoadingWhenTheBucketChangesKeepToTheirOwnPictures() throws Exception {
        // The paused executor keeps the loads started for All queued while the bucket switches to
        // Trips.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        open(1, false);
        Spinner buckets = (Spinner) host.view("spinner1");
        host.select("spinner1", buckets.getItemAtPosition(1).equals("Trips") ? 1 : 2);
        // runAll finishes every queued load and idle then delivers the results on the main thread.
        // The first cell must show c's red, not a thumbnail from All's earlier loads.
        loads.runAll();
        host.idle();
        assertTrue(Color.red(firstCellColour()) > 200 && Color.blue(firstCellColour()) < 50);

        // Back on All the first cell must show a again, which the test tells apart from c by its
        // low red and high blue.
        host.select("spinner1", 0);
        loads.runAll();
        host.idle();
        assertTrue(Color.red(firstCellColour()) < 100 && Color.blue(firstCellColour()) > 150);
    }

    @Test
    public void backAndTheBackButtonCancel() throws Exception {
        open(1, false);
        host.tap("button_back");
        assertEquals("CANCEL/OK", host.lastEvent());
        // The button and the system back both send CANCEL/OK, and the gallery leaves the front
        // because the host drops finishing activities.
        host.back();
        assertEquals("CANCEL/OK", host.lastEvent());
        assertTrue(!(host.top() instanceof Gallery));
    }

    @Test
    public void cameraButtonOpensTheChosenCamera() throws Exception {
        open(1, false);
        host.tap("button_camera");
        // Without the AmazonCamera flag the camera button opens CameraNativeActivity; reopening
        // with it set opens AmazonCamera.
        assertTrue(host.top() instanceof CameraNativeActivity);
        host.call("closeGallery");
        open(1, false, true);
        host.tap("button_camera");
        assertTrue(host.top() instanceof AmazonCamera);
    }

    @Test
    public void unreadableStorageCancels() throws Exception {
        // With storage removed, the gallery cancels without a creation event, so the cancel is the
        // only event.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.call("openGallery", FREObject.newObject(1), FREObject.newObject(false), FREObject.newObject("All"),
                FREObject.newObject(320), FREObject.newObject(480), FREObject.newObject(0), FREObject.newObject(false));
        assertEquals("[CANCEL/OK]", host.events.toString());
    }

    @Test
    public void closeGalleryEndsTheScreenAndClearsTheState() throws Exception {
        open(1, false);
        Gallery gallery = (Gallery) host.top();
        host.call("closeGallery");
        // Closing finishes the screen and clears the context's activity and URL list.
        assertTrue(gallery.isFinishing());
        assertNull(AzrCustomGalleryExtension.context._activity);
        assertNull(AzrCustomGalleryExtension.context.imageUrls);
    }
}
