/*
 * Checks the analytics extension against the hits recorded by GoogleAnalytics. The list from
 * getHits is taken once before any call and asserted at the end, so the test relies on it
 * reflecting later hits. A one-argument startNewSession records nothing. The three-argument form
 * records screen views, events and exceptions, each tagged with the tracking id and the last
 * screen name, and nothing is recorded after stopSession.
 */
package com.allatra.android.gatracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GAExtensionTest {
    @Test
    public void sessionSendsPageViewsEventsAndExceptionsUntilStopped() throws Exception {
        AirHost host = new AirHost(GAExtension.class);
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(host.app).getHits();
        host.call("startNewSession", FREObject.newObject("UA-1"));
        host.call("trackPageView", FREObject.newObject("home"));
        // A session started with only the tracking id records no page view.
        assertTrue(hits.isEmpty());

        host.call("startNewSession", FREObject.newObject("UA-1"), FREObject.newObject(30), FREObject.newObject(true));
        host.call("trackPageView", FREObject.newObject("home"));
        host.call("trackEvent", FREObject.newObject("photo"), FREObject.newObject("save"));
        host.call("trackEvent", FREObject.newObject("photo"), FREObject.newObject("share"), FREObject.newObject("mail"));
        host.call("trackException", FREObject.newObject("out of memory"));
        host.call("stopSession");
        // This page view comes after stopSession and adds no hit, so the list still ends with the
        // exception.
        host.call("trackPageView", FREObject.newObject("settings"));

        assertEquals("[{kind=screenview, trackingId=UA-1, screenName=home},"
                + " {kind=event, category=photo, action=save, label=null, trackingId=UA-1, screenName=home},"
                + " {kind=event, category=photo, action=share, label=mail, trackingId=UA-1, screenName=home},"
                + " {kind=exception, description=out of memory, fatal=false, trackingId=UA-1, screenName=home}]",
                hits.toString());
    }
}
