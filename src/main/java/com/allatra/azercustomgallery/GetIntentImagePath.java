/*
 * Turns a picked image Uri into a file path or Uri string that the caller can read.
 * processPickedGalleryPath first calls getPath, which queries the content resolver for the
 * MediaStore DATA column or keeps the Uri text for some provider prefixes. When that gives
 * nothing, it copies the content into a temporary ".jpg" through writeTmpAndGetPath. Results that
 * still carry some provider prefixes are copied into a temporary file by processPicasaMedia or
 * processGooglePhotosMedia, the latter taking its extension from checkExtension. Temporary files
 * come from AzrCustomGalleryExtension.context, and most methods first replace the StrictMode VM
 * policy with one built from an empty builder.
 */
package com.allatra.azercustomgallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds one picked Uri and the Context whose content resolver reads it, so each instance serves a
 * single pick.
 */
public class GetIntentImagePath {
	private Uri selectedImageUri = null;
	private Context ctx = null;

	public GetIntentImagePath(Uri selectedImageUri, Context context)
	{
		this.selectedImageUri = selectedImageUri;
		ctx = context;
	}

	public String processPickedGalleryPath()
	{
		String selectedImagePath = null;
		String selectedImagePathUri = null;
		String resultPath = null;

		try
		{
			// Setting the policy is wrapped so that any Exception or Error here is ignored and
			// path resolution still runs.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		catch (Exception e) { } catch (Error e) { }

		if (selectedImageUri != null)
		{

			try {
				selectedImagePathUri = selectedImageUri.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			try {
				selectedImagePath = getPath(selectedImageUri);
			}  catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

            Log.i("AZER", "selectedImagePath: " +selectedImagePath);
			// A temp copy is tried only when the resolver found nothing but the Uri has a path; if
			// that copy also fails, the raw Uri path is used.
			if (TextUtils.isEmpty(selectedImagePath) && !TextUtils.isEmpty(selectedImagePathUri)) {
				String path = writeTmpAndGetPath(selectedImageUri);
				if (TextUtils.isEmpty(path)) {
					selectedImagePath = selectedImagePathUri;
				} else {
					selectedImagePath = path;
				}
			}

            Log.i("AZER", "selectedImagePath1: " +selectedImagePath);
		}

		if (!TextUtils.isEmpty(selectedImagePath)) {

			resultPath = selectedImagePath;
			// Any value containing "http" is kept unchanged and skips the provider checks below,
			// whether or not it starts with it.
			if (selectedImagePath.startsWith("http")) {
				resultPath = selectedImagePath;
				Log.i("AZER", "selectedImagePathhttp: " +selectedImagePath);
			} else if (selectedImagePath.indexOf("http") > -1) {
				resultPath = selectedImagePath;
				Log.i("AZER", "selectedImagePathhttp: " +selectedImagePath);
			} else if (selectedImagePath.startsWith("content://com.google.android.gallery3d")) {
				try {
					resultPath = processPicasaMedia(selectedImagePath, ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
					resultPath = null;
				}
			} else if (selectedImagePath.startsWith("content://com.google.android.apps.photos.content") || selectedImagePath.startsWith("content://com.android.providers.media.documents") || selectedImagePath.startsWith("content://com.google.android.apps.docs.storage")) {
				try {
					resultPath = processGooglePhotosMedia(selectedImagePath, ".jpg");
				} catch (Exception e) {
					e.printStackTrace();
					resultPath = null;
				}
			}

            Log.i("AZER", "selectedImagePath2: " +resultPath);

		}

		// The fallback order is the resolved or copied path, then the raw Uri path, then "", so
		// this method never returns null.
		if (!TextUtils.isEmpty(resultPath)) {
			return resultPath;
		} else if(!TextUtils.isEmpty(selectedImagePathUri)) {
			return selectedImagePathUri;
		} else {
			return "";
		}
	}

	/**
	 * Resolves a file path from the DATA column, keeps the Uri text for some provider prefixes,
	 * and falls back to a temp copy when neither gives a value.
	 */
	private String getPath(Uri uri) {

		try
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		catch (Exception e) { } catch (Error e) { }

		String finalPath = null;

		String path = uri.toString();

		String[] column = { MediaStore.Images.Media.DATA };
		String sel = null;

		Cursor cursor = ctx.getContentResolver().query(uri, column, sel, null, null);
		if(uri.toString().startsWith("content://com.android.gallery3d.provider")) {
			uri = Uri.parse(uri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
		}

		if (cursor != null) {
			boolean hasRow = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// This prefix must be tested before the shorter "apps.photos.content" prefix below,
			// which it also starts with, or these Uris would be passed through instead of read
			// from the cursor.
			if (path.startsWith("content://com.google.android.apps.photos.contentprovider")) {
				if (hasRow && columnIndex >= 0) finalPath = cursor.getString(columnIndex);
			} else if (path.startsWith("content://com.google.android.gallery3d") ||
					path.startsWith("content://com.google.android.apps.photos.content") ||
					path.startsWith("content://com.android.providers.media.documents") ||
					path.startsWith("content://com.google.android.apps.docs.storage")) {
				finalPath = path;
			} else if (hasRow && columnIndex >= 0) {
				finalPath = cursor.getString(columnIndex);
			}
			cursor.close();


		} else {
			if(path.length() > 0) {
				finalPath = path;
			} else {
				finalPath = null;
			}
		}

		Log.i("AZER", "FPATH: " +finalPath);
		// An empty or null result here is replaced by a temp copy of the possibly rewritten Uri,
		// which may itself be null.
		if(TextUtils.isEmpty(finalPath) || finalPath == null) {
			finalPath = writeTmpAndGetPath(uri);
			Log.i("AZER", "FPATH2: " +finalPath);
		}

		return finalPath;
	}

	/**
	 * Copies the Uri content into a new temp ".jpg" file and returns its path, or null on any
	 * exception or failed copy.
	 */
	private String writeTmpAndGetPath(Uri uri) {
		try
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		catch (Exception e) { } catch (Error e) { }

		InputStream in = null;
		OutputStream out = null;
		File f = null;
		String selectedImagePath = null;
		try {

			in = ctx.getContentResolver().openInputStream(uri);
			f = AzrCustomGalleryExtension.context.getTemporaryImageFile(".jpg", null);
			out = new FileOutputStream(f);
			// The path is only set when copy reports success; Uri.fromFile(f).getPath() yields the
			// file's path string.
			if (copy(in, out)) selectedImagePath =  Uri.fromFile(f).getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) { }
			try { if (out != null) out.close(); } catch (Exception e) { }
		}

		return selectedImagePath;

	}

	/**
	 * Copies in 4096-byte chunks until read returns 0 or -1, returns false only on IOException,
	 * and leaves closing both streams to the caller.
	 */
	public static boolean copy(InputStream in, OutputStream out) {

		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while(true) {
				bytesRead = in.read(buffer);
				if(bytesRead <= 0) {
					break;
				}
				out.write(buffer, 0, bytesRead);
			}
		} catch(IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Copies the content at imagePath into a new temp file with the given extension and returns
	 * its absolute path, or null when opening, reading or writing throws.
	 */
	protected String processPicasaMedia(String imagePath, String ext)
	{
		try
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		catch (Exception e) { } catch (Error e) { }

		try {
			Uri url = Uri.parse(imagePath);
			try (InputStream is = ctx.getContentResolver().openInputStream(url)) {

			File f = AzrCustomGalleryExtension.context.getTemporaryImageFile(ext, null);
			String localPath = f.getAbsolutePath();
			try (BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(localPath))) {
			byte[] b = new byte[2048];
			int bytesRead;
			while ((bytesRead = is.read(b)) > 0) {
				buf.write(b, 0, bytesRead);
			}
			}

			return localPath;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return null;
	}

	/**
	 * Like processPicasaMedia, but reads through a file descriptor and uses the display name's
	 * extension when it has one, so "IMG_1.png" gives a ".png" temp file.
	 */
	protected String processGooglePhotosMedia(String imagePath, String ext)
	{
		try
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		catch (Exception e) { } catch (Error e) { }

		Uri imageUri = Uri.parse(imagePath);

		String nameExtension = checkExtension(imageUri);
		// checkExtension gives "" for a name without a dot, so the passed-in extension, such as
		// ".jpg", stays.
		if (nameExtension != null && !TextUtils.isEmpty(nameExtension)) {
			ext = "." +nameExtension;
		}

		try {
			File f = AzrCustomGalleryExtension.context.getTemporaryImageFile(ext, null);
			String localPath = f.getAbsolutePath();
			try (ParcelFileDescriptor parcelFileDescriptor =
					ctx.getContentResolver().openFileDescriptor(imageUri, "r");
				InputStream is = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
				BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(localPath))) {
			BufferedInputStream in = new BufferedInputStream(is);

			byte[] b = new byte[2048];
			int bytesRead;

			while ((bytesRead = in.read(b)) > 0) {
				buf.write(b, 0, bytesRead);
			}
			buf.flush();
			}

			return localPath;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return null;


	}

	/**
	 * Returns the extension from the first row's display name, or "" when the query returns no
	 * cursor or no row.
	 */
	public String checkExtension(Uri image) {

		String selectedImagePath = "";
		Cursor cursor = ctx.getContentResolver().query(image, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				// Keeps the text after the last dot: "a.b.jpg" gives "jpg". With no dot, "" is
				// returned.
				int dotIdx = displayName.lastIndexOf(".");
				if (dotIdx >= 0) selectedImagePath = displayName.substring(dotIdx+1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return selectedImagePath;

	}

	/**
	 * Returns the absolute path of a folder under the external storage root; a ".nomedia" file is
	 * created only when the folder did not exist, and mkdir failure is not reported.
	 */
	public static String getDirectory(String directory)
	{
		try
		{
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		catch (Exception e) { } catch (Error e) { }

		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + directory);

		if(!file.exists())
		{
			file.mkdir();
			try {
				new File(file, ".nomedia").createNewFile();
			} catch (Exception e) {
			}
		}

		return file.getAbsolutePath();
	}

}
