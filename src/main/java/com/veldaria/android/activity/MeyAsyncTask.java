/*
 * Sends one form-encoded POST request off the UI thread and hands the response body to a callback.
 * The constructor fixes the target URL, the request body and the delegate. doInBackground performs
 * the request on a worker thread, and onPostExecute passes its return value to
 * delegate.processFinish on the UI thread. Failures are only logged, so the delegate then receives
 * null because responsetxt was never set.
 */
package com.veldaria.android.activity;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class MeyAsyncTask extends AsyncTask<String, Void, String> {
    URL url;
    HttpURLConnection conn;
    String url_str;
    /**
     * Form body sent exactly as given. The code does no encoding, so callers must pass it already
     * in key=value&key=value form.
     */
    String q;
    String responsetxt;
    public AsyncResponse delegate = null;

    public interface AsyncResponse {
        void processFinish(String result);
    }

    public MeyAsyncTask(String url_str, String q, AsyncResponse delegate) {
        this.q = q;
        this.url_str = url_str;
        this.delegate = delegate;

    }



    @Override
    protected String doInBackground(String... params) {
        // The varargs params are ignored; url_str and q from the constructor drive the whole
        // request.
        try {
            String req_url = url_str;
            url = new URL(req_url);
            String urlParams = q;

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            // The declared length and the bytes written both come from getBytes() with the
            // platform charset, so they match. Changing the encoding in only one of the two places
            // would break the request.
            conn.setFixedLengthStreamingMode(urlParams.getBytes().length);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

            //send the POST out
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(urlParams.getBytes());
            out.flush();
            out.close();

            //build the string to store the response text from the server
            StringBuffer response = new StringBuffer();

            //start listening to the stream
            InputStream inputStream = conn.getInputStream();
            BufferedReader inStream = new BufferedReader(new InputStreamReader(inputStream));

            //process the stream and store it in the buffer
            String line;
            // readLine drops line breaks, so a body of "ok\ndone" arrives as "okdone".
            while((line = inStream.readLine()) != null){
                response.append(line);
            }
            inStream.close();
            responsetxt = response.toString();

        } catch (MalformedURLException e) {

            // handle invalid URL
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            // handle encoding error
            e.printStackTrace();
        } catch (ProtocolException e) {
            // handle protocol error
            e.printStackTrace();
        } catch (IOException e) {
            // handle io error
            e.printStackTrace();
        }finally {
            // Runs on success and on every caught failure, releasing the connection either way.
            if(conn!=null) {
                conn.disconnect();
            }
        }
        return responsetxt;
    }

    @Override
    protected void onPostExecute(String result) {

        // Runs on the UI thread with doInBackground's return value, which is null after any caught
        // exception.
        delegate.processFinish(result);


    }



}
