/*
 * Reports the height covered at the bottom of the window, such as by the soft keyboard, as an
 * integer for the runtime, or null if the result object can't be built.
 */
package com.allatra.azercustomgallery;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class getKeyboardHeight implements FREFunction {

    private static String tag = "ANE : getKeyboardHeight";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject result = null;
        int keypadHeight = 0;

        Rect r = new Rect();
        View contentView = context.getActivity().getWindow().getDecorView();
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();
        // This is the root view's height minus the bottom edge of the visible frame, so a 1920px
        // root with the visible area ending at 1200 gives 720.
        keypadHeight = screenHeight - r.bottom;

        // If the result object can't be created, the error is logged and null is returned.
        try {
            result = FREObject.newObject(keypadHeight);
        } catch (IllegalStateException e) {
            Log.d(tag, e.getMessage());
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        Log.d(tag, keypadHeight + " ");
        return result;
    }

}
