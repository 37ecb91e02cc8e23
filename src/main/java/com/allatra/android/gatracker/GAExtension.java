/*
 * Creates the native context and keeps it in a static field, so every function class reaches the
 * same tracker. The field is replaced on each createContext and cleared on dispose.
 */
package com.allatra.android.gatracker;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GAExtension implements FREExtension {
    public static final String TAG = "GAE";
    public static GAContext context;
    
    @Override
    public void initialize() 
    {
    }
    
	/* CREATE CONTEXT
	 * (non-Javadoc)
	 * @see com.adobe.fre.FREExtension#createContext(java.lang.String)
	 */
    @Override
    public FREContext createContext(String contextType) {
    	context = new GAContext();
        return context;
    }

    /* DISPOSE
     * @see com.adobe.fre.FREExtension#dispose()
     */
	@Override
	public void dispose() {
		context = null;
	}
	

}
