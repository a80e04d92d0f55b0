package com.valnevel.server;

/**
 * 
 *	This interface consist of  {@link #onResponse } method which will get response from call back and other
 *	will get exception. 
 */
public interface ServerResponseListener {
		void onResponse(int requestSentFrom, String response);
		void onException(int requestSentFrom, Exception e);
}
