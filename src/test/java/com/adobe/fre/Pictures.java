/*
 * Helpers for tests that build real JPEG files filled with one colour, optionally tagged with an
 * EXIF rotation. They also read back a file's size or check its centre pixel against COLOUR. Every
 * file comes from jpeg, which creates the folder and compresses at quality 90.
 */
package com.adobe.fre;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Test pictures: real JPEG files of one colour. */
public final class Pictures {
    /**
     * This is opaque ARGB. hasTheColour compares only its red, green and blue bytes.
     */
    public static final int COLOUR = 0xFF3366CC;

    private Pictures() {
    }

    public static File jpeg(File folder, String name, int width, int height) throws IOException {
        return jpeg(folder, name, width, height, COLOUR);
    }

    public static File jpeg(File folder, String name, int width, int height, int colour) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A JPEG whose EXIF says it is to be turned by 90 degrees. */
    public static File turnedJpeg(File folder, String name, int width, int height) throws IOException {
        File file = jpeg(folder, name, width, height);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the tag changes and the pixels stay width by height, so a reader that honours EXIF
        // sees height by width.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    public static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixels are allocated. outWidth and outHeight come back
        // as -1 if the file is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /** Whether the middle of the picture is still COLOUR, give or take what JPEG loses. */
    public static boolean hasTheColour(String path) {
        Bitmap picture = BitmapFactory.decodeFile(path);
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // Shifts 0, 8 and 16 check blue, green and red, and alpha is skipped. Each channel may be
        // off by at most 8: blue 0xCC decoded as 0xC6 passes with a difference of 6, while 0xC0
        // fails with 12.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (COLOUR >> shift & 0xFF)) > 8) return false;
        }
        return true;
    }
}
