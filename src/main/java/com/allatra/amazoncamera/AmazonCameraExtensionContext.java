/*
 * Holds the extension's state between the runtime and the camera activity. The openCameraPreview
 * function calls openCameraPrev, which stores the requested size and offset and starts
 * AmazonCamera. That activity registers itself through onCreateActivity. cleardata, run from
 * dispose, stops the preview, finishes the registered activity and drops its references, ignoring
 * any exception from each step.
 */
package com.allatra.amazoncamera;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AmazonCameraExtensionContext extends FREContext {
    /**
     * These keep the last values passed to openCameraPrev; -1 and 0 mean none has been passed yet.
     */
    public int _width = -1;
    public int _height = -1;
    public int _bottom = 0;
    Intent _intent = null;

    public void cleardata() {
        try {
            getActivity().stopService(_intent);
        } catch (Exception | Error e) {
        }
        try {
            _intent = null;
        } catch (Exception | Error e) {
        }
        if (_activity != null) {
            try {
                _activity.mCamera.stopPreview();
            } catch (Exception | Error e1) {
            }
            try {
                _activity.finish();
            } catch (Exception | Error e) {
            }
            _activity = null;
        }
        ctx                   = null;
    }

    @Override
    public void dispose() {

        cleardata();
        // Also clears the static field, so the activity and the function no longer reach this
        // context.
        AmazonCameraExtension.context = null;
    }

    AmazonCamera _activity;

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("openCameraPreview", new OpenCameraPreviewFunction());
        return functionMap;
    }

    /**
     * Called from AmazonCamera.onCreate so that cleardata can later stop and finish that activity.
     */
    public void onCreateActivity(AmazonCamera activity) {
        _activity = activity;
    }

    FREContext ctx;


    public AmazonCameraExtensionContext() {
    }


    /**
     * Starts the camera activity from this context's host activity. The result comes back only
     * through the status events the activity dispatches.
     */
    public void openCameraPrev(FREContext ctx, int width, int height, int y) {
        Log.i("AZER", "openCameraPrev");

        this.ctx = ctx;

        _width = width;
        _height = height;
        _bottom = y;

        Intent intent = new Intent(getActivity().getApplicationContext(), AmazonCamera.class);
        getActivity().startActivity(intent);
    }
}
