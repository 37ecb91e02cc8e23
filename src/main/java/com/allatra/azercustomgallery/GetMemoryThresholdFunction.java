/*
 * Returns the extension context's memory threshold to the runtime, or null when wrapping it throws
 * FREWrongThreadException.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetMemoryThresholdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(AzrCustomGalleryExtension.context.getMemoryThreshold());
		} catch (FREWrongThreadException e) {
		}

		return null;
	}
}
