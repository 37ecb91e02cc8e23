/*
 * Returns to AIR the boolean from isInstagram() on the shared static extension context; it returns
 * null when FREWrongThreadException is thrown.
 */
package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsInstagramAvailableFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject r = null;
		try {
			r = FREObject.newObject(CameraSaveExtension.context.isInstagram());
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return r;
	}
}
