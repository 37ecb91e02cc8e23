/*
 * Returns the context's memory-threshold figure as a number, or null when the object cannot be
 * created on the calling thread.
 */
package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetMemoryThresholdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject obj = null;
		try {
			long memory = CameraSaveExtension.context.getMemoryThreshold();
			obj = FREObject.newObject(memory);

		} catch (FREWrongThreadException e) {
		}
		return obj;
	}

}
