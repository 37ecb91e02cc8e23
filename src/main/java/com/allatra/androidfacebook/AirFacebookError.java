package com.allatra.androidfacebook;

import org.json.JSONObject;

public class AirFacebookError {

	public static final String NOT_INITIALIZED = "not_initialized";
	
	public static final String makeJsonError( String errorTxt){
		// Builds a one-field JSON string, e.g. { "error" : "not_initialized"}; the text is escaped
		// as JSON needs.
		return "{ \"error\" : "+ JSONObject.quote(String.valueOf(errorTxt)) +"}";
	}
	
	public static final String makeJsonError(Exception exception){
		return makeJsonError(exception.getMessage());
	} 
	
}
