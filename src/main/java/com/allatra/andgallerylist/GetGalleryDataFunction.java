/*
 * Returns the gallery list cached on the shared context by GetListFunction, or null when nothing
 * is cached.
 */
package com.allatra.andgallerylist;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetGalleryDataFunction implements FREFunction {

    @Override
 public FREObject call(FREContext context, FREObject[] args)
 {

        FREObject retValue = null;

        // Reads the static context, not the one passed in, so it sees what the most recently
        // created context holds.
        if(GalleryListExtension.context.galleryJson != null && GalleryListExtension.context.galleryJson != "") {
                try { retValue = FREObject.newObject(GalleryListExtension.context.galleryJson); }
                catch (FREWrongThreadException e) { e.printStackTrace(); }
        }

        return retValue;
 }
}
