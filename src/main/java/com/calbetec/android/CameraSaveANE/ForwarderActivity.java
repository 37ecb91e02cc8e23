/*
 * Lets the user pick an image through the system chooser and reports the outcome to the
 * extension's shared context as a status event. onCreate starts the picker. onActivityResult turns
 * the returned URI into a path through getPath and sends "return_path" with it, or sends
 * "error_return" with a code for the branch that failed, then finishes. getPath reads
 * CameraSaveExtension.context's activity, so that context must be set first.
 */
package com.calbetec.android.CameraSaveANE;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

public class ForwarderActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i("ForwarderActivity", "onCreate");

		Intent intent = new Intent("com.calbetec.android.CameraSaveANE");
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 1 is the only one onActivityResult accepts; any other code is reported as
		// "error_return" with "yes1".
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("ForwarderActivity",  "" + resultCode);
		Log.i("ForwarderActivity", "" + requestCode);
		if(resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				Uri selectedImageUri = data.getData();
				
				String filemanagerstring = selectedImageUri.getPath();
				
				String selectedImagePath = getPath(selectedImageUri);
				if(selectedImagePath != null)
				{
					Log.i("ForwarderActivity", selectedImagePath);
				}
				else System.out.println("selectedImagePath is null");
							
				if(filemanagerstring != null)
				{
					Log.i("ForwarderActivity", filemanagerstring);
				}
				else Log.i("ForwarderActivity", "filemanagerstring is null");
								
				// Because getPath falls back to the URI's own path, null here only happens when
				// that path is null too.
				if (selectedImagePath != null) 
				{
					CameraSaveExtension.context.dispatchStatusEventAsync("return_path", selectedImagePath);
				}
				else
				{
					CameraSaveExtension.context.dispatchStatusEventAsync("error_return", "yes");
				}
				
			}
			else
			{
				CameraSaveExtension.context.dispatchStatusEventAsync("error_return", "yes1");
			}
			
			
		}
		else 
		{
			CameraSaveExtension.context.dispatchStatusEventAsync("error_return", "yes2");
		}
		// Runs on every branch, so the activity closes once a status event has been sent.
		finish();
	}
	
	
	
	
	
	public String getPath(Uri uri)
	{
        Activity activity = CameraSaveExtension.context.getActivity();
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        
        // A missing DATA column gives index -1, which leaves path null for the fallback below.
        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0)
        {
	        int column_index = cursor
	        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        path = cursor.getString(column_index);
        }
        
        // fall back to the URI's own path when no file path was found
        if(path == null)
        {
        		path = uri.getPath();
        }
       
        return path;
	}
	
	
	
	
	
	
}
