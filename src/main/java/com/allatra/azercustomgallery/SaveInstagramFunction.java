/*
 * Saves an image passed from the runtime by way of the shared extension context. args[0] is stored
 * in context.inputValue and its size is read. The pixels are copied into a new ARGB_8888 bitmap in
 * context.bm, and then saveToInstagram is called. Zero width only clears the data, while any
 * failure clears the data and dispatches "ok"/"status". The call always returns null.
 */
package com.allatra.azercustomgallery;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//SAVE IMAGE
public class SaveInstagramFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try
        {
            try{
                AzrCustomGalleryExtension.context.inputValue = (FREBitmapData)args[0];
                AzrCustomGalleryExtension.context.inputValue.acquire();
                int PW = AzrCustomGalleryExtension.context.inputValue.getWidth();
                int PH = AzrCustomGalleryExtension.context.inputValue.getHeight();
                // After the size is read, the bitmap data is acquired again so the copy below can
                // read it, and this method never releases it afterwards.
                AzrCustomGalleryExtension.context.inputValue.release();
                AzrCustomGalleryExtension.context.inputValue.acquire();
                // Only the width is checked, so a positive width with zero height makes
                // createBitmap throw, and the catch below handles it.
                if( PW > 0 ) {
                    AzrCustomGalleryExtension.context.bm = Bitmap.createBitmap(PW, PH, Bitmap.Config.ARGB_8888);
                    // Bytes are copied in the Bitmap's order, so the buffer must hold PW*PH*4 bytes, e.g. 100x50
                    // needs 20000.
                    AzrCustomGalleryExtension.context.copyInputValueToBitmap();
                    AzrCustomGalleryExtension.context.saveToInstagram();
                }else{
                    AzrCustomGalleryExtension.context.cleardata();
                }
            }catch (Exception e){
                e.printStackTrace();
                AzrCustomGalleryExtension.context.cleardata();
                AzrCustomGalleryExtension.context.dispatchStatusEventAsync("ok", "status");
            }catch (Error e){
                e.printStackTrace();
                AzrCustomGalleryExtension.context.cleardata();
                AzrCustomGalleryExtension.context.dispatchStatusEventAsync("ok", "status");
            }

        }
        finally
        {
        }
        return null;
    }

}
