/*
 * Returns the context's low-memory flag as a boolean, or null when the object cannot be created on
 * the calling thread.
 */
package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetLowMemoryFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		FREObject obj=null;
		try {
			Boolean isLowMemory = CameraSaveExtension.context.getIsLowMemory();
			obj = FREObject.newObject(isLowMemory);
		} catch (FREWrongThreadException e) {
		}
		return obj;
	}
}
