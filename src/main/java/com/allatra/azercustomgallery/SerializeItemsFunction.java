/*
 * Forwards the call to serializeItems on the activity held by the shared extension context, always
 * returning null.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SerializeItemsFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        AzrCustomGalleryExtension.context._activity.serializeItems();
        return null;
    }

}
