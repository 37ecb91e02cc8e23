/*
 * Reports a non-fatal exception hit with the caller's description through the shared tracker. Any
 * failure, such as a missing argument or a null tracker, is swallowed without logging.
 */
package com.allatra.android.gatracker.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.allatra.android.gatracker.GAExtension;
import com.google.android.gms.analytics.HitBuilders;

public class TrackException implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String description = args[0].getAsString();
			
			GAExtension.context.tracker.send((new HitBuilders.ExceptionBuilder()).setDescription(description).setFatal(false).build());
		} catch (Exception e) {
		} catch (Error e) {}
		return null;
	}
}
