/*
 * Launches the system image-capture activity with a new MediaStore image entry as its output, and
 * reports the outcome to the shared extension context as status events. onCreate registers this
 * activity with the context and checks that a camera and a capture handler exist. It then inserts
 * an empty image row, resolves that row's file path and starts the capture. onActivityResult sends
 * "OK" with that path or falls back to onCancel. onCancel deletes the inserted row and either
 * restores the gallery activity or sends "CANCEL"; the iscancelled flag keeps a result arriving
 * after that from cancelling a second time.
 */
package com.allatra.azercustomgallery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.List;

public class CameraNativeActivity extends Activity
{
	private static final int CAPTURE_IMAGE_REQUEST = 1;
	
	private String _cameraOutputPath = null;
	/**
	 * Set by onCancel just before it finishes this activity; onActivityResult reads it to skip its
	 * own cancel path and then resets it.
	 */
	private boolean iscancelled = false;
	/**
	 * Row inserted in onCreate as the capture destination; onCancel deletes it so an abandoned
	 * capture leaves no empty image entry.
	 */
	private Uri _contentUri = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		iscancelled = false;
		
		// Hands this activity to the shared extension context, when one exists, before any capture
		// work starts.
		AzrCustomGalleryExtensionContext context; if ((context = AzrCustomGalleryExtension.context) != null) context.onCreateCameraActivity(this);
		
		if(isCameraAvailable().booleanValue())
		{
			if ((context = AzrCustomGalleryExtension.context) != null)
			{	
				Intent i = null;
				try{i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);}catch(Exception e){}catch (Error e){}
				if (i != null)
				{
					try
					{
						ContentValues values = new ContentValues(1);
			            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			            // The row's content URI becomes EXTRA_OUTPUT, so the camera app writes
			            // into a known entry. If the insert or the path lookup throws, the catch
			            // swallows it and EXTRA_OUTPUT is never set; onActivityResult then finds
			            // no path and treats the capture as cancelled.
			            _contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						_cameraOutputPath = getRealPathFromURI(_contentUri);
						i.putExtra(MediaStore.EXTRA_OUTPUT, _contentUri);
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
					catch(Exception e){}
					catch(Error e){}
					
					try{startActivityForResult(i, CAPTURE_IMAGE_REQUEST);}catch(Exception ex){}catch(Error er){}
				}
			}
		}
		else
		{
			Toast.makeText(this, "This device does not have a camera.",Toast.LENGTH_SHORT).show();
			// Without a camera or capture handler, CANCEL is sent so the caller learns that no
			// image will arrive.
			if ((context = AzrCustomGalleryExtension.context) != null) context.dispatchStatusEventAsync("CANCEL","OK");
		}
	}
	
	/**
	 * Returns the DATA column of the first row the URI resolves to, which is the file path. The
	 * cursor is closed in finally on every path, and a failed query surfaces as an exception,
	 * which onCreate catches.
	 */
	public String getRealPathFromURI(Uri contentUri)
	{
		Cursor cursor = null;
		try
		{	  
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * True only when the device reports a back or front camera and at least one activity can
	 * handle ACTION_IMAGE_CAPTURE.
	 */
	public Boolean isCameraAvailable()
	{
		Boolean back = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		Boolean front = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		return (front || back) && isActionAvailable();
	}
	private Boolean isActionAvailable()
	{
		final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what
		// an implicit startActivityForResult can reach.
		final List<ResolveInfo> list = getPackageManager().queryIntentActivities(i,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(!iscancelled) super.onActivityResult(requestCode, resultCode, intent);

		try
		{
			AzrCustomGalleryExtensionContext context; 
			// Success needs a live context, RESULT_OK and this request code; any other combination
			// goes to onCancel unless onCancel has already run.
			if ((context = AzrCustomGalleryExtension.context) != null && resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE_REQUEST)
			{
				// The path sent is the one resolved when the row was inserted, not anything read
				// from the returned intent.
				if (_cameraOutputPath != null) context.dispatchStatusEventAsync("OK", _cameraOutputPath);
				else {if(!iscancelled) this.onCancel();}
			}
			else {if(!iscancelled) this.onCancel();}
		}catch(Exception e){}catch(Error er){}
		
		// Reset so that the next result delivered to this instance is handled normally.
		iscancelled = false;
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		// The super call finishes the activity, and onCancel then cleans up the row and notifies
		// the caller.
		this.onCancel();
	}
	
	public void onCancel()
	{
	
		try
		{
			if (_contentUri != null)
			{
				try{getContentResolver().delete(_contentUri, null, null);}catch(Exception e){}catch(Error r){}
			}
			
			AzrCustomGalleryExtensionContext context;
			// When the camera was opened from the gallery, cancelling returns to the gallery: it
			// finishes the registered camera activity, clears that reference and the flag, then
			// shows the gallery activity again. CANCEL is sent only if showing the gallery fails.
			// Without a gallery origin, CANCEL is sent directly.
			if ((context = AzrCustomGalleryExtension.context) != null && context.isComeFromGallery)
			{
				if (AzrCustomGalleryExtension.context._cameraNativeActivity != null)
				{
					try{iscancelled = true; AzrCustomGalleryExtension.context._cameraNativeActivity.finish();}catch(Exception e){}catch(Error er){}
					AzrCustomGalleryExtension.context._cameraNativeActivity = null;
				}
				AzrCustomGalleryExtension.context.isComeFromGallery = false;
				try{AzrCustomGalleryExtension.context._activity.setVisible(true);}catch(Exception e){context.dispatchStatusEventAsync("CANCEL","OK");}catch(Error r){context.dispatchStatusEventAsync("CANCEL","OK");}
			}
			else if ((context = AzrCustomGalleryExtension.context) != null)
			{
				context.dispatchStatusEventAsync("CANCEL","OK");
			}
		}catch(Exception e){}catch(Error er){}
	}
}
