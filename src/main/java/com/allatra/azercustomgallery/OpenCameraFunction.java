/*
 * Asks the extension context to start its camera action and returns null, ignoring all arguments.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OpenCameraFunction implements FREFunction {

	public OpenCameraFunction() {
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		AzrCustomGalleryExtension.context.startCameraActivityForAction();

		return null;

	}

}
