package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsCameraAvailableFunction implements FREFunction
{
	/**
	 * Reads the shared static context, not the context argument. Returns null if
	 * FREWrongThreadException is thrown.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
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
