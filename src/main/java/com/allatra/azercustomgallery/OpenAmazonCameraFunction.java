/*
 * Reads width, height and bottom from the first three arguments and passes them, with the calling
 * context, to openAmazonCamera; the function itself returns null.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class OpenAmazonCameraFunction implements FREFunction {

	public OpenAmazonCameraFunction() {}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// Each value falls back to 0 only on the four listed exceptions; other failures, such as
		// an args array with fewer than three entries, propagate out of call before
		// openAmazonCamera runs.
		int reqWidth = 0;
		try {
			reqWidth = args[0].getAsInt();
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FREWrongThreadException e) {
		}

		int reqHeight = 0;
		try {
			reqHeight = args[1].getAsInt();
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FREWrongThreadException e) {
		}

		int bottom = 0;
		try {
			bottom = args[2].getAsInt();
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FREWrongThreadException e) {
		}

		AzrCustomGalleryExtension.context.openAmazonCamera(context, reqWidth, reqHeight, bottom);

		return null;
	}

}
