/*
 * Returns the extension context's isInstagram result to the runtime, or prints the stack trace and
 * returns null on FREWrongThreadException.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsInstagramAvailableFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
        	return FREObject.newObject(AzrCustomGalleryExtension.context.isInstagram());
        } catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

        return null;
	}
}
