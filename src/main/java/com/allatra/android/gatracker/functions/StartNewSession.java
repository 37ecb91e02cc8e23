/*
 * Reads the tracking id, dispatch period and optional dry-run flag from the arguments and starts
 * tracking through the shared context.
 */
package com.allatra.android.gatracker.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.allatra.android.gatracker.GAExtension;

public class StartNewSession implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// With fewer than two arguments it returns without initializing, leaving the tracker as it
		// was.
		if (args == null || args.length < 2) {
			return null;
		}
		
		try {
			String trackId = args[0].getAsString();
			int dispatchPeriod = args[1].getAsInt();
			Boolean dryRun = args.length > 2 && args[2].getAsBool();
			
			GAExtension.context.initialize(trackId, dryRun, dispatchPeriod);
		} catch (Exception e) {e.printStackTrace();}
		catch (Error e) {e.printStackTrace();}
		return null;
	}
}
