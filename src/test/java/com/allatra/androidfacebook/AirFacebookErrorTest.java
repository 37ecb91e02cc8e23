package com.allatra.androidfacebook;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class AirFacebookErrorTest {
    @Test
    public void errorIsOneFieldJson() throws Exception {
        assertEquals("{ \"error\" : \"not_initialized\"}", AirFacebookError.makeJsonError(AirFacebookError.NOT_INITIALIZED));
        assertEquals("{ \"error\" : \"closed\"}", AirFacebookError.makeJsonError(new IllegalStateException("closed")));
        String message = "no \"file\" in C:\\tmp\nfor upload";
        assertEquals(message, new JSONObject(AirFacebookError.makeJsonError(message)).getString("error"));
    }
}
