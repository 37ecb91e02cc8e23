/*
 * Creates the extension's single context and keeps it in a static field, which the function
 * classes read to reach shared state; dispose clears that context's data and drops it.
 */
package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CameraSaveExtension implements FREExtension {

	public static CameraSaveExtensionContext context;
	@Override
	public FREContext createContext(String contextType) {
		// Each new context replaces the one stored before.
		context = new CameraSaveExtensionContext();
		return context;
	}

	@Override
	public void dispose() {
		if(context != null){
			context.cleardata();
		}
		context= null;
	}

	@Override
	public void initialize() {
	}
}
