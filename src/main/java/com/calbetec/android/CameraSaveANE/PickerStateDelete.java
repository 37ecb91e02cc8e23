/*
 * Calls deleteStateDataBase on the shared static extension context and ignores both the passed
 * context and the arguments.
 */
package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PickerStateDelete implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		CameraSaveExtension.context.deleteStateDataBase();
		//will be null when read on AIR
		return null;
	}
}
