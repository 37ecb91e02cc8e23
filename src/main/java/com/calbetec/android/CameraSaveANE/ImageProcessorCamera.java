/*
 * Makes a camera intent write its photo to a timestamped .jpg in AzrImagePicker on external
 * storage, then reports that path. prepareIntentForAction stores the path and adds the file's URI
 * as EXTRA_OUTPUT on the intent given to the constructor. processCaptureCameraPath must run after
 * it; it dispatches the stored path as IMAGEPATH, or an empty string if none was prepared.
 */
package com.calbetec.android.CameraSaveANE;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageProcessorCamera 
{
	private CameraSaveExtensionContext _context = null;
	private String _cameraOutputPath = null;
	private Intent _intent;
	
	public ImageProcessorCamera(CameraSaveExtensionContext c, Intent i) 
	{
		_context = c;
		_intent = i;
	}
	
	public void dispose()
	{
		try{_context = null;}catch (Exception | Error e) {}
		try{_intent = null;}catch (Exception | Error e) {}
	}
	
	public void prepareIntentForAction() {
		File imageTmpFile = null;
		 try { imageTmpFile = getTemporaryImageFile(".jpg"); }
		 catch (Exception e) {_context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessorCamera.38, e:" + e.getMessage());}
		 catch (Error e) {_context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessorCamera.41, e:" + e.getMessage());}
		 // The path is stored before putExtra, so it is kept even if adding the extra fails.
		 if(imageTmpFile != null){
			 _cameraOutputPath = imageTmpFile.getAbsolutePath(); 
			 try { _intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageTmpFile)); }
			 catch (Exception e) { _context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessorCamera.51, e:" + e.getMessage());}
			 catch (Error e) { _context.dispatchStatusEventAsync("EXCEPTION", "Fnc:ImageProcessorCamera.54, e:" + e.getMessage());}
		 }
	}
	
	/**
	 * The file's existence is not checked, so any prepared path is dispatched.
	 */
	public void processCaptureCameraPath(){
		if(_cameraOutputPath != null)
		{			
			_context.dispatchStatusEventAsync("IMAGEPATH",_cameraOutputPath);
		}
	    else
		{
			_context.dispatchStatusEventAsync("IMAGEPATH","");
		}
	}
	

	private File getTemporaryImageFile(String ext) 
	{
			String FOLDER = "AzrImagePicker";
			File dir = new File(Environment.getExternalStorageDirectory() + File.separator + FOLDER);
			if (!dir.exists()) {
				dir.mkdir();
				try{ 
					File file = new File(dir, ".nomedia");
                    file.createNewFile();
				}catch(Exception e){}						
			}
		return new File(dir,String.valueOf(System.currentTimeMillis())+ext);
	}
}
