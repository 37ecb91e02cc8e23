package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsCameraAvailableFunction implements FREFunction
{
	/**
	 * Reads the shared static context and ignores arg0. Returns null if FREWrongThreadException is
	 * thrown.
	 */
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) 
	{
		FREObject retObject = null;
		
		Boolean isAvailable = false;
		
		try {
			isAvailable = CameraSaveExtension.context.isCameraAvailable();
			retObject = FREObject.newObject(isAvailable.booleanValue());
		} catch (FREWrongThreadException e) {}
		
		return retObject;
	}
}
