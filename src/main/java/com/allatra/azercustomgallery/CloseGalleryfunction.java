/*
 * Stops the gallery activity or, when none is registered, the camera activity, and ignores any
 * failure in doing so. The shared extension data is then cleared in either case.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

@SuppressWarnings("unused")
public class CloseGalleryfunction implements FREFunction 
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		if(AzrCustomGalleryExtension.context._activity != null)
		{
			try
			{
		    	AzrCustomGalleryExtension.context._activity.onStop();
		    }
		    catch (Exception e) {}catch (Error r) {}
		}
		else if(AzrCustomGalleryExtension.context._cameraNativeActivity != null)
		{
			try
			{
		    	AzrCustomGalleryExtension.context._cameraNativeActivity.onStop();
		    }
		    catch (Exception e) {}catch (Error r) {}
		}
		
		// Runs even when neither activity is registered.
		AzrCustomGalleryExtension.context.cleardata();
		return null;
	}

}
