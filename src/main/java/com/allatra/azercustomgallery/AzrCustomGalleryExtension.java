/*
 * Keeps the one live extension context in a static field: createContext replaces it, and dispose
 * clears its data and then nulls it, so callers that check it for null stop using it.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AzrCustomGalleryExtension implements FREExtension {
	
	public static AzrCustomGalleryExtensionContext context;
	
	public void dispose() {
	  if(context != null){
	  context.cleardata();  
	  }
	  context = null;
	}

	public void initialize() {
	}

	public FREContext createContext(String extId) {
		context = new AzrCustomGalleryExtensionContext();
		return context;
	}
	
}
