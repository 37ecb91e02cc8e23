// Stand-in for the Adobe AIR runtime's API (the host that loads these extensions; not served).
// Holds the pixels of a picture that the host hands in, 4 bytes a pixel in AIR's order (B, G, R, A).
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREBitmapData extends FREObject {
    private final int width;
    private final int height;

    FREBitmapData(int width, int height, ByteBuffer bits) {
        super(bits);
        this.width = width;
        this.height = height;
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
    }

    public int getWidth() throws FREInvalidObjectException, FREWrongThreadException {
        return width;
    }

    public int getHeight() throws FREInvalidObjectException, FREWrongThreadException {
        return height;
    }

    public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException {
        ByteBuffer bits = ((ByteBuffer) value).duplicate();
        bits.rewind();
        return bits;
    }

    @Override
    public String toString() {
        return "BitmapData " + width + "x" + height;
    }
}
