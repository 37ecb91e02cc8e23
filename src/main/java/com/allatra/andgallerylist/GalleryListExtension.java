/*
 * Creates the extension context and stores the newest one in a static field that the function
 * classes read. Dispose clears the context's data.
 */
package com.allatra.andgallerylist;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GalleryListExtension implements FREExtension {

    public static GalleryListExtensionContext context;
  

	@Override
    public FREContext createContext(String contextType) {
        return ( context = new GalleryListExtensionContext() );
    }

    @Override
    public void dispose() {
    	if(context != null) context.cleardata();
    	context = null;
    }

    @Override
    public void initialize() {

    }
    
}
