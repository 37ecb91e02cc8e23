/*
 * Backs the AIR extension's native functions. getFunctions maps each name the ActionScript side
 * calls to a function object, and the methods below serve those functions with device memory
 * figures, checks for a camera, an image picker and Instagram, and a picker state stored under a
 * single key in private shared preferences. readStateDataBase turns a stored URI into a file path
 * through the shared ImageProcessor. dispose clears that processor, then unlinks this context from
 * CameraSaveExtension.context.
 */
package com.calbetec.android.CameraSaveANE;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * AIR extension context. The functions reach it through CameraSaveExtension.context. The picker
 * state is kept in the app's preferences.
 */
public class CameraSaveExtensionContext extends FREContext {
	static final String PICKER_PREFERENCES = "CameraSaveANE";
	static final String PICKER_STATE = "pickerState";

	/**
	 * readStateDataBase reads this processor's selectedImagePath right after processing, so the
	 * field holds the result of the most recent URI resolution.
	 */
	public ImageProcessor backgroundPicker = new ImageProcessor();

	@Override
	public void dispose() {
		// The picker is released before the static reference is cleared, so
		// CameraSaveExtension.context never keeps pointing at a disposed context.
		cleardata();
		CameraSaveExtension.context = null;
	}

	public void cleardata() {
		// Errors as well as exceptions from the picker's dispose are swallowed, so dispose()
		// always goes on to clear the static reference.
		try {
			backgroundPicker.dispose();
		} catch (Exception | Error e) {}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call. A name that is missing here cannot be called from
		// ActionScript.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("getTotalMemory", new GetTotalMemoryFunction());
		functionMap.put("getMemoryThreshold", new GetMemoryThresholdFunction());
		functionMap.put("getAvailableMemory", new GetAvailableMemoryFunction());
		functionMap.put("getLowMemory", new GetLowMemoryFunction());
		functionMap.put("getOSInfo", new GetOSInfoFunction());
		functionMap.put("isCameraAvailable", new IsCameraAvailableFunction());
		functionMap.put("isImagePickerAvailable", new IsImagePickerAvailableFunction());
		functionMap.put("isInstagramAvailable", new IsInstagramAvailableFunction());
		functionMap.put("getPickedImageWidth", new GetPickedImageWidthFunction());
		functionMap.put("getPickedImageHeight", new GetPickedImageHeightFunction());
		functionMap.put("pickerStateRead", new PickerStateReadFunction());
		functionMap.put("pickerStateDelete", new PickerStateDelete());
		functionMap.put("browseImaggeInit", new BrowseImaggeInit());
		functionMap.put("checkImage", new CheckImage());
		return functionMap;
	}

	// MEMORY: -1 (false for low memory) when the figures can't be read.
	private ActivityManager.MemoryInfo memoryInfo() {
		// ActivityManager is queried on every call, so the figures are current. A failure here,
		// such as having no activity, reaches the callers, which turn it into -1 or false.
		ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		return memInfo;
	}

	public long getTotalMemory() {
		try {
			return memoryInfo().totalMem;
		} catch (Exception | Error e) {
			return -1;
		}
	}

	public long getMemoryThreshold() {
		try {
			return memoryInfo().threshold;
		} catch (Exception | Error e) {
			return -1;
		}
	}

	public long getAvailableMemory() {
		try {
			return memoryInfo().availMem;
		} catch (Exception | Error e) {
			return -1;
		}
	}

	public Boolean getIsLowMemory() {
		try {
			return memoryInfo().lowMemory;
		} catch (Exception | Error e) {
			return false;
		}
	}

	// AVAILABILITY
	/**
	 * True only if a back or front camera exists and some activity answers ACTION_IMAGE_CAPTURE.
	 */
	public Boolean isCameraAvailable() {
		PackageManager pkgMgr = getActivity().getPackageManager();
		// Either camera feature is enough. The intent query then also requires an installed
		// capture app, so a device that has a camera but no such app reports false.
		boolean camera = pkgMgr.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pkgMgr.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		return camera && !pkgMgr.queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Boolean isImagePickerAvailable() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return !getActivity().getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public boolean isInstagram() {
		try {
			// Only whether the package exists is tested. Flags 0 asks for no extra info, and
			// NameNotFoundException means the package is not installed.
			getActivity().getPackageManager().getApplicationInfo("com.instagram.android", 0);
			return true;
		} catch (PackageManager.NameNotFoundException nameNotFound) {
			return false;
		}
	}

	// PICKER STATE
	private SharedPreferences pickerPreferences() {
		// The CameraSaveANE store is opened in MODE_PRIVATE, so only this app can read it.
		return getActivity().getSharedPreferences(PICKER_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The stored picker state as a file path: a URI is resolved through backgroundPicker. Null when
	 * none is stored.
	 */
	public String readStateDataBase() {
		String state = pickerPreferences().getString(PICKER_STATE, null);
		if (state == null || Uri.parse(state).getScheme() == null) return state;
		// setUriAction must come before processPickedGalleryPath, which fills selectedImagePath
		// from that URI.
		backgroundPicker.setUriAction(this, Uri.parse(state));
		backgroundPicker.processPickedGalleryPath();
		return backgroundPicker.selectedImagePath;
	}

	public void deleteStateDataBase() {
		// commit writes synchronously, so a read made right after this call finds no state and
		// returns null.
		pickerPreferences().edit().remove(PICKER_STATE).commit();
	}
}
