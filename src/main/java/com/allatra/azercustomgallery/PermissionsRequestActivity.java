/*
 * Runs a runtime permission request for the extension and reports the outcome through the shared
 * static AzrCustomGalleryExtension.context. onCreate shows a layout looked up by resource name,
 * hands the activity to the context, then requests the permission names passed in the intent's
 * "permissions" extra. onRequestPermissionsResult dispatches the status event
 * "onRequestPermissionsResult" / "PERMISSION_FINISHED" when every result is granted, or when the
 * denials can still be asked about again. If any denied permission can no longer be asked about,
 * it shows a dialog pointing to the app's settings instead, and no event is sent.
 */
package com.allatra.azercustomgallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.M )
public class PermissionsRequestActivity extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no shared context set, no layout is shown and no permission request is made.
        if( AzrCustomGalleryExtension.context != null) {
            setContentView(AzrCustomGalleryExtension.context.getResourceId("layout.request_permissions"));
            AzrCustomGalleryExtension.context.onCreatePermissionActivity(this);
            // The intent must carry extras with a "permissions" string array, or this throws. The
            // request code is the process uid, and the result handler below never checks it.
            requestPermissions(getIntent().getExtras().getStringArray("permissions"), Process.myUid());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Starting at true means an empty grantResults array, as when the request is
            // interrupted, counts as all granted and dispatches the finished event.
            boolean allGranted = true;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    // Each result overwrites the flag and the loop stops at the first denial, so
                    // the flag ends true only if every result was granted.
                    allGranted = grantResult == PackageManager.PERMISSION_GRANTED;
                    if (!allGranted)
                        break;
                }
            }
            if (allGranted) {
                if( AzrCustomGalleryExtension.context != null) AzrCustomGalleryExtension.context.dispatchStatusEventAsync("onRequestPermissionsResult", "PERMISSION_FINISHED");
            }else{
                boolean userAskForSettings = false;
                for (String permission : permissions) {
                    // False here means either the permission was granted or the user chose not to
                    // be asked again, so checkSelfPermission below tells the two apart.
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        int result = checkSelfPermission(permission);
                        if (result == PackageManager.PERMISSION_GRANTED)
                            Log.e("allowed", permission);
                        else{
                            // Set only for a permission that is still denied and shows no
                            // rationale, for example a storage permission denied with "don't ask
                            // again", while an already granted camera permission just logs
                            // "allowed".
                            userAskForSettings = true;
                            Log.e("set to never ask again", permission);
                        }
                    }else{
                        Log.e("denied", permission);
                    }
                }
                // In this branch neither dialog button dispatches a status event, so the caller
                // hears nothing back.
                if( userAskForSettings ) {
                    new AlertDialog.Builder(this)
                            .setTitle("Permissions Required")
                            .setMessage("You have forcefully denied some of the required permissions for this action. Please open settings, go to permissions and allow them.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //if user select "Settings" it will redirect to SETTINGS screen
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    // The settings screen is started in its own task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false).create().show();
                }else{
                    if( AzrCustomGalleryExtension.context != null) AzrCustomGalleryExtension.context.dispatchStatusEventAsync("onRequestPermissionsResult", "PERMISSION_FINISHED");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

}
