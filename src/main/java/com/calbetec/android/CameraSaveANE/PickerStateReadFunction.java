/*
 * Reads a string through readStateDataBase on the shared static extension context, logs it and
 * wraps it as an FREObject. Any Exception or Error is logged, and null is returned.
 */
package com.calbetec.android.CameraSaveANE;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PickerStateReadFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREObject retValue = null;
		
		try 
		{
			String fpath = CameraSaveExtension.context.readStateDataBase();
		   
		    //RETURN THE URI path
		    Log.i("AZER", "pickerstate : " + fpath);
			retValue = FREObject.newObject(fpath);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.i("AZER", "error");
		} 
		catch (Error e) 
		{
			e.printStackTrace();
			Log.i("AZER", "error");
		}
		
		return retValue;
	}
}
