/*
 * Sends a form-encoded POST and returns a string whether the call succeeds, gets an HTTP error, or
 * throws a caught exception, so callers can parse one XML format. On HTTP 200, performPostCall
 * returns the raw body it read back after writing the form built by getPostData. Any other status
 * or caught exception becomes a root/response envelope with Code Error and a Desc text. The
 * connection is disconnected in the finally block on every path.
 */
package com.GarraTo.JasmineKDS;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PostCall {

    private String logTag = "Post Call";

    public String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        InputStream input =  null;
        InputStream error =  null;
        HttpURLConnection conn = null;
        StringBuilder sbParams =  new StringBuilder();
        StringBuilder sbErrors =  new StringBuilder();
        try {
            URL url = new URL(requestURL);

            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 15000 ms. A stalled server can take up to about 15 s to connect,
            // plus 15 s for each blocked read, before the exception path answers.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            // The form is written to the request body, which needs output enabled.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            String postableString = getPostData(postDataParams);

            Log.i(logTag, postableString);
            writer.write(postableString);
            writer.flush();
            writer.close();
            os.close();

            // getResponseCode sends the request and waits for the status line, so it must come
            // after the body has been written and closed.
            int responseCode=conn.getResponseCode();
            Log.i(logTag, String.valueOf(responseCode));

            if (responseCode == HttpURLConnection.HTTP_OK) {
                input = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(input));

                int c;
                // Reads one char at a time until -1. The BufferedReader keeps this from becoming
                // one stream read per char.
                while ((c = in.read()) != -1) {
                    sbParams.append((char) c);
                }
                in.close();
            } else {
                error = conn.getErrorStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(error));

                int c;
                while ((c = in.read()) != -1) {
                    sbErrors.append((char) c);
                }
                in.close();
                // A non-200 reply is wrapped in the envelope callers parse; for example, a 500
                // with body "x" becomes Desc "500 - x". The body is escaped, so markup in it
                // stays text.
                sbParams =  new StringBuilder();
                sbParams.append("<root><response><Code>Error</Code><Desc>");
                sbParams.append(String.valueOf(responseCode));
                sbParams.append(" - ");
                sbParams.append(TextUtils.htmlEncode(sbErrors.toString()));
                sbParams.append("</Desc></response></root>");
            }
        } catch (Exception e) {
            Log.e(logTag,e.toString());
            sbParams =  new StringBuilder();
            sbParams.append("<root><response><Code>Error</Code><Desc>"+e.toString()+"</Desc></response></root>");
        } finally {
            if (conn != null) conn.disconnect();
        }

        return sbParams.toString();
    }

    private String getPostData(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Pairs are joined with & in the map's iteration order, which for a HashMap is not
        // insertion order. For example, a="x y" and b="1" give a=x+y&b=1 or b=1&a=x+y. An empty
        // map gives an empty body.
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

}
