/*
 * Turns an image chosen through an intent or URI into a readable file path and reports it to the
 * extension context as an IMAGEPATH status event. setIntentAction or setUriAction must run first,
 * because they set the shared context, the URI and the isDispatch flag that
 * processPickedGalleryPath reads. That method asks the media store for a path through getPath.
 * When the result is empty or comes from one of the listed provider authorities, it copies the
 * content into a timestamped file in the AzrImagePicker folder on external storage. As a last
 * resort it decodes the image and re-encodes it as JPEG. drawPickedImageToBitmapData copies a
 * decoded bitmap into AIR bitmap data with the channel order changed.
 */
package com.calbetec.android.CameraSaveANE;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREBitmapData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ImageProcessor 
{	
	private CameraSaveExtensionContext _context = null;
	private Intent _data = null;
	/**
	 * Holds the decoded image used by the last-resort branch of processPickedGalleryPath and read
	 * by the size and pixel-copy methods; that branch recycles and clears it before it returns.
	 */
	private Bitmap mSelectedPhotoBmp = null;
	private Uri selectedImageUri = null;
	/**
	 * Result of processPickedGalleryPath: a local file path, a URI string left unchanged, or null
	 * or empty when nothing was resolved.
	 */
	public String selectedImagePath = null;	
	/**
	 * When true, IMAGEPATH results and most caught exceptions are sent to the context;
	 * setUriAction clears it so processing reports nothing.
	 */
	private Boolean isDispatch = false;
	
	/**
	 * Turns dispatch on and takes the URI from the intent's data; if reading it fails, an
	 * EXCEPTION event is sent and the previous URI stays in place.
	 */
	public void setIntentAction(CameraSaveExtensionContext c, Intent data){		
		isDispatch = true;
		_context = c;
		_data = data;
		try{
			selectedImageUri = _data.getData();
		}catch (Exception e) {
			_context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessor.55, e:" + e.getMessage());
		}catch (Error e) {
			_context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessor.58, e:" + e.getMessage());
		}
		
	}
	
	/**
	 * Turns dispatch off; later steps resolve intentUri through c.
	 */
	public void setUriAction(CameraSaveExtensionContext c, Uri intentUri){
		isDispatch = false;
		_context = c;
		selectedImageUri = intentUri;
	}
	
	/**
	 * Recycling is wrapped because the bitmap may already be null here, and calling recycle on
	 * null would throw.
	 */
	public void dispose(){
		try{_context = null;}catch (Exception | Error e) {}
		try{_data = null;}catch (Exception | Error e) {}
		try{mSelectedPhotoBmp.recycle();}catch (Exception | Error e) {}
		mSelectedPhotoBmp = null;
		selectedImagePath = null;
		selectedImageUri = null;
	}
	
	/**
	 * Resolves selectedImageUri in stages: a media-store lookup, then a raw stream copy to a temp
	 * file, then a decode and JPEG re-encode; URIs from the listed provider authorities are then
	 * copied into local files.
	 */
	public void processPickedGalleryPath(){
		// Make sure we have a valid URI to work with
		String dataToReturn = null;
		if(selectedImageUri != null){
			// The URI's own path component is kept as the last value to dispatch if nothing better
			// resolves.
			try{dataToReturn = selectedImageUri.getPath();}catch (Exception | Error e) {}
			try{selectedImagePath = getPath(selectedImageUri);}	
			catch (Exception e) {e.printStackTrace();} 
			catch (Error e) {e.printStackTrace();}
			// This is a second copy attempt, needed when getPath threw before making its own; if
			// it also fails, the URI's path component is used as the path.
			if(TextUtils.isEmpty(selectedImagePath) && !TextUtils.isEmpty(dataToReturn)){
				selectedImagePath = writeTmpAndGetPath(selectedImageUri);
				if(TextUtils.isEmpty(selectedImagePath)) selectedImagePath = dataToReturn;		
			}			
		}		
		if(!TextUtils.isEmpty(selectedImagePath)){
			// Any path containing http is left unchanged and only logged.
			if(selectedImagePath.startsWith("http")){Log.i("AZER","selectedImagePathhttp: " + selectedImagePath);}
			else if (selectedImagePath.indexOf("http") > -1){Log.i("AZER","selectedImagePathhttp: " + selectedImagePath);}
			else if (selectedImagePath.startsWith("content://com.google.android.gallery3d")){
				// getPath returns these provider URIs as plain strings, so they match here and
				// their content is streamed into a local file; a failed copy sets the path to
				// null, and the dispatch below falls back to the URI's path component.
				try{
					selectedImagePath = processPicasaMedia(selectedImagePath,".jpg");
				}catch(Exception  e){ selectedImagePath = null;}
			}
			else if (selectedImagePath.startsWith("content://com.google.android.apps.photos.content")
			||selectedImagePath.startsWith("content://com.android.providers.media.documents")
			||selectedImagePath.startsWith("content://com.google.android.apps.docs.storage")){
				// For these authorities the extension comes from the provider's display name, so
				// photo.png gives a .png temp file; .jpg is the default.
				try{
					selectedImagePath = processGooglePhotosMedia(selectedImagePath,".jpg");				
				}catch(Exception  e){ selectedImagePath = null;}
			}
		}else{
			//Try to force write a path, then apply it
			try 
			{										
				// Reached only when no path was found at all: the stream is decoded into a bitmap
				// so it can be written out as a JPEG.
				InputStream imageStream = _context.getActivity().getContentResolver().openInputStream(selectedImageUri);
				mSelectedPhotoBmp = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
				// If decoding returned null, this call throws, and the outer catch leaves
				// selectedImagePath empty.
				if(getPickedImageWidth() > 0){
					File dst = getTemporaryImageFile(".jpg");
					OutputStream os = null;				
					try 
					{
						os = new FileOutputStream(dst);						
						// Quality 90 on the 0 to 100 scale; the path is assigned only after the
						// write, flush and close succeed.
						mSelectedPhotoBmp.compress(Bitmap.CompressFormat.JPEG, 90, os);						
						os.flush();						
						os.close();												
						selectedImagePath = dst.getPath();
					} 
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					} 
					finally
					{
						// The decoded bitmap is released in every case, so mSelectedPhotoBmp is
						// null after this branch.
						try { mSelectedPhotoBmp.recycle(); }catch (Exception e) { e.printStackTrace();	} catch (Error e) { e.printStackTrace();};
						mSelectedPhotoBmp = null;
						if (os != null) os.close();
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			catch (Error e) 
			{
				e.printStackTrace();
			}
		}
		// The value sent prefers the resolved path, then the URI's path component, then an empty
		// string, so a result event is still sent when nothing resolved.
		if(isDispatch){
			if(!TextUtils.isEmpty(selectedImagePath)) _context.dispatchStatusEventAsync("IMAGEPATH",selectedImagePath);
			else if(!TextUtils.isEmpty(dataToReturn)) _context.dispatchStatusEventAsync("IMAGEPATH",dataToReturn);
			else _context.dispatchStatusEventAsync("IMAGEPATH","");
		}
	}
	
	/**
	 * Reads the media store's DATA column for the URI. It returns the URI string itself for the
	 * four listed authorities or when there is no cursor, and copies the content to a temp file
	 * when the result is still empty.
	 */
	private String getPath(Uri fileuri){
		String file_path = null;
		String fileuristring = fileuri.toString();
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = _context.getActivity().getContentResolver().query(fileuri, filePathColumn, null, null, null);
		if(fileuri.toString().startsWith("content://com.android.gallery3d.provider")){
			String newuristring = fileuri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d");
			fileuri = Uri.parse(newuristring);
		}
		if(cursor != null){
			// hasRow and columnIndex >= 0 cover an empty result and a provider with no DATA
			// column; either one leaves file_path null.
			boolean hasRow = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			
			if(fileuristring.startsWith("content://com.google.android.gallery3d")
			|| fileuristring.startsWith("content://com.google.android.apps.photos.content")
			|| fileuristring.startsWith("content://com.android.providers.media.documents")
			|| fileuristring.startsWith("content://com.google.android.apps.docs.storage")){
				file_path = fileuristring;
			}else if(hasRow && columnIndex >= 0){
				file_path = cursor.getString(columnIndex);
			}			
			cursor.close();
		}
		else if(fileuristring.length() > 0){
			file_path = fileuristring;
		}
		if(TextUtils.isEmpty(file_path) || (file_path == null)){
			file_path = writeTmpAndGetPath(fileuri);
		}
		return file_path;
	}
	
	/**
	 * Copies the URI's contents into a temp .jpg and returns its path, or null on any failure,
	 * a failed copy included. Errors are dispatched only when isDispatch is set.
	 */
	private String writeTmpAndGetPath(Uri fileuri){
		String file_path = null;
		try(InputStream is = _context.getActivity().getContentResolver().openInputStream(fileuri)){
			File fileTmp = getTemporaryImageFile(".jpg");
			try(OutputStream os = new FileOutputStream(fileTmp)){
			if(copy(is, os)) file_path = Uri.fromFile(fileTmp).getPath();
			}
		}catch(FileNotFoundException e){
			if(isDispatch) _context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessor.182, e:" + e.getMessage());
		}catch(Exception e){
			if(isDispatch) _context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessor.185, e:" + e.getMessage());
		}
		return file_path;		
	}
	
	/**
	 * Streams in to out through a 4 KB buffer until read reports end of stream. Returns false on
	 * any IOException. It closes neither stream, so the callers own both.
	 */
	public static boolean copy(InputStream in, OutputStream out) {
		try {
			byte[] buf = new byte[4096];
			int c = 0;
			while ((c = in.read(buf)) > 0) {
				out.write(buf, 0, c);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	
	/**
	 * Copies the content at resultpath into a new temp file ending in ext and returns that file's
	 * absolute path, or null if opening or copying fails; try-with-resources closes both streams.
	 */
	protected String processPicasaMedia(String resultpath,String ext) 
	{
		try(InputStream is = _context.getActivity().getContentResolver().openInputStream(Uri.parse(resultpath))){
			File fileTmp = getTemporaryImageFile(ext);
			resultpath = fileTmp.getAbsolutePath();
			try(BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(resultpath))){
			byte[] buf = new byte[2048];
			int len;
			while ((len = is.read(buf)) > 0)
			{
				os.write(buf, 0, len);
			}
			}
		}catch (FileNotFoundException e){
			resultpath = null;
		}catch(Exception  e){
			resultpath = null;
		}
		return resultpath;
	}
	
	/**
	 * Does the same copy as processPicasaMedia, but reads through a file descriptor opened in read
	 * mode and takes the extension from the provider when one is found.
	 */
	protected String processGooglePhotosMedia(String path, String ext){
		String fileext = checkExtension(Uri.parse(path));
		// checkExtension gives an empty string rather than null when there is no dot, so the
		// default ext is kept in that case.
		if(fileext != null && !TextUtils.isEmpty(fileext)) ext = "." + fileext;
		String resultpath;
		try{
			File fileTmp = getTemporaryImageFile(ext);
			resultpath = fileTmp.getAbsolutePath();
			try(ParcelFileDescriptor parcelFileDescriptor = _context.getActivity().getContentResolver().openFileDescriptor(Uri.parse(path), "r");
				InputStream is = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream( resultpath))){
			BufferedInputStream reader = new BufferedInputStream(is);
			byte[] buf = new byte[2048];
			int len;
			while ((len = reader.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			bos.flush();
			}
		}catch (FileNotFoundException e){
			resultpath = null;
		}catch(Exception  e){
			resultpath = null;
		}
		return resultpath;		
	}
	
	/**
	 * Returns a file that is not yet created in AzrImagePicker under external storage, named by
	 * the current time in milliseconds plus ext, such as 1234.jpg. The .nomedia marker, which
	 * keeps the media scanner out of the folder, is written only when the folder is first created.
	 */
	private File getTemporaryImageFile(String ext) 
	{
			String FOLDER = "AzrImagePicker";
			File dir = new File(Environment.getExternalStorageDirectory() + File.separator + FOLDER);
			if (!dir.exists()) {
				dir.mkdir();
				try{ 
					File file = new File(dir, ".nomedia");
                    file.createNewFile();
				}catch(Exception e){}						
			}
		return new File(dir, String.valueOf(System.currentTimeMillis())+ext);
	}
	
	/**
	 * Returns the text after the last dot of the display name, e.g. "a.b.jpg" gives "jpg".
	 * Returns "" when there is no row or no dot.
	 */
	public String checkExtension(Uri uri){
		String r = "";
		ContentResolver cR = _context.getActivity().getContentResolver();
		Cursor cursor = cR.query(uri, null, null, null, null);
		try{
			if (cursor != null && cursor.moveToFirst()) {
			  String displayName = cursor.getString(
			      cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			  int p = displayName.lastIndexOf(".");
			  if (p >= 0) r = displayName.substring(p+1);
			}
		}finally{
			// The finally closes the cursor even if reading the display name throws.
			if (cursor != null) cursor.close();
		}		
		return r;
	}
	
	/**
	 * Creates folder directly under external storage if it is missing, adds a .nomedia marker when
	 * it does so, and returns the absolute path whether or not mkdir succeeded.
	 */
	public static String getDirectory(String folder) {
		File f = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator + folder);
		
		if (!f.exists()) {
			f.mkdir();
			//add a .nomedia file in the folder.
			try{ 
				 File file = new File(f, ".nomedia");
                 file.createNewFile();	
			}catch(Exception e){}
		}
		
		
		return f.getAbsolutePath();
	}
	
	/**
	 * Both size getters need a decoded bitmap in mSelectedPhotoBmp and throw when it is null.
	 */
	public int getPickedImageWidth()
	{
		return mSelectedPhotoBmp.getWidth();
	}
	
	public int getPickedImageHeight()
	{
		return mSelectedPhotoBmp.getHeight();
	}
	
	/**
	 * Copies mSelectedPhotoBmp into the AIR bitmap between acquire and release. It assumes 4 bytes
	 * per pixel and a destination buffer at least as large as the source.
	 */
	public void drawPickedImageToBitmapData(FREBitmapData bitmapData)
	{
        try 
        {
        	bitmapData.acquire();
        	
			// Order of bytes in the ByteBuffer is BGRA
			final ByteBuffer bitmapBytes = bitmapData.getBits();
			
			try
			{
				// The buffer holds rowBytes times height bytes, which includes any row padding;
				// copyPixelsToBuffer fills it in the bitmap's own byte order.
				final ByteBuffer pickedBitmapBuffer = ByteBuffer.allocate( mSelectedPhotoBmp.getRowBytes() * mSelectedPhotoBmp.getHeight());
				mSelectedPhotoBmp.copyPixelsToBuffer(pickedBitmapBuffer);
				
				// Convert order from RGBA to BGRA.
				final int bitmapBufferCapacity = pickedBitmapBuffer.capacity();
				// Each 4-byte pixel swaps its first and third bytes, so 10,20,30,255 becomes
				// 30,20,10,255.
				for (int i=0; i<bitmapBufferCapacity; i+=4)
				{
					final byte R = pickedBitmapBuffer.get(i);
					final byte G = pickedBitmapBuffer.get(i+1);
					final byte B = pickedBitmapBuffer.get(i+2);
					final byte A = pickedBitmapBuffer.get(i+3);
	
					bitmapBytes.put(i,   B);
					bitmapBytes.put(i+1, G);
					bitmapBytes.put(i+2, R);
					bitmapBytes.put(i+3, A);
				}
			}
			finally
			{
				// release runs even when copying throws, so the bitmap data is never left
				// acquired.
				bitmapData.release();
			}
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	// The error is sent as an EXCEPTION event only when isDispatch is set.
        	if(isDispatch) _context.dispatchStatusEventAsync("EXCEPTION","Fnc:drawPickedImageToBitmapData, e:"+ e.getMessage());
        }
	}
}
