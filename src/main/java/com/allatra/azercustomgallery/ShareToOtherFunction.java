/*
 * Shares an image from the runtime to other apps by way of the shared extension context. It stores
 * args[0] in context.inputValue and copies its pixels into a new ARGB_8888 bitmap in context.bm.
 * It then calls shareToOther with an optional title and subject. Zero width only clears the data,
 * while a failure clears it and dispatches "ok"/"status". The call always returns null.
 */
package com.allatra.azercustomgallery;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShareToOtherFunction implements FREFunction {

    /**
     * args[0] is the bitmap. args[1] (title) and args[2] (subject) are optional.
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try
        {
            try{
                AzrCustomGalleryExtension.context.inputValue = (FREBitmapData)args[0];
                AzrCustomGalleryExtension.context.inputValue.acquire();
                int PW = AzrCustomGalleryExtension.context.inputValue.getWidth();
                int PH = AzrCustomGalleryExtension.context.inputValue.getHeight();
                AzrCustomGalleryExtension.context.inputValue.release();
                // The bitmap data is acquired again for the copy below and is not released in this
                // method on any path.
                AzrCustomGalleryExtension.context.inputValue.acquire();
                // Only the width is tested, so zero height with positive width throws inside
                // createBitmap and is handled by the outer catch.
                if( PW > 0 ) {
                    AzrCustomGalleryExtension.context.bm = Bitmap.createBitmap(PW, PH, Bitmap.Config.ARGB_8888);
                    AzrCustomGalleryExtension.context.copyInputValueToBitmap();

                    String title = "";
                    // A missing argument or one that is not a string throws here, and the error is
                    // swallowed, leaving the empty string.
                    try{
                        title = args[1].getAsString();
                    }catch (Exception  | Error e){}

                    String subject = "";
                    try{
                        subject = args[2].getAsString();
                    }catch (Exception  | Error e){}

                    AzrCustomGalleryExtension.context.shareToOther(title, subject);
                }else{
                    // No status event is sent on this path, unlike the catch blocks below.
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
