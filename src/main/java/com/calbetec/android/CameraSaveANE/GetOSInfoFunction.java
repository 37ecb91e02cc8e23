/*
 * Builds one text string describing the device model, OS version and build properties, and returns
 * it, or null on a wrong-thread failure.
 */
package com.calbetec.android.CameraSaveANE;

import android.annotation.SuppressLint;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetOSInfoFunction implements FREFunction {

	/**
	 * The lint suppression covers Build constants newer than the minimum API level.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject obj = null;
		try {
			// VERSION joins codename, incremental and release with single spaces.
			String version = Build.VERSION.CODENAME + " " + Build.VERSION.INCREMENTAL
					+ " " + Build.VERSION.RELEASE;

			// Pairs are written as KEY=value and joined by " & ", with values left unescaped, so a
			// value that itself contains " & " or "=" cannot be told apart when the string is
			// split.
			StringBuilder result = new StringBuilder();
			result.append("MODEL=").append(Build.MODEL);
			result.append(" & VERSION=").append(version);
			result.append(" & MANUFACTURER=").append(Build.MANUFACTURER);
			result.append(" & BOARD=").append(Build.BOARD);
			result.append(" & BOOTLOADER=").append(Build.BOOTLOADER);
			result.append(" & BRAND=").append(Build.BRAND);
			result.append(" & CPU_ABI=").append(Build.CPU_ABI);
			result.append(" & CPU_ABI2=").append(Build.CPU_ABI2);
			result.append(" & DEVICE=").append(Build.DEVICE);
			result.append(" & ").append("DISPLAY=").append(Build.DISPLAY);
			result.append(" & FINGERPRINT=").append(Build.FINGERPRINT);
			result.append(" & HARDWARE=").append(Build.HARDWARE);
			result.append(" & HOST=").append(Build.HOST);
			result.append(" & ").append("ID=").append(Build.ID);
			result.append(" & PRODUCT=").append(Build.PRODUCT);
			result.append(" & SERIAL=").append(Build.SERIAL);
			result.append(" & TAGS=").append(Build.TAGS);
			result.append(" & TYPE=").append(Build.TYPE);
			result.append(" & USER=").append(Build.USER);
		
			obj = FREObject.newObject(result.toString());

		} catch (FREWrongThreadException e) {
		}
		return obj;
	}

}
