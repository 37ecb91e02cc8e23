/*
 * Reports the height of the window's visible frame, the area left by system bars and the soft
 * keyboard, as an integer for the runtime, or null if the result object can't be built.
 */
package com.allatra.azercustomgallery;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class getKeyboardY implements FREFunction
{

    private static String tag = "ANE : getKeyboardY";

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject result = null;
        int visibleHeight = 0;
        Rect r = new Rect();

        Activity activity = context.getActivity();

        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);

        // This is the span between the visible frame's top and bottom edges, so a frame from 72 to
        // 1200 gives 1128.
        visibleHeight = r.bottom - r.top;


        // If wrapping fails, the error is logged and result stays null, so the caller gets null.
        try {
            result = FREObject.newObject(visibleHeight);
        } catch (IllegalStateException e) {
            Log.d(tag, e.getMessage());
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        Log.d(tag, visibleHeight + " ");
        return result;
    }


}
