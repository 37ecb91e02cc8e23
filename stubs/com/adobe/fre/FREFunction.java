// Stand-in for the Adobe AIR runtime's API (the host that loads these extensions; not served).
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
