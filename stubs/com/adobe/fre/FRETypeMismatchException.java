// Stand-in for the Adobe AIR runtime's API (the host that loads these extensions; not served).
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
