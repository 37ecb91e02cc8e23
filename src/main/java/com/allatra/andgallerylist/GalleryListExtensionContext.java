/*
 * Maps each callable function name to its handler and holds the cached gallery list.
 * GetListFunction fills that list and GetGalleryDataFunction reads it; dispose clears it and the
 * shared static field.
 */
package com.allatra.andgallerylist;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class GalleryListExtensionContext extends FREContext
{

	/**
	 * Stays null until a list is built. An empty build leaves it unchanged.
	 */
	public String galleryJson = null;
	


	@Override
	public void dispose()
	{

        cleardata();
		// After this, functions that read GalleryListExtension.context find null until
		// createContext runs again.
		GalleryListExtension.context = null;
	}
    public void cleardata() {
        galleryJson = null;
        try {
            System.gc();
        } catch (Exception e) { }
        catch (Error e) { }
    }

    @Override
    public Map<String, FREFunction> getFunctions()
	{
		// The keys are the names the calling side uses. Each call builds a new map with new
		// handler instances.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("getGalleryBuckets", new GetGalleryBucketsFunction());
		functionMap.put("getGalleryCount", new GetGalleryCountFunction());
		functionMap.put("getGalleryItemToPosition", new GetGalleryItemToPosFunction());
        functionMap.put("getGalleryList", new GetListFunction());
        functionMap.put("getGalleryData", new GetGalleryDataFunction());
        functionMap.put("getListReturnBitmap", new GetListReturnBitmapFunction());
        functionMap.put("getOriginalImage", new GetOriginalImageFunction());
				

		return functionMap;	
	}

}
