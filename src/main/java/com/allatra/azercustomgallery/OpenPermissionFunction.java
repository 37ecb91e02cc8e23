/*
 * Groups two runtime functions: CheckPermission reports whether this process holds one named
 * permission, and RequestPermissions hands a list of permission names to
 * PermissionsRequestActivity.
 */
package com.allatra.azercustomgallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class OpenPermissionFunction {

    public static class CheckPermission implements FREFunction {
        @Override
        public final FREObject call(FREContext context, FREObject[] args) {
            try {
                String permission = args[0].getAsString();
                // The check uses this process's own pid and uid, so it answers for the app itself.
                int res = context.getActivity().checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
                boolean granted = (res == PackageManager.PERMISSION_GRANTED);
                return FREObject.newObject(granted);
            } catch (Exception e) {
                // Any failure, including a non-string argument, gives null rather than false, so
                // callers must handle both.
                return null;
            }
        }
    }

    public static class RequestPermissions implements FREFunction {
        @Override
        public final FREObject call(FREContext context, FREObject[] args) {
            try {
                // Only API levels above 22 request anything; on older levels the call does nothing
                // and returns null.
                if (Build.VERSION.SDK_INT > 22) {
                    Activity activity = context.getActivity();
                    activity.overridePendingTransition(0, 0);
                    final FREArray permissionsArray = (FREArray) args[0];
                    int length = (int) permissionsArray.getLength();
                    String[] permissions = new String[length];
                    // A null element leaves its slot null in the array passed on, so the array
                    // length always equals the input length.
                    for (int i = 0; i < length; i++) {
                        final String str = permissionsArray.getObjectAt(i).getAsString();
                        if (str != null)
                            permissions[i] = str;
                    }
                    final Intent i = new Intent(activity, PermissionsRequestActivity.class);
                    // The names are passed under the "permissions" extra; the function returns
                    // before any result exists, so the outcome has to reach the caller by some
                    // other path.
                    i.putExtra("permissions", permissions);
                    activity.startActivity(i);
                    activity.overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }
    }
}
