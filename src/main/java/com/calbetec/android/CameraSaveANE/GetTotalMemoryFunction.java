/*
 * Returns the context's total-memory figure as a number and logs it; on a wrong-thread failure it
 * logs that and returns null.
 */
package com.calbetec.android.CameraSaveANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetTotalMemoryFunction implements FREFunction{
		
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		FREObject obj=null;
		try {
			long memory = CameraSaveExtension.context.getTotalMemory();
			Log.d("AZER", "totalmem : "+memory);
			obj = FREObject.newObject(memory);
		} catch (FREWrongThreadException e) {
			Log.d("AZER", "totalmem- expection");
		}
		return obj;
	}
}
