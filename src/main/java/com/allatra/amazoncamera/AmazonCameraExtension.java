/*
 * Entry point of the native extension. createContext builds an AmazonCameraExtensionContext and
 * publishes it in a static field that the activity and the function read. dispose clears that
 * field.
 */
package com.allatra.amazoncamera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AmazonCameraExtension implements FREExtension
{
	public static AmazonCameraExtensionContext context = null;

	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext(String type)
	{
		// Each call replaces the static field, so only the newest context can be reached.
		context = new AmazonCameraExtensionContext();
		return context;
	}

	@Override
	public void dispose()
	{
		if (context != null)
		{
			context.cleardata();
		}
		context = null;
	}
}
