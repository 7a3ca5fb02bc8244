/*
 * Builds Runnables that each send one HTTP POST or GET, read the body as JSON and report through a
 * ResponseListener; the caller chooses the thread that runs them. Both tasks use 5-second timeouts
 * and, for HTTPS, a TLS context with platform defaults. They share one outcome rule: only HTTP 200
 * with a JSON "status" of 0 calls onSuccess, and everything else calls onFailure. Each task closes
 * its reader and disconnects in finally.
 */
package com.reyun.util;

import android.content.Context;

import com.reyun.common.Logger;
import com.reyun.common.TrackingIOConst;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequests {

	/**
	 * errorInfo carries either the server's "message" (an empty string when absent, per optString)
	 * or text like "response Code=-3".
	 */
	public static interface ResponseListener {
		void onFailure(final Throwable e, final String errorInfo);

		void onSuccess(int responseCode, final JSONObject response);
	}

	/**
	 * Close errors are swallowed so that cleanup in finally cannot replace the outcome already
	 * reported.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (null != closeable) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static class PostRequestTask implements Runnable {
		private String url;
		private String data;
		private ResponseListener listener;

		public PostRequestTask(String url, String data, ResponseListener listener) {
			this.url = url;
			this.data = data;
			this.listener = listener;
		}

		@Override
		public void run() {
			HttpURLConnection httpConn = null;
			BufferedReader reader = null;
			try {
				Logger.d("TrackingIO", "========== POST Request Begin ==========");
				Logger.d("TrackingIO", "Request url:" + url);

				URL httpUrl = new URL(url);
				httpConn = (HttpURLConnection) httpUrl.openConnection();

				// Set HTTP connection parameter
				httpConn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConn.addRequestProperty("Accept-Charset", "UTF-8");
				// Each timeout is 5000 ms, so a stalled connect or read fails within 5 s as a
				// SocketTimeoutException, an IOException reported as -3.
				httpConn.setConnectTimeout(5 * 1000);
				httpConn.setReadTimeout(5 * 1000);
				httpConn.setRequestMethod("POST");

				// set https parameter
				if (httpConn instanceof HttpsURLConnection) {
					// Get SSLContext
					SSLContext sslContext = SSLContext.getInstance("TLS");

					// use the platform's default trust managers
					sslContext.init(null, null, null);

					// set SSLSocketFactory
					HttpsURLConnection httpsConn = (HttpsURLConnection) httpConn;
					httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
				}

				// A null data skips writing, so the POST goes out with no body.
				if (null != data) {
					Logger.d("TrackingIO", "Request data:\n" + data);

					httpConn.setDoOutput(true);
					DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
					try {
						// The body is written as UTF-8 bytes; the stream is closed even if the
						// write fails, and the exception then reaches the catches below.
						outStream.write(data.getBytes("UTF-8"));
						outStream.flush();
					} finally {
						outStream.close();
					}
				}

				// Opening the input stream sends the request and, before the status is read,
				// throws IOException for statuses HttpURLConnection treats as errors (400 and up),
				// so those land in the -3 branch; the non-200 branch below only sees other codes
				// such as 201 or 204.
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

				int responseCode = httpConn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {
					StringBuilder builder = new StringBuilder();
					// Lines are concatenated without newlines; an empty or non-JSON body makes the
					// JSONObject constructor throw JSONException, reported as -6.
					String line = reader.readLine();
					while (null != line) {
						builder.append(line);
						line = reader.readLine();
					}

					JSONObject responseJson = new JSONObject(builder.toString());

					Logger.d("TrackingIO", "response json:" + responseJson.toString());

					// A missing or non-numeric status becomes -1, which is nonzero and so is
					// reported as a failure carrying the server message.
					int status = responseJson.optInt("status", -1);

					if (0 == status) {
						listener.onSuccess(responseCode, responseJson);
					} else {
						listener.onFailure(new Exception("Request server failed! response Code=" + status),
								responseJson.optString("message"));
					}
				} else {
					listener.onFailure(new Exception("Request http server failed!"), "response Code=" + responseCode);
				}
			} catch (MalformedURLException e) {
				if (TrackingIOConst.DEBUG) {
					e.printStackTrace();
				}

				// Failure codes are -2 bad URL, -3 I/O, -4 no TLS algorithm, -5 TLS init failure,
				// -6 bad JSON and -500 anything else; a malformed URL gives errorInfo "response
				// Code=-2".
				listener.onFailure(e, "response Code=" + -2);
			} catch (IOException e) {
				if (TrackingIOConst.DEBUG) {
					e.printStackTrace();
				}

				listener.onFailure(e, "response Code=" + -3);
			} catch (NoSuchAlgorithmException e) {
				if (TrackingIOConst.DEBUG) {
					e.printStackTrace();
				}

				listener.onFailure(e, "response Code=" + -4);
			} catch (KeyManagementException e) {
				if (TrackingIOConst.DEBUG) {
					e.printStackTrace();
				}

				listener.onFailure(e, "response Code=" + -5);
			} catch (JSONException e) {
				if (TrackingIOConst.DEBUG) {
					e.printStackTrace();
				}

				listener.onFailure(e, "response Code=" + -6);
			} catch (Exception e) {
				// This catch also covers a RuntimeException thrown by the listener's onSuccess, in
				// which case onFailure is called after onSuccess.
				if (TrackingIOConst.DEBUG) {
					e.printStackTrace();
				}

				listener.onFailure(e, "response Code=" + -500);
			} finally {
				closeQuietly(reader);
				if (null != httpConn) {
					httpConn.disconnect();
				}
			}

			Logger.d("TrackingIO", "********** Request End **********");
		}
	}

	private static class GetRequestTask implements Runnable {
		private String url;
		private ResponseListener listener;

		public GetRequestTask(String url, ResponseListener listener) {
			this.url = url;
			this.listener = listener;
		}

		@Override
		public void run() {
			Logger.d("TrackingIO", "========== GET Request Begin ==========");
			Logger.d("TrackingIO", "Request url:" + url);

			HttpURLConnection httpConn = null;
			BufferedReader reader = null;
			try {
				URL httpUrl = new URL(url);
				httpConn = (HttpURLConnection) httpUrl.openConnection();

				// Set HTTP connection parameter
				httpConn.setConnectTimeout(5 * 1000);
				httpConn.setReadTimeout(5 * 1000);
				httpConn.setRequestMethod("GET");

				// set https parameter
				if (httpConn instanceof HttpsURLConnection) {
					// Get SSLContext
					SSLContext sslContext = SSLContext.getInstance("TLS");

					// use the platform's default trust managers
					sslContext.init(null, null, null);

					// set SSLSocketFactory
					HttpsURLConnection httpsConn = (HttpsURLConnection) httpConn;
					httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
				}

				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

				int responseCode = httpConn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {
					StringBuilder builder = new StringBuilder();
					String line = reader.readLine();
					while (null != line) {
						builder.append(line);
						line = reader.readLine();
					}
					JSONObject response = new JSONObject(builder.toString());
					Logger.d("TrackingIO", "response json:" + response.toString());

					// GET treats a missing status as 1, which is likewise a failure.
					int status = response.optInt("status", 1);
					if (0 == status) {
						listener.onSuccess(responseCode, response);
					} else {
						listener.onFailure(new Exception("Request nubia server failed! response Code=" + status),
								response.optString("message"));
					}
				} else {
					listener.onFailure(new Exception("Request http server failed!"), "response Code=" + responseCode);
				}
			} catch (MalformedURLException e) {
				// Unlike POST, GET prints no stack traces and has no catch-all, so a
				// RuntimeException escapes run() to the caller once the finally block has run.
				listener.onFailure(e, "response Code=" + -2);
			} catch (IOException e) {
				listener.onFailure(e, "response Code=" + -3);
			} catch (NoSuchAlgorithmException e) {
				listener.onFailure(e, "response Code=" + -4);
			} catch (KeyManagementException e) {
				listener.onFailure(e, "response Code=" + -5);
			} catch (JSONException e) {
				listener.onFailure(e, "response Code=" + -6);
			} finally {
				closeQuietly(reader);
				if (null != httpConn) {
					httpConn.disconnect();
				}
			}
		}
	}

	/**
	 * Nothing is sent until the returned Runnable runs; it blocks on network I/O, which Android
	 * rejects on the main thread.
	 */
	public static Runnable createPostRequest(Context context, String url, String data, ResponseListener listener) {
		return new PostRequestTask(url, data, listener);
	}

	public static Runnable createGetRequest(String url, ResponseListener listener) {
		return new GetRequestTask(url, listener);
	}

}
