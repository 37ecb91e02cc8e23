// Stand-in for the Adobe AIR runtime's API (the host that loads these extensions; not served).
package com.adobe.fre;

import java.util.Arrays;

public class FREArray extends FREObject {
    FREArray(FREObject[] items) {
        super(items);
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return ((FREObject[]) value).length;
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        return ((FREObject[]) value)[(int) index];
    }

    @Override
    public String toString() {
        return Arrays.toString((FREObject[]) value);
    }
}
