// Stand-in for the Adobe AIR runtime's API (the host that loads these extensions; not served).
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
