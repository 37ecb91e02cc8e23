package com.allatra.androidfacebook;

public class AirFacebookError {

	public static final String NOT_INITIALIZED = "not_initialized";
	
	public static final String makeJsonError( String errorTxt){
		// Builds a one-field JSON string, e.g. { "error" : "not_initialized"}.
		return "{ \"error\" : \""+ errorTxt +"\"}";
	}
	
	public static final String makeJsonError(Exception exception){
		return makeJsonError(exception.getMessage());
	} 
	
}
