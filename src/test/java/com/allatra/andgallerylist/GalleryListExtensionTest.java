package com.allatra.andgallerylist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.adobe.fre.Pictures;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryListExtensionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AirHost host;
    private File camera1, camera2, turned;

    @Before
    public void setUp() throws Exception {
        host = new AirHost(GalleryListExtension.class);
        camera1 = Pictures.jpeg(new File(folder.getRoot(), "Camera"), "a.jpg", 400, 300);
        camera2 = Pictures.jpeg(new File(folder.getRoot(), "Camera"), "b.jpg", 400, 300);
        turned = Pictures.turnedJpeg(new File(folder.getRoot(), "Trips"), "c.jpg", 400, 200);
        host.addPictures(folder.getRoot());
    }

    private String bucketId(String name) throws Exception {
        for (String entry : host.call("getGalleryBuckets").getAsString().split(";")) {
            if (entry.split(",")[1].equals(name)) return entry.split(",")[0];
        }
        return null;
    }

    @Test
    public void bucketsGiveTheirCountAndAThumbnail() throws Exception {
        String[] entries = host.call("getGalleryBuckets").getAsString().split(";");
        assertEquals(2, entries.length);
        for (String entry : entries) {
            String[] fields = entry.split(",");
            assertEquals(fields[1].equals("Camera") ? "2" : "1", fields[2]);
            assertTrue(new File(fields[3]).isFile());
        }
    }

    @Test
    public void countsAllPicturesOrThoseOfOneBucket() throws Exception {
        assertEquals(3, host.call("getGalleryCount", FREObject.newObject("")).getAsInt());
        assertEquals(2, host.call("getGalleryCount", FREObject.newObject(bucketId("Camera"))).getAsInt());
        assertEquals(0, host.call("getGalleryCount", FREObject.newObject("12345")).getAsInt());
    }

    @Test
    public void itemAtPositionGivesPathAndThumbnail() throws Exception {
        host.call("getGalleryItemToPosition", FREObject.newObject(1), FREObject.newObject("MICRO_KIND"),
                FREObject.newObject(bucketId("Camera")));
        String[] paths = host.lastEvent().substring("OK/".length()).split(";");
        assertEquals(camera2.getPath(), paths[0]);
        assertEquals(96, Pictures.size(paths[1])[0]);

        host.call("getGalleryItemToPosition", FREObject.newObject(7), FREObject.newObject("MINI_KIND"),
                FREObject.newObject(""));
        assertEquals("OK/;", host.lastEvent());
    }

    @Test
    public void listIsSentThenReturned() throws Exception {
        host.call("getGalleryList");
        assertEquals("DATA/OK", host.lastEvent());
        String list = host.call("getGalleryData").getAsString();
        assertTrue(list.contains("'maxi':'" + camera1.getPath() + "'") && list.contains(turned.getPath()));
    }

    @Test
    public void listWritesApostrophesEscaped() throws Exception {
        ContentValues apostrophe = new ContentValues();
        apostrophe.put(MediaStore.Images.Media.DATA, "/p/it's.jpg");
        host.app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, apostrophe, "_id = 2", null);
        host.call("getGalleryList");
        String list = host.call("getGalleryData").getAsString();
        assertTrue(list, list.contains("'maxi':'/p/it\\u0027s.jpg'"));
    }

    @Test
    public void emptyMediaStoreGivesNoList() throws Exception {
        host = new AirHost(GalleryListExtension.class);
        host.call("getGalleryList");
        assertEquals("DATA/ERR", host.lastEvent());
        assertNull(host.call("getGalleryData"));
    }

    @Test
    public void listThumbnailIsA96SquareJpegMadeOnce() throws Exception {
        host.call("getListReturnBitmap", FREObject.newObject(0), FREObject.newObject("MICRO_KIND"),
                FREObject.newObject(""));
        String[] paths = host.lastEvent().substring("OK/".length()).split(";");
        assertEquals(camera1.getPath(), paths[0]);
        assertTrue(paths[1].contains("AzrImagePicker/.microthumbs/"));
        assertArrayEquals(new int[] {96, 96}, Pictures.size(paths[1]));
        long made = new File(paths[1]).lastModified();
        new File(paths[1]).setLastModified(made - 10000);

        host.call("getListReturnBitmap", FREObject.newObject(0), FREObject.newObject("MICRO_KIND"),
                FREObject.newObject(""));
        assertEquals("OK/" + paths[0] + ";" + paths[1], host.lastEvent());
        assertEquals(made - 10000, new File(paths[1]).lastModified());
    }

    @Test
    public void originalImageIsScaledDownAndTurned() throws Exception {
        host.call("getOriginalImage", FREObject.newObject(turned.getPath()), FREObject.newObject(200),
                FREObject.newObject(100));
        String copy = host.lastEvent().substring("ORIGINAL_PATH/".length());
        assertTrue(copy.contains("makro_kind_") && copy.endsWith("_Trips_c.jpg"));
        assertArrayEquals(new int[] {100, 200}, Pictures.size(copy));

        File other = Pictures.jpeg(new File(folder.getRoot(), "Other"), "c.jpg", 100, 50);
        host.call("getOriginalImage", FREObject.newObject(other.getPath()), FREObject.newObject(200),
                FREObject.newObject(100));
        assertArrayEquals(new int[] {100, 50}, Pictures.size(host.lastEvent().substring("ORIGINAL_PATH/".length())));
    }

    @Test
    public void originalImageThatCannotBeCopiedGivesItsOwnPath() throws Exception {
        File text = new File(folder.getRoot(), "notes.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        host.call("getOriginalImage", FREObject.newObject(text.getPath()), FREObject.newObject(200),
                FREObject.newObject(100));
        assertEquals("ORIGINAL_PATH/" + text.getPath(), host.lastEvent());

        File copies = new File(Environment.getExternalStorageDirectory(), "AzrImagePicker/.microthumbs");
        File[] made = copies.listFiles();
        if (made != null) for (File copy : made) copy.delete();
        copies.delete();
        copies.getParentFile().mkdirs();
        Files.write(copies.toPath(), new byte[0]);
        host.call("getOriginalImage", FREObject.newObject(camera1.getPath()), FREObject.newObject(200),
                FREObject.newObject(100));
        assertEquals("ORIGINAL_PATH/" + camera1.getPath(), host.lastEvent());
    }
}
