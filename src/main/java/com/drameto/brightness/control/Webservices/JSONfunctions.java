/*
 * Sends an HTTP POST with no body to a URL and parses the response text as a JSON object,
 * returning null if any step fails, since every exception is swallowed.
 */
package com.drameto.brightness.control.Webservices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions {


	public static JSONObject getJSONfromURL(String url) {
		InputStream is = null;

		// from web url
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
		}

		// convert response to string
		String result = "";
		try {
			// If the request failed, is is still null, so reading throws here and result stays
			// empty; parsing the empty string then fails and null is returned.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets a newline put back.
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
		}

		// try parse the string to a JSON object
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(result);
		} catch (JSONException e) {
		}

		return jObject;
	}
}
