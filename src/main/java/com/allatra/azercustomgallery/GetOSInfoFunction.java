/*
 * Returns one string of Build fields written as KEY=value pairs joined by " & ", or null when
 * wrapping it throws FREWrongThreadException.
 */
package com.allatra.azercustomgallery;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetOSInfoFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        try {
        	// VERSION joins codename, incremental and release with spaces, such as "REL 12345 13",
        	// so a consumer splitting on " & " gets a VERSION value that itself contains spaces.
        	String osVersion = Build.VERSION.CODENAME + " " + Build.VERSION.INCREMENTAL + " " + Build.VERSION.RELEASE;
        	String deviceInfo = "MODEL="+Build.MODEL + " & VERSION=" + osVersion + " & MANUFACTURER=" + 
        						Build.MANUFACTURER + " & BOARD=" + Build.BOARD + " & BOOTLOADER=" + Build.BOOTLOADER +
        						" & BRAND=" + Build.BRAND + " & CPU_ABI=" + Build.CPU_ABI + " & CPU_ABI2=" + Build.CPU_ABI2 + 
        						" & DEVICE=" + Build.DEVICE + " & DISPLAY=" +Build.DISPLAY + " & FINGERPRINT=" + Build.FINGERPRINT +
        						" & HARDWARE=" +Build.HARDWARE + " & HOST=" + Build.HOST + " & ID=" + Build.ID + " & PRODUCT=" + 
        						Build.PRODUCT + " & SERIAL=" + Build.SERIAL + " & TAGS=" + Build.TAGS + " & TYPE=" + Build.TYPE + 
        						" & USER=" + Build.USER;
        	
        	return FREObject.newObject(deviceInfo);
        } catch (FREWrongThreadException e) {
            return null;
        }
	}
}
