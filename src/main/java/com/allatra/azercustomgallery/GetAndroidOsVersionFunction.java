/*
 * Returns the device's Android release string from Build.VERSION.RELEASE as an FREObject, or null
 * when FREWrongThreadException is thrown.
 */
package com.allatra.azercustomgallery;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetAndroidOsVersionFunction implements FREFunction 
{
	public FREObject call(FREContext context, FREObject[] args) 
	{  
        FREObject frc = null;
		try
		{
			frc = FREObject.newObject(String.valueOf(Build.VERSION.RELEASE));
		}
		catch (FREWrongThreadException e){}
		
		return frc;
    }
}
