/*
 * Records a screen view by setting the page name on the shared tracker and then sending an empty
 * screen-view hit, which carries that name.
 */
package com.allatra.android.gatracker.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.allatra.android.gatracker.GAExtension;
import com.google.android.gms.analytics.HitBuilders;

public class TrackPageView implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String page = args[0].getAsString();
			Log.i("GATRACKER", "PAGE - BASLADI");
			// The name stays on the tracker after the send, so later hits of any kind carry it
			// too.
			GAExtension.context.tracker.setScreenName(page);
			GAExtension.context.tracker.send((new HitBuilders.ScreenViewBuilder()).build());
			Log.i("GATRACKER", "PAGE - BUILD SONRASI");
		} catch (Exception e) {
			Log.e("GATRACKER", String.valueOf(e.getMessage()));
		} catch (Error e) {
			Log.e("GATRACKER", String.valueOf(e.getMessage()));
		}
		return null;
	}
}
