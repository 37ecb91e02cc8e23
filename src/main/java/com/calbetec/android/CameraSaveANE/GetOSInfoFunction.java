package com.calbetec.android.CameraSaveANE;

import android.annotation.SuppressLint;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Returns build properties as one string of KEY=value pairs joined by " & ", or null if wrapping
 * fails on this thread.
 */
public class GetOSInfoFunction implements FREFunction {

	@SuppressLint({ "InlinedApi", "InlinedApi" })
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject obj = null;
		try {
			// VERSION joins codename, incremental and release with spaces. No value is escaped, so
			// one containing " & " or "=" splits wrongly on the caller side.
			String VERSION_ = Build.VERSION.CODENAME + " " + Build.VERSION.INCREMENTAL
					+ " " + Build.VERSION.RELEASE;

			String MODEL = Build.MODEL; // android.os.Build.MODEL 
			String MANUFACTURER = Build.MANUFACTURER; // android.os.Build.MANUFACTURER 
			String BOARD = Build.BOARD; // android.os.Build.BOARD 
			String BOOTLOADER = Build.BOOTLOADER; // android.os.Build.BOOTLOADER 
			String BRAND = Build.BRAND; // android.os.Build.BRAND 
			String CPU_ABI = Build.CPU_ABI; // android.os.Build.CPU_ABI 
			String CPU_ABI2 = Build.CPU_ABI2; // android.os.Build.CPU_ABI2 
			String DEVICE = Build.DEVICE; // android.os.Build.DEVICE 
			String DISPLAY = Build.DISPLAY; // android.os.Build.DISPLAY 
			String FINGERPRINT = Build.FINGERPRINT; // android.os.Build.FINGERPRINT 
			String HARDWARE = Build.HARDWARE; // android.os.Build.HARDWARE 
			String HOST = Build.HOST; // android.os.Build.HOST 
			String ID = Build.ID; // android.os.Build.ID 
			String PRODUCT = Build.PRODUCT; // android.os.Build.PRODUCT 
			String SERIAL = android.os.Build.SERIAL; // android.os.Build.SERIAL 
			String TAGS = Build.TAGS; // android.os.Build.TAGS 
			String TYPE = Build.TYPE; // android.os.Build.TYPE 
			String USER = Build.USER; // android.os.Build.USER 
			StringBuilder result = new StringBuilder();
			// Keys appear in the order appended here.
			result.append("MODEL=").append(MODEL);
			result.append(" & VERSION=").append(VERSION_);
			result.append(" & MANUFACTURER=").append(MANUFACTURER);
			result.append(" & BOARD=").append(BOARD);
			result.append(" & BOOTLOADER=").append(BOOTLOADER);
			result.append(" & BRAND=").append(BRAND);
			result.append(" & CPU_ABI=").append(CPU_ABI);
			result.append(" & CPU_ABI2=").append(CPU_ABI2);
			result.append(" & DEVICE=").append(DEVICE);
			result.append(" & ").append("DISPLAY=").append(DISPLAY);
			result.append(" & FINGERPRINT=").append(FINGERPRINT);
			result.append(" & HARDWARE=").append(HARDWARE);
			result.append(" & HOST=").append(HOST);
			result.append(" & ").append("ID=").append(ID);
			result.append(" & PRODUCT=").append(PRODUCT);
			result.append(" & SERIAL=").append(SERIAL);
			result.append(" & TAGS=").append(TAGS);
			result.append(" & TYPE=").append(TYPE);
			result.append(" & USER=").append(USER);
		
			obj = FREObject.newObject(result.toString());

		} catch (FREWrongThreadException e) {
		}
		return obj;
	}

}
