/*
 * Serves as the AIR native-extension context: getFunctions maps ActionScript call names to
 * function objects, and the methods here launch the gallery, camera and permission activities,
 * read memory figures, and write the bitmap in bm as a JPEG to a cache file, a DCIM folder or a
 * share chooser. Launched activities are handed back through the onCreate* methods and kept in
 * public fields, which cleardata later finishes and nulls along with bm, inputValue and the lists.
 * cleardata runs from dispose and at the end of each save or share method. Results reach
 * ActionScript as status events from dispatchStatusEventAsync, not as return values. The save and
 * share methods need bm filled first, and they release inputValue.
 */
package com.allatra.azercustomgallery;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AzrCustomGalleryExtensionContext extends FREContext {
	/**
	 * Holds the FREContext passed to openGallery or openAmazonCamera; cleardata sets it back to
	 * null.
	 */
	FREContext ctx;
	/**
	 * These four activity references are set by the onCreate* methods and are finished and nulled
	 * by cleardata.
	 */
	public Gallery _activity;
	public CameraNativeActivity _cameraNativeActivity;
	public AmazonCamera _amazonCameraActivity;
	public PermissionsRequestActivity _permissionActivity;
	
	/**
	 * Shared by openPermissionActivity and openOnlyGallery, while _cameraintent is shared by both
	 * camera launchers.
	 */
	Intent _intent = null;
	Intent _cameraintent = null;

	/**
	 * Stays -1 until openGallery or openAmazonCamera stores the caller's values.
	 */
	public int _width = -1;
	public int _height = -1;
	public int _bottom = 0;

	/**
	 * None of these lists are filled in this class; cleardata nulls them.
	 */
	public ArrayList<String> imageUrls;
	public ArrayList<Long> imageIds;
	public ArrayList<String> bucketIds;
	public ArrayList<String> bucketNames;
	public Intent shareIntent = null;

	/**
	 * bm is the destination and inputValue the source for copyInputValueToBitmap; the save methods
	 * compress bm and then release inputValue.
	 */
	public Bitmap bm = null;
	public FREBitmapData inputValue = null;
	/**
	 * Default of 4 until openGallery overwrites it.
	 */
	public int maxSelectionCount = 4;
	public boolean isCollage = false;
	public boolean isComeFromGallery = false;
	public String defaultBucketName = "All Photos";
	
	public boolean isAmazonCamera;
	public String defaultPermission = "WRITE_EXTERNAL_STORAGE";
	
	/**
	 * Replaced with a fresh empty list each time onCreateActivity runs, and null after cleardata.
	 */
	public ArrayList<String> selectedUrls;

	@Override
	public void dispose() {
		// Clearing the static context afterwards makes getTemporaryImageFile return null, because
		// its call through that reference throws and the throw is caught.
		cleardata();
		AzrCustomGalleryExtension.context = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map with new function instances is built on every call; the keys are the names the
		// ActionScript side calls.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("checkPermission", new OpenPermissionFunction.CheckPermission());
		functionMap.put("requestPermissions", new OpenPermissionFunction.RequestPermissions());
		functionMap.put("openGallery", new OpenCustomGalleryFunction());
		functionMap.put("serializeItems", new SerializeItemsFunction());
		functionMap.put("closeGallery", new CloseGalleryfunction());
		functionMap.put("getOriginalImage", new GetOriginalImageFunction());
		functionMap.put("openCamera", new OpenCameraFunction());
		functionMap.put("openAmazonCameraPreview", new OpenAmazonCameraFunction());
		functionMap.put("saveBitmapData", new CameraSaveFunction());
		
		functionMap.put("deleteTempFile", new DeleteTempFileFunction());
		functionMap.put("getTotalMemory", new GetTotalMemoryFunction());
		functionMap.put("getMemoryThreshold",
				new GetMemoryThresholdFunction());
		functionMap.put("getAvailableMemory", new GetAvailableMemoryFunction());
		functionMap.put("getLowMemory", new GetLowMemoryFunction());
		functionMap.put("getOSInfo", new GetOSInfoFunction());
		functionMap.put("getOSVersion", new GetAndroidOsVersionFunction());
		functionMap.put("isInstagramAvailable", new IsInstagramAvailableFunction());
		functionMap.put("saveToInstagram", new SaveInstagramFunction());
		functionMap.put("AzrNativeSocialAvtivityShow", new ShareToOtherFunction());
		functionMap.put("getKeyboardY", new getKeyboardY());
		functionMap.put("getKeyboardHeight", new getKeyboardHeight());
		return functionMap;
	}

	// ======================================= CLEAR GARBAGE ==================================
	public void cleardata(){
		// Each teardown step has its own try so that one failing call does not skip the rest;
		// every reference is nulled whether or not finish succeeded.
		if(_activity!=null){
			try {
				_activity.dispose();
			} catch (Exception | Error e) {}
			try {
				_activity.finish();
			} catch (Exception | Error e) {}
			_activity=null;
		}
		
		if (_permissionActivity != null) {
			try {
				_permissionActivity.finish();
				// A zero transition after finish suppresses the exit animation.
				_permissionActivity.overridePendingTransition(0, 0);
			} catch (Exception | Error e) {}
			_permissionActivity = null;
		}

		if (_cameraNativeActivity != null) {
			try {
				_cameraNativeActivity.finish();
			} catch (Exception | Error e) {}
			_cameraNativeActivity=null;
		}
		
		if (_amazonCameraActivity != null) {
			try {
				// The preview is stopped before the activity is finished; a null mCamera just
				// falls into the catch.
				_amazonCameraActivity.mCamera.stopPreview();
			} catch (Exception | Error e) {}
			
			try {
				_amazonCameraActivity.finish();
			} catch (Exception | Error e) {}
			_amazonCameraActivity=null;
		}
		
		try {
			_intent = null;
		} catch (Exception | Error e) {}
		try {
			_cameraintent=null;
		} catch (Exception | Error e) {}

		// After recycle the pixel memory is gone, which is why bm is nulled below rather than
		// reused.
		if (bm != null) {
			try {
				bm.recycle();
			} catch (Exception | Error e) {
			}
		}
		
		if (inputValue != null) {
			try {
				inputValue.release();
			} catch (Exception | Error e) {
			}
		}
		
		
		bm = null;
		inputValue = null;
		// Drops the file URI extra before stopService is called with the same intent.
		if(shareIntent!=null){
			try {
				shareIntent.removeExtra(Intent.EXTRA_STREAM);
			}catch (Exception | Error e1) {}
			try {
				getActivity().stopService(shareIntent);
			} catch (Exception | Error e) {}
		}
		
		selectedUrls = null;
		shareIntent = null;
		imageUrls = null;
		imageIds = null;
		bucketIds = null;
		bucketNames = null;
		// After this, ctx is only set again by openGallery or openAmazonCamera.
		ctx = null;
	}
	
	// PERMISSION CENTER
	public void onCreatePermissionActivity(PermissionsRequestActivity act) {
		// Stores the running permission activity so cleardata can finish it.
		_permissionActivity = act;
	}
	
	public void openPermissionActivity(FREContext ctx, String [] permissions)
	{
		// The permission names travel as the "permissions" extra; if building or starting the
		// intent fails, the ActionScript side gets code "onRequestPermissionsResult" with level
		// "CANCEL".
		boolean hasError = false;
		
			try {
				_intent = new Intent(
						getActivity().getApplicationContext(),
						PermissionsRequestActivity.class);
				_intent.putExtra( "permissions", permissions );
			} catch (Exception | Error e) {
				hasError = true;
			}
	
			// If the constructor threw, _intent may keep an older value, but hasError is already
			// true, so the event is still sent.
			if (_intent != null) {
				try {
					getActivity().startActivity(_intent);
				} catch (Exception | Error e) {
					hasError = true;
				}
			} else {
				hasError = true;
			}
	
			if (hasError) {
				dispatchStatusEventAsync("onRequestPermissionsResult", "CANCEL");
			}
	}
	
	// ======================================= GRID OPENER ==================================
	public void onCreateActivity(Gallery act) {
		_activity = act;
		// A new selection list is made per gallery activity, so earlier selections never carry
		// over.
		selectedUrls = new ArrayList<String>();
	}

	public void openGallery(FREContext ctx, int maxSelectionCount, boolean isCollage, String defaultBucketName, int width,
			int height, int bottom, boolean isAmazonCamera) {
		// All settings are stored in fields before the activity is launched, so they are in place
		// when it starts.
		this.defaultBucketName = defaultBucketName;
		this.maxSelectionCount = maxSelectionCount;
		this.isCollage = isCollage;
		this.ctx = ctx;
		_width = width;
		_height = height;
		_bottom = bottom;
		this.isAmazonCamera = isAmazonCamera;
		openOnlyGallery();
	}
	
	public void openOnlyGallery() {
		try {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Exception | Error e) {
		}
		boolean hasError = false;

		try {
			_intent = new Intent(getActivity().getApplicationContext(),
					Gallery.class);
		} catch (Exception | Error e) {
			hasError = true;
		}

		if (_intent != null) {
			try {
				getActivity().startActivity(_intent);
			} catch (Exception | Error e) {
				hasError = true;
			}
		}else {
			hasError = true;
		}
			
		if (hasError) {
			// Failure here is reported as code "CANCEL" with level "OK", unlike the permission
			// launcher's pairing.
			dispatchStatusEventAsync("CANCEL", "OK");
		}
	}
	
	
	// ============= CAMERA OPENER
	public void startCameraActivityForAction() {
		// Launch errors are swallowed here and no event is dispatched, so the caller gets no
		// failure signal.
		if (_cameraintent != null) {
			try {
				_cameraintent = null;
			} catch (Exception | Error e) {}
		}

		try {
			_cameraintent = new Intent(getActivity().getApplicationContext(),
					CameraNativeActivity.class);
			getActivity().startActivity(_cameraintent);
			// A zero transition makes the camera appear without animation.
			getActivity().overridePendingTransition(0, 0);
		} catch (Exception | Error e) {}
	}
	
	public void onCreateCameraActivity(CameraNativeActivity act) {
		_cameraNativeActivity = act;
	}
	
	// =============== AMAZON CAMERA =======
	public void onCreateAmazonCameraActivity(AmazonCamera act){
		_amazonCameraActivity = act;
	}
	
	public void openAmazonCamera(FREContext ctx, int width, int height, int bottom) {
		// Stores the context and dimensions and then launches AmazonCamera; as with the other
		// camera launcher, failures send no event.
		this.ctx=ctx;
		_width=width;
		_height=height;
		_bottom=bottom;
		openAmazonCameraFunctionNext();
	}
	public void openAmazonCameraFunctionNext() {
		if (_cameraintent != null) {
			try {
				_cameraintent = null;
			} catch (Exception | Error e) {}
		}
		try {
			_cameraintent = new Intent(getActivity().getApplicationContext(),
					AmazonCamera.class);
			getActivity().startActivity(_cameraintent);
		} catch (Exception | Error e) {}
	}
	
	// MEMORY
	public long getTotalMemory() {
				// Each memory method asks ActivityManager for fresh MemoryInfo and returns -1 if
				// any step throws.
				long outVal = -1;
				try {
					ActivityManager actManager = (ActivityManager) getActivity()
							.getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
					actManager.getMemoryInfo(memInfo);
					outVal = memInfo.totalMem;
				} catch (Exception | Error e) {
				}
				return outVal;
			}

	public long getMemoryThreshold() {
		long outVal = -1;
		try {
			ActivityManager actManager = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			// threshold is the available-memory level, in bytes, at which the system counts memory
			// as low.
			outVal = memInfo.threshold;
		} catch (Exception | Error e) {
		}
		return outVal;
	}

	public long getAvailableMemory() {
		long outVal = -1;
		try {
			ActivityManager actManager = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			outVal = memInfo.availMem;
		} catch (Exception | Error e) {
		}
		return outVal;
	}

	public Boolean getIsLowMemory() {
		// Starts false, so a failed query reads the same as "not low".
		Boolean outVal = false;
		try {

			ActivityManager actManager = (ActivityManager) getActivity()
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			outVal = memInfo.lowMemory;
		} catch (Exception | Error e) {
		}
		return outVal;
	}

	public boolean isInstagram() {
		boolean success = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the named package is not
			// installed, which gives false; only that exception is caught, so others reach the
			// caller.
			PackageManager pkgMgr = getActivity().getPackageManager();
			ApplicationInfo info = pkgMgr.getApplicationInfo(
					"com.instagram.android", 0);
			try{Log.i("appinfo", info.className);}catch (Exception | Error e){}
			success = true;
		} catch (PackageManager.NameNotFoundException nameNotFound) {
			success = false;
		}
		return success;
	}

	/**
	 * Fills bm from inputValue. AIR hands the bits as B, G, R, A for each pixel and an ARGB_8888
	 * Bitmap reads R, G, B, A, so red and blue change places on the way. The buffer must hold
	 * width*height*4 bytes, e.g. 100x50 needs 20000.
	 */
	public void copyInputValueToBitmap() throws Exception {
		// The loop length comes from bm's byte count, so bm must already be ARGB_8888 at the
		// source size; for example source bytes 10, 20, 30, 255 are written as 30, 20, 10, 255.
		final ByteBuffer bits = inputValue.getBits();
		final ByteBuffer pixels = ByteBuffer.allocate(bm.getByteCount());
		for (int i = 0; i < pixels.capacity(); i += 4) {
			pixels.put(i,   bits.get(i+2));
			pixels.put(i+1, bits.get(i+1));
			pixels.put(i+2, bits.get(i));
			pixels.put(i+3, bits.get(i+3));
		}
		bm.copyPixelsFromBuffer(pixels);
	}

	// ================= SAVE TO INSTAGRAM ===================
	public void saveToInstagram() {
		try {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Exception | Error e2) {
		}

		// If no temporary file can be made, f is null, the FileOutputStream constructor throws,
		// the generic catch takes it, and the result stays "err".
		File f = getTemporaryImageFile(".jpg", null);

		String isSaveSuccess = "err";
		try (OutputStream fOut = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			isSaveSuccess = "ok";
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// inputValue is released whether or not the write succeeded, and it is nulled even if
			// release throws.
			try {
				inputValue.release();
			} catch (Exception | Error e) {
			} finally{
				inputValue = null;
			}
		}
		
		// The chooser opens only after a successful write.
		if(isSaveSuccess != "err")
		{
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);	
			shareIntent.setType("image/*");
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
			shareIntent.setPackage("com.instagram.android");
			getActivity().startActivity(Intent.createChooser(shareIntent, "Share to"));
		}
		// The status is ("ok", "status"), or ("err", "status") when the image was not written and no
		// chooser opened; it is dispatched after cleardata.
		cleardata();
		inputValue = null;
		bm = null;
		dispatchStatusEventAsync(isSaveSuccess, "status");
	}

	public void shareToOther(String title, String subject) {
		try {
			// Follows the same write path as saveToInstagram, but the chooser has no package
			// restriction and carries text extras.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Exception | Error e2) {
		}

		File f = getTemporaryImageFile(".jpg", null);

		String isSaveSuccess = "err";
		try (OutputStream fOut = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			isSaveSuccess = "ok";
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				inputValue.release();
			} catch (Exception | Error e) {
			} finally{
				inputValue = null;
			}
		}
		
		if(isSaveSuccess != "err")
		{
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			
			shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, title);					
			// title fills both EXTRA_TITLE and EXTRA_SUBJECT; the body appends " - subject" only
			// for a non-empty subject, so "Trip" with "Beach" gives "Trip - Beach", and with null
			// or "" gives "Trip".
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			
			String shareBody = title;
			if(subject != null && !subject.isEmpty())
				shareBody+= " - " + subject;
			
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			shareIntent.setType("image/*");
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
			getActivity().startActivity(Intent.createChooser(shareIntent, "Share with"));
		}
		// cleardata runs right after the chooser starts and nulls shareIntent, but the temporary
		// file stays on disk until deleteTemporaryImageFile is called with its path.
		cleardata();
		inputValue = null;
		bm = null;
		dispatchStatusEventAsync(isSaveSuccess, "status");
	}
	
	// ================= WRITE TO CALBETEC PATH ===================
		public void writeToCalbeTecPath() {
			// Writes bm to DCIM/100CALBETEC/<millis>.jpg, creating the folder when it is missing,
			// then has the media scanner index the file.
			try {
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			} catch (Exception | Error e2) {
			}

			String isSaveSuccess = "err";
			File dcim = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM + File.separator
							+ "100CALBETEC" + File.separator);

			File f = new File(dcim, String.valueOf(System.currentTimeMillis())
					+ ".jpg");
			// The result of mkdirs is ignored; if the folder still does not exist, opening the
			// stream fails and the status is "err".
			if (!dcim.exists()) {
				dcim.mkdirs();
			}
			try (OutputStream fOut = new FileOutputStream(f)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				isSaveSuccess = "ok";
			} catch (FileNotFoundException e) {
			} catch (Exception e) {

			} catch (Error e) {

			} finally{
				try {
					inputValue.release();
				} catch (Exception | Error e) {
				} finally{
					inputValue = null;
				}
			}
			if (isSaveSuccess != "err") {
				try {
					// Scanning adds the new file to the media store so galleries list it; the
					// completion callback does nothing.
					MediaScannerConnection.scanFile(
							getActivity(),
							new String[] { f.toString() },
							null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
			cleardata();
			inputValue = null;
			bm = null;
			dispatchStatusEventAsync(isSaveSuccess, "status");
	}
	
	// ================= WRITE TO DISK ===================
	public void writeToDisk() {
		try {
			// Works like writeToCalbeTecPath but writes straight into DCIM and creates no folder
			// first.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Exception | Error e2) {
		}

		String isSaveSuccess = "err";
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator);

		File f = new File(dcim, String.valueOf(System.currentTimeMillis())+ ".jpg");
				
		try (OutputStream fOut = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			isSaveSuccess = "ok";
		} catch (Exception e) {

		} catch (Error e) {

		} finally{
			try {
				inputValue.release();
			} catch (Exception | Error e) {
			} finally{
				inputValue = null;
			}
		}
		if (isSaveSuccess != "err") {
			try {
				MediaScannerConnection.scanFile(this.getActivity(), new String[] { f.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path,Uri uri) { }
				});
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
		cleardata();
		inputValue = null;
		bm = null;
		dispatchStatusEventAsync(isSaveSuccess, "status");
}
	
	// ================= DELETE TEMPORARY IMAGE FILE ===================
	public void deleteTemporaryImageFile(String url) {
		try {
			// The delete result is ignored and no event is sent, so a missing file and a failed
			// delete look the same.
			File f = new File(url);
			f.delete();
		} catch (Exception e1) {
		}
	}

	/**
	 * Returns a File in the disk cache subfolder, or in an "AzrImagePicker" folder on external
	 * storage if no cache dir is found. With fileUrl set, that name is used; otherwise the name is
	 * the current millis plus fileSuffix, so ".jpg" gives "<millis>.jpg". Returns null on any error,
	 * including when AzrCustomGalleryExtension.context is null.
	 */
	public File getTemporaryImageFile(String fileSuffix, String fileUrl) {

		try {
			// Only builds a path; no file is created here, and the caller's stream creates it.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Exception | Error e2) {
		}

		try {

			// try write in the temporary cache directory
			File temp = AzrCustomGalleryExtension.context.getDiskCacheDir(DISK_CACHE_SUBDIR);
			if (temp != null) {
				if (!temp.exists())
					temp.mkdirs();
				if (fileUrl != null) {
					return new File(temp, fileUrl);
				} else {
					return new File(temp, String.valueOf(System
							.currentTimeMillis()) + fileSuffix);
				}
			} else {
				// try to write in AzrImagePickerDir
				File imagePickerDir = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "AzrImagePicker");
				if (!imagePickerDir.exists()) {
					// mkdir creates only the last level; the empty .nomedia file tells the media
					// scanner to skip the folder, so temporary images stay out of galleries.
					imagePickerDir.mkdir();
					try {
						new File(imagePickerDir, ".nomedia").createNewFile();
					} catch (Exception e) {
					}
				}
				if (fileUrl != null) {
					return new File(imagePickerDir, fileUrl);
				} else {
					return new File(imagePickerDir, String.valueOf(System
							.currentTimeMillis()) + fileSuffix);
				}
			}

		} catch (Exception e) {
		} catch (Error e) {
		}
		return null;
	}

	/**
	 * Name of the subfolder under the chosen cache directory that holds temporary images.
	 */
	private static final String DISK_CACHE_SUBDIR = "bfn_cache";

	public File getDiskCacheDir(String uniqueName) {

		try {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		} catch (Exception | Error e2) {
		}

		// Picks the external app cache dir when storage is mounted or not removable, and falls
		// back to the internal cache dir when storage is unmounted or the external dir is null;
		// returns null if anything throws.
		final boolean externalStorageAvailable = isWritable();
		try {
			String cachePath;
			if (externalStorageAvailable) {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())
						|| !isExternalStorageRemovable()) {
					File externalCacheDir = getExternalCacheDir(getActivity());
					cachePath = externalCacheDir != null ? externalCacheDir.getPath() : null;
				} else {
					cachePath = getActivity().getCacheDir().getPath();
				}
				if (cachePath != null) {
					return new File(cachePath + File.separator + uniqueName);
				} else {
					cachePath = getActivity().getCacheDir().getPath();
					return new File(cachePath + File.separator + uniqueName);
				}
			} else {
				cachePath = getActivity().getCacheDir().getPath();
				return new File(cachePath + File.separator + uniqueName);
			}
		} catch (Exception e) {
			return null;
		} catch (Error e) {
			return null;
		}
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	@TargetApi(9)
	public static boolean isExternalStorageRemovable() {
		// When the Utils check passes, Environment decides; if that throws, or the check fails,
		// storage is treated as removable.
		if (Utils.hasGingerbread()) {
			try {
				return Environment.isExternalStorageRemovable();
			} catch (Exception e) {
			} catch (Error error) {
			}
			return true;
		}
		return true;
	}

	/**
	 * Get the external app cache directory.
	 * 
	 * @param context
	 *            The context to use
	 * @return The external cache dir
	 */
	@TargetApi(8)
	public static File getExternalCacheDir(Context context) {
		// If the context's own getExternalCacheDir returns null, that null is returned as is; only
		// when it throws, or the Utils check fails, is /Android/data/<package>/cache/ built under
		// the external storage root.
		if (Utils.hasFroyo()) {
			try {
				return context.getExternalCacheDir();
			} catch (Exception e) {
			} catch (Error error) {
			}
		}
		// Before Froyo we need to construct the external cache dir ourselves
		try {
			final String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			return new File(Environment.getExternalStorageDirectory().getPath()
					+ cacheDir);
		} catch (Exception e) {
			return null;
		} catch (Error error) {
			return null;
		}
	}

	// ================= SDCARD ===================||

	/*
	 * Check SdCard available or not
	 */
	public boolean isWritable() {
		// Only MEDIA_MOUNTED counts as writable, so read-only media and errors both give false.
		boolean isWritable = false;
		try {
			isWritable = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());
		} catch (Exception | Error e) {
		}
		return isWritable;
	}

	public boolean isSdReadable() {
		boolean readable = false;
		try {
			// Unlike isWritable, read-only mounted media also counts here.
			final String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can at least read the media
				readable = true;
			}
		} catch (Exception e) {
		} catch (Error error) {
		}
		return readable;
	}
}
