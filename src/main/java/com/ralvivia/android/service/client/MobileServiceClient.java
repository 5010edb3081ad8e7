/*
 * Performs blocking HTTPS calls: fetchMobileResponse issues a GET and postXmlRequest posts a UTF-8
 * XML body, and both read the whole reply into memory and return it as a ByteArrayInputStream,
 * while fetchWithParams returns the connection stream itself. Failures are wrapped in
 * ServiceException carrying a message taken from ServiceConfig. The public methods are
 * synchronized, so one instance runs a single request at a time.
 */
package com.ralvivia.android.service.client;

import android.util.Log;

import com.ralvivia.android.util.SslTrustManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class MobileServiceClient {

	private static final String TAG = MobileServiceClient.class.getSimpleName();
	ServiceConfig constants = new ServiceConfig();

	/**
	 * Cuts the URL at the first '?', so only the part before the query reaches the logs;
	 * "host/page?a=1" becomes "host/page", and a URL with no '?' or a null comes back unchanged.
	 */
	private static String withoutQuery(String url) {
		if (url == null) {
			return url;
		}
		int q = url.indexOf('?');
		return q < 0 ? url : url.substring(0, q);
	}

	private InputStream openUrlStream(String url) throws ServiceException,
			IOException {

		URL u = new URL(url);
		System.out.println("Getting direction API's for URL - " + withoutQuery(url));

		HttpsURLConnection c;

		try {
			// The cast fails for a non-HTTPS URL; the broad catch turns that, like any other open
			// failure, into a network-error ServiceException.
			c = (HttpsURLConnection) u.openConnection();

		} catch (Exception e) {
			throw new ServiceException(constants.networkErrorMessage, e);
		}

		// A response code of 0 yields null instead of a stream, so callers of fetchWithParams must
		// handle null.
		if (c.getResponseCode() == 0)
			return null;
		return c.getInputStream();
	}

	private InputStream openStreamWithParams(String url, String method)
			throws ServiceException, IOException {
		return openUrlStream(url);

	}

	public synchronized InputStream fetchMobileResponse(String url)
			throws ServiceException {
		new SslTrustManager().enableTrustedSsl();
		StringBuilder response = new StringBuilder();
		String responseString;

		Log.e("ACTIVATOR", "Mobile Request url :: " + withoutQuery(url));
		System.out.println("\n");
		URL requestUrl = null;
		try {
			requestUrl = new URL(url);
		} catch (MalformedURLException e1) {
			Log.e(TAG, "MalformedURLException error :: " + e1.getMessage());
			throw new ServiceException(constants.malformedUrlMessage, e1);
		}

		HttpsURLConnection c = null;
		int status;
		String message;
		try {
			Log.e(TAG, "Call to open connection");
			c = (HttpsURLConnection) requestUrl.openConnection();
			Log.e(TAG, "after ----------- Call to open connection:" + c);
			// The two-minute read timeout is set before getResponseCode, which is the call that
			// actually sends the request.
			c.setReadTimeout(120000);

			status = c.getResponseCode();
			message = c.getResponseMessage();
			Log.e(TAG, "URL STATUS = " + status + " Message = > " + message);

		} catch (IOException e) {
			Log.e(TAG, "In exception");
			Log.e(TAG, "IOException :: " + e.getMessage());
			throw new ServiceException(constants.networkErrorMessage, e);
		}
		// The static flag is read only after getResponseCode, once the connection has been made;
		// when it is false the call fails with the certificate message even if the status was 200.
		boolean verifyStatus = SslTrustManager.hostnameVerified;
		Log.e(TAG, "verifyStatus :: " + verifyStatus);
		if (!verifyStatus) {
			throw new ServiceException(
					constants.certificateErrorMessage, new Throwable(
							"Verfication Error"));
		}

		try {

			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Connection error:: status= " + status
						+ " Message = > " + message);
				// ServiceException extends Throwable, not Exception, so the catch below does not
				// intercept it and this timeout-message error reaches the caller as thrown.
				throw new ServiceException(
						constants.timeoutMessage, new Throwable(
								"Connection Error: status=" + status
										+ "message=" + message));
			}

			InputStream in = c.getInputStream();
			if (in != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				// readLine drops line terminators and each line is re-appended with "\n", so a
				// non-empty body always ends in a newline and CR LF pairs become LF; bytes are
				// decoded with the platform default charset.
				while ((responseString = reader.readLine()) != null) {

					Log.e("ACTIVATOR", "Server Response :: " + responseString);
					response.append(responseString + "\n");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Inside exception");
			Log.e(TAG, "Exception :: " + e.getMessage());
			throw new ServiceException(constants.networkErrorMessage, e);
		}

		try {
			// Re-encoding as UTF-8 hands the caller a complete in-memory copy after the connection
			// stream has been read to its end.
			return new ByteArrayInputStream(response.toString().getBytes(
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.i(TAG, "Verfication :: ");
			throw new ServiceException(constants.xmlErrorMessage, e);
		}
	}

	public synchronized InputStream fetchWithParams(String url, String method)
			throws ServiceException, IOException {
		return openStreamWithParams(url, method);

	}

	/**
	 * Sends requestXml as a POST with a SOAP-style Content-Type and SOAPAction header, then
	 * applies the same status check and line buffering as fetchMobileResponse.
	 */
	public synchronized InputStream postXmlRequest(String urlString,
			String requestXml) throws ServiceException {
		StringBuilder response = new StringBuilder();
		String responseStr;
		Log.e("ACTIVATOR", "Post URL :: " + withoutQuery(urlString));
		System.out.println("\n");

		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e1) {
			Log.e(TAG, "MalformedURLException error :: " + e1.getMessage());
			throw new ServiceException(constants.malformedUrlMessage, e1);
		}

		HttpsURLConnection connection = null;
		int status;
		String message;
		try {
			connection = (HttpsURLConnection) url.openConnection();
		
			// Timeout for connections
			connection.setReadTimeout(120000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8"); 
			connection.setRequestProperty("SOAPAction", "http://tempuri.org/PostOrderStatus"); 
			// This is to say that we want to write to
			// this connection
			connection.setDoOutput(true);
			DataOutputStream printout = new DataOutputStream(connection
					.getOutputStream());
			printout.write(requestXml.getBytes("UTF-8"));
			System.out.println("==============Encoded "
					+ " ================" + printout.toString());
			printout.flush();
			// The body is closed before getResponseCode, which then completes the request and
			// reads the server's reply.
			printout.close();
			// Reading response status
			status = connection.getResponseCode();
			message  = connection.getResponseMessage();

		} catch (IOException e) {
			Log.e(TAG, "IOException :: " + e.getMessage());
			throw new ServiceException(constants.networkErrorMessage, e);
		}

		try {

			if (status != HttpURLConnection.HTTP_OK) {
				throw new ServiceException(constants.timeoutMessage,
						new Throwable("Connection Error: status=" + status
								+ "message=" + message));
			}

			InputStream in = connection.getInputStream();

			if (in != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				while ((responseStr = reader.readLine()) != null) {
					Log.w("ACTIVATOR", "Server Response :: " + responseStr);
					response.append(responseStr + "\n");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception :: " + e.getMessage());
			throw new ServiceException(constants.networkErrorMessage, e);
		}

		try {
			return new ByteArrayInputStream(response.toString()
					.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.i(TAG, "Verfication :: ");
			throw new ServiceException(constants.xmlErrorMessage, e);
		}
	}
}
