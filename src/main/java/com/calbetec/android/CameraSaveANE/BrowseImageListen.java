/*
 * Activity whose creation only runs the base setup and writes one debug log entry.
 */
package com.calbetec.android.CameraSaveANE;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BrowseImageListen extends Activity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("bfn", "activity create");
	}

}
