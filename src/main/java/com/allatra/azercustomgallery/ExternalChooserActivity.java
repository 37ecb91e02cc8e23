/*
 * Receives images that other apps share or open with this app and forwards each image's file path
 * back into the app through a calbetec: link. onCreate inspects the launching intent. ACTION_SEND
 * with an image type takes the URI from EXTRA_STREAM, and ACTION_VIEW with an image type takes it
 * from the intent data. Both handlers resolve the URI to a path with GetIntentImagePath and start
 * a VIEW intent carrying that path. Failures are logged under the GALLERYEXT tag and otherwise
 * ignored.
 */
package com.allatra.azercustomgallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;


public class ExternalChooserActivity extends Activity
{
	private Uri mCapturedImageURI = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// An empty VmPolicy builder enables no checks, so StrictMode VM detections such as file
		// URI exposure are not flagged for this process.
		try{StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());}catch(Exception e){}catch(Error er){}
	
		Intent intent = null;
		String action = null;
		String type = null;
		
		try
		{
			intent = getIntent(); 
			action = intent.getAction(); 
			type = intent.getType();
		}catch(Exception e){Log.i("GALLERYEXT", " ---40"); e.printStackTrace();}catch(Error er){Log.i("GALLERYEXT", " ---44"); er.printStackTrace();}
		
		
		try{ Log.i("GALLERYEXT", "intent:"+String.valueOf(intent != null)+"action:" + action + " - type:" + type);}catch(Exception e){}catch(Error e){}
		
		try
		{
			// A SEND with a non-image type does nothing, and any other action goes on to the VIEW
			// check.
			if (intent != null && action != null && Intent.ACTION_SEND.equals(action) && type != null)
			{	
			    if (type.startsWith("image/"))
			    {
			        handleSendImage(intent);
			    }
			}
			else if (intent != null && action != null && Intent.ACTION_VIEW.equals(action) && type != null && type.startsWith("image/"))
			{
			    handleGetImage(intent);
			}
		}
		catch(Exception e){Log.i("GALLERYEXT", " ---63"); e.printStackTrace();}
		catch(Error er){Log.i("GALLERYEXT", " ---67"); er.printStackTrace();}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@SuppressWarnings("unused")
	protected void openDestroyedIntentData()
	{
		// Forwards mCapturedImageURI the same way the handlers do; nothing happens when the URI is
		// null or its string form is empty.
		if (mCapturedImageURI != null && !TextUtils.isEmpty(mCapturedImageURI.toString()))
		{
			String filePath = new GetIntentImagePath(mCapturedImageURI, ExternalChooserActivity.this).processPickedGalleryPath();
			Intent intent = null;
	    	try
	    	{
	    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("calbetec://imagepath="+filePath));
	    		intent.addCategory(Intent.CATEGORY_BROWSABLE);
	    		intent.setComponent(null);
	    		// BROWSABLE with no component keeps the link implicit.
	    		// FLAG_ACTIVITY_REQUIRE_NON_BROWSER lets it start only in a non-browser handler;
	    		// otherwise startActivity throws, and the catch below logs it.
	    		intent.setFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
	    		startActivity(intent);
	    	}
	    	catch (Exception e){Log.i("GALLERYEXT", " ---105"); e.printStackTrace();}
	    	catch (Error er){Log.i("GALLERYEXT", " ---109"); er.printStackTrace();}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	protected void handleSendImage(Intent intent)
	{
		// For ACTION_SEND the shared content URI travels in EXTRA_STREAM; a null URI means there
		// is nothing to forward.
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null)
	    {
			String filePath = new GetIntentImagePath(imageUri, ExternalChooserActivity.this).processPickedGalleryPath();
	    	Intent intentToCreate = null;
	    	try
	    	{
	    		intentToCreate = new Intent(Intent.ACTION_VIEW, Uri.parse("calbetec://imagepath="+filePath));
	    		intentToCreate.addCategory(Intent.CATEGORY_BROWSABLE);
	    		intentToCreate.setComponent(null);
	    		intentToCreate.setFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
	    		startActivity(intentToCreate);
	    	}
	    	catch (Exception e){Log.i("GALLERYEXT", " ---144"); e.printStackTrace();}
	    	catch (Error er){Log.i("GALLERYEXT", " ---148"); er.printStackTrace();}
	    }
	}
	
	@SuppressWarnings("unused")
	protected void handleGetImage(Intent intent)
	{
		Uri imageUri = null;
		// For ACTION_VIEW the image URI is the intent's data.
		try{imageUri = intent.getData();}catch(Exception e){}catch(Error er){}
	    if (imageUri != null)
	    {
			String filePath = new GetIntentImagePath(imageUri, ExternalChooserActivity.this).processPickedGalleryPath();
	    	Intent intentToCreate = null;
	    	try
	    	{
	    		intentToCreate = new Intent(Intent.ACTION_VIEW, Uri.parse("calbetec://imagepath="+filePath));
	    		intentToCreate.addCategory(Intent.CATEGORY_BROWSABLE);
	    		intentToCreate.setComponent(null);
	    		intentToCreate.setFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
	    		startActivity(intentToCreate);
	    	}
	    	catch (Exception e){Log.i("GALLERYEXT", " ---178"); e.printStackTrace();}
	    	catch (Error er){Log.i("GALLERYEXT", " ---182"); er.printStackTrace();}
	    	
	    }
	}
}
