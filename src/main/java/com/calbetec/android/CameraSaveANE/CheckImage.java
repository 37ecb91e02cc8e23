/*
 * Native-extension function with an empty constructor; its call does no work and returns null for
 * any input.
 */
package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class CheckImage implements FREFunction {

	public CheckImage()
	{
		
	}

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) {
		

		return null;
	}

	

}
