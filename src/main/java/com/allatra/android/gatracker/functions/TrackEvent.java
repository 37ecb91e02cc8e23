/*
 * Sends one event hit with a category, an action and an optional label through the shared tracker.
 * It logs before and after the send, and on failure it logs the message instead of passing the
 * error to the caller.
 */
package com.allatra.android.gatracker.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.allatra.android.gatracker.GAExtension;
import com.google.android.gms.analytics.HitBuilders;

//category action label
public class TrackEvent implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// With fewer than two arguments this throws here, and the error ends in the log below.
			final String category = args[0].getAsString();
			final String action = args[1].getAsString();
			String label = null;
			// With exactly two arguments the label stays null and is passed to setLabel as is.
			if (args.length >= 3){
				label = args[2].getAsString();
			}
			Log.i("GATRACKER", "EVENT - YOLLANACAK");
			GAExtension.context.tracker.send((new HitBuilders.EventBuilder()).setCategory(category).setAction(action).setLabel(label).build());
			Log.i("GATRACKER", "EVENT - BUILD SONRASI");
		} catch (Exception e) {
			Log.e("GATRACKER", String.valueOf(e.getMessage()));
		} catch (Error e) {
			Log.e("GATRACKER", String.valueOf(e.getMessage()));
		}
		return null;
	}
}
