/*
 * Reads seven arguments in order (maximum count, multiselect, album name, width, height, bottom,
 * Amazon-camera flag) and passes them with the calling context to openGallery. The function
 * returns null, so any selection must reach the caller some other way.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class OpenCustomGalleryFunction implements FREFunction {

	public OpenCustomGalleryFunction() {
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// Defaults are a maximum of 1, multiselect on and album "All Photos". These first three
		// swallow any failure.
		int maxSelectionCount = 1;
		try {
			maxSelectionCount = args[0].getAsInt();
		} catch (Exception e) {
		} catch (Error e) {
		}

		boolean multiselect = true;
		try {
			multiselect = args[1].getAsBool();
		} catch (Exception e) {
		} catch (Error e) {
		}

		String albumName = "All Photos";
		try {
			albumName = args[2].getAsString();
		} catch (Exception e) {
		} catch (Error e) {
		}

		// Size, bottom and isAmazonCamera fall back to 0 or false only on the listed FRE and state
		// exceptions.
		int reqWidth = 0;
		// With an args array shorter than seven entries, the first three still take their
		// defaults, but a missing later index throws out of call, so openGallery is not reached.
		try {
			reqWidth = args[3].getAsInt();
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FREWrongThreadException e) {
		}

		int reqHeight = 0;
		try {
			reqHeight = args[4].getAsInt();
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FREWrongThreadException e) {
		}

		int bottom = 0;
		try {
			bottom = args[5].getAsInt();
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FREWrongThreadException e) {
		}

		boolean isAmazonCamera = false;
		try {
			isAmazonCamera = args[6].getAsBool();
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FREWrongThreadException e) {
		}

		// The calling FREContext is passed along so openGallery can act on the caller's own
		// context.
		AzrCustomGalleryExtension.context.openGallery(context, maxSelectionCount, multiselect, albumName, reqWidth, reqHeight,
				bottom, isAmazonCamera);

		return null;
	}

}
