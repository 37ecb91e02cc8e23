/*
 * Holds the one Google Analytics instance and tracker that the extension's functions send hits
 * through, and maps the names the AIR side calls by to those function objects. startNewSession
 * fills both fields through initialize. stopSession and dispose set them back to null, after which
 * tracking calls fail inside their own try blocks.
 */
package com.allatra.android.gatracker;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.allatra.android.gatracker.functions.StartNewSession;
import com.allatra.android.gatracker.functions.StopSession;
import com.allatra.android.gatracker.functions.TrackEvent;
import com.allatra.android.gatracker.functions.TrackException;
import com.allatra.android.gatracker.functions.TrackPageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Native context for the analytics extension. tracker and analytics stay null until initialize
 * runs, and the functions reach them through GAExtension.context.
 */
public class GAContext extends FREContext{

	public Tracker tracker;
	public GoogleAnalytics analytics;

	public GAContext()
	{
	}

	/* DISPOSE
	 * @see com.adobe.fre.FREContext#dispose()
	 */
	@Override
	public void dispose(){
		tracker = null;
		analytics = null;
	}
	
 	/**
 	 * Called from StartNewSession with the dispatch period as given. Dry run is switched on only
 	 * when true, so false is never passed to the library.
 	 */
 	public void initialize(String trackId, Boolean dryRun, int dispatchPeriod) {
		analytics = GoogleAnalytics.getInstance(getActivity());
		analytics.setLocalDispatchPeriod(dispatchPeriod);
		if (dryRun){
			analytics.setDryRun(dryRun);
		}
		tracker = analytics.newTracker(trackId);
		tracker.setAnonymizeIp(false);
	}
 	
	@Override
	public Map<String, FREFunction> getFunctions() {
		
		// A new map is built on each call, and the keys must match the names the AIR caller uses.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put ( "startNewSession", new StartNewSession());
		functionMap.put ( "stopSession", new StopSession());
		functionMap.put ( "trackPageView", new TrackPageView());
		functionMap.put ( "trackEvent", new TrackEvent());
		functionMap.put ( "trackException", new TrackException());
		
		return functionMap;
	}
	
}
