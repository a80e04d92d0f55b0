package com.valnevel.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * Sends get and post requests to the server and returns the body of its answer,
 * unzipped when the server sends it gzip encoded.
 */
class HTTPServerConnector {

	/**
	 * Get request
	 * @param url - of a server
	 * @param bIsGzipEnabled - ask the server for a gzip encoded answer
	 * @return body of the answer
	 */
	String sendGetRequest(String url, boolean bIsGzipEnabled) throws IOException {
		return readResponse(openConnection(url, bIsGzipEnabled));
	}

	/**
	 * Post request, the pairs sent as a url encoded form
	 * @param url - of a server
	 * @param aNameValuePairs - name-value pairs to post
	 * @param bIsGzipEnabled - ask the server for a gzip encoded answer
	 * @return body of the answer
	 */
	String sendPostRequest(String url, List<NameValuePair> aNameValuePairs, boolean bIsGzipEnabled) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : aNameValuePairs) {
			// '&' goes only between pairs; an empty list posts an empty body.
			if (form.length() > 0)
				form.append('&');
			// Names and values are URL-encoded as UTF-8, so "a b" is sent as "a+b".
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = openConnection(url, bIsGzipEnabled);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// try-with-resources closes the stream. A failed write drops the connection before
		// rethrowing, since readResponse, which disconnects, is then never reached.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		catch (IOException e) {
			connection.disconnect();
			throw e;
		}
		return readResponse(connection);
	}

	private HttpURLConnection openConnection(String url, boolean bIsGzipEnabled) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (bIsGzipEnabled)
			connection.setRequestProperty("Accept-Encoding", "gzip");
		return connection;
	}

	private String readResponse(HttpURLConnection connection) throws IOException {
		try {
			int iStatus = connection.getResponseCode();
			// Any status outside 200–299 throws, 304 included; finally still disconnects.
			if (iStatus / 100 != 2)
				throw new IOException("Server answered " + iStatus);
			InputStream in = connection.getInputStream();
			// The body is unzipped only when the answer says gzip, whether or not gzip was asked
			// for.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
				in = new GZIPInputStream(in);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int iRead; (iRead = in.read(buffer)) != -1;)
				body.write(buffer, 0, iRead);
			in.close();
			// Decoded as UTF-8 whatever charset the server names.
			return body.toString("UTF-8");
		}
		finally {
			connection.disconnect();
		}
	}
}
