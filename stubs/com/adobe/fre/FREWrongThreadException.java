// Stand-in for the Adobe AIR runtime's API (the host that loads these extensions; not served).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
