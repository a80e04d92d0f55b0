package com.valnevel.server;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This class will do the string request based server communication.
 * 
 */

public class ServerRequest {
	/**
	 * {@link ServerResponseListener} will be used to call onResponse and onException method
	 */
	private ServerResponseListener mListener;

	/**
	 * Will make request to server
	 * @param serverResponseListener
	 */
	public ServerRequest(ServerResponseListener serverResponseListener) {
		//gets referance of called class
		mListener = serverResponseListener;
	}

	/**
	 * Will do the get request to server using url
	 * @param url
	 * @param bIsGzipEnabled
	 * @param requestId
	 */
	public void sendGetRequest(String url, boolean bIsGzipEnabled, int requestId) {
		//will do the request in background thread using ServerThread
		ServerThread serverThread = new ServerThread(url, null, bIsGzipEnabled, requestId, true);
		serverThread.start();
	}
	/**
	 * Will do the post request 
	 * @param url - of a server
	 * @param aNameValuePairs - name-value pairs to post to the server using key-value pairs
	 * @param bIsGzipEnabled - will get server response in zip format
	 * @param requestId - to identify server response in onresponse method
	 */
	public void sendPostRequest(String url, List<NameValuePair> aNameValuePairs, boolean bIsGzipEnabled, int requestId) {
		//will do the request in background thread using ServerThread
		ServerThread serverThread = new ServerThread(url, aNameValuePairs, bIsGzipEnabled, requestId, false);
		serverThread.start();
	}

	/**
	 * Will make server request in the separate thread with get or post method, optionally with gzip encoded response
	 * 
	 */
	private class ServerThread extends Thread {
		/**
		 * url of a server
		 */
		String mUrl;
		/**
		 * key-value pairs
		 */
		List<NameValuePair> mNameValuePairs;
		/**
		 * to handle zip format feature 
		 */
		boolean mbIsGzipEnabled;

		/**
		 * ServerThread creates new Thread as its own.
		 * @param url - of a server
		 * @param aNameValuePairs - name- value pairs
		 * @param bIsGzipEnabled - get response of server in gzip format
		 * @param requestId - to handle on response in onresponse method
		 * @param bIsGetRequest - if flag true - get server response by requesting get method else by post method
		 */
		ServerThread(String url, List<NameValuePair> aNameValuePairs, boolean bIsGzipEnabled, int requestId, boolean bIsGetRequest) {

			mUrl = url;
			mNameValuePairs = aNameValuePairs;
			mbIsGzipEnabled = bIsGzipEnabled;
			mRequestId = requestId;
			mbIsGetRequest = bIsGetRequest;
		}

		/**
		 * mRequestId to identify server response in onResponse method
		 */
		int mRequestId;
		/**
		 * if true indicates get method else post
		 */
		boolean mbIsGetRequest;

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 * the code which need to execute
		 */
		
		public void run() {
			/**
			 * {@link HTTPServerConnector} handles the server request and compressed format response
			 */
			HTTPServerConnector serverConnect;
			/**
			 * store the response from server
			 */
			String response;
			try {
				//if mbIsGetRequest is true use get method else post method
				serverConnect = new HTTPServerConnector();
				if (mbIsGetRequest) {
					response = serverConnect.sendGetRequest(mUrl, mbIsGzipEnabled);
				}
				else {
					response = serverConnect.sendPostRequest(mUrl, mNameValuePairs, mbIsGzipEnabled);
				}
				if (mListener != null) {
					mListener.onResponse(mRequestId, response);
				}
			}
			catch (Exception e) {
				if (mListener != null) {
					mListener.onException(mRequestId, e);
				}
			}
		}
	}
}
