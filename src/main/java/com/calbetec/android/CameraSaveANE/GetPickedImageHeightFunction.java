/*
 * Returns the height of the context's picked image; any exception, including an absent context,
 * gives null.
 */
package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetPickedImageHeightFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject fre = null;
		try{
			fre = FREObject.newObject(CameraSaveExtension.context.backgroundPicker.getPickedImageHeight());
		}catch (Exception e) {}
		return fre;
	}

}
