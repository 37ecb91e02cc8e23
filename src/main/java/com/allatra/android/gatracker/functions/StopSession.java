/*
 * Clears the shared context's tracker and analytics, so later tracking calls hit a null tracker
 * and end in their own catch blocks. A null context is swallowed here as well.
 */
package com.allatra.android.gatracker.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.allatra.android.gatracker.GAExtension;

public class StopSession implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			GAExtension.context.tracker = null;
			GAExtension.context.analytics = null;
		} catch (Exception e) {
		} catch (Error e) {}
		
		return null; 
	}
}
