/*
 * Checks that makeJsonError writes a single error field, taken from a constant or from an
 * exception's message, with fixed spacing.
 */
package com.allatra.androidfacebook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AirFacebookErrorTest {
    @Test
    public void errorIsOneFieldJson() {
        assertEquals("{ \"error\" : \"not_initialized\"}", AirFacebookError.makeJsonError(AirFacebookError.NOT_INITIALIZED));
        assertEquals("{ \"error\" : \"closed\"}", AirFacebookError.makeJsonError(new IllegalStateException("closed")));
    }
}
