/*
 * AsyncTask that probes one URL on a background thread and writes the outcome into a static status
 * field on GameActivity, chosen by the flag. The flag "Google" selects googleStatus and "GateWay"
 * selects gatewayStatus. setUrl must be called before execute, since a null flag throws in
 * setHttpStatus. Any other flag records nothing.
 */
package com.minelor.engine;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class httpTask extends AsyncTask<Void, Void, Integer> {
    HttpURLConnection mcon = null;
    private String murl;
    private String mflag;

    @Override
    protected void onPreExecute() {
    }

    private void setHttpStatus(int code) {
        if (mflag.equals("Google")) {
            GameActivity.googleStatus = code;
        } else if (mflag.equals("GateWay")) {
            GameActivity.gatewayStatus = code;
        }
    }

    private void testHttpUrl() {
        try {
            URL url = new URL(murl);
            mcon = (HttpURLConnection) url.openConnection();
            // Status 2 marks a connection object opened before any request is made; it is then
            // replaced by the final result.
            setHttpStatus(2);
            // Sets only a 5000 ms connect timeout; no read timeout is set.
            mcon.setConnectTimeout(5000);
            // A 200 response records 3, any other response records its raw HTTP code (for example
            // 404), and an IOException records 4.
            if (mcon.getResponseCode() == 200) {

                setHttpStatus(3);
            } else {

                setHttpStatus(mcon.getResponseCode());
            }
        } catch (IOException e) {

             setHttpStatus(4);
        } finally {
            if (mcon != null) {
                mcon.disconnect();
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        testHttpUrl();
        // The result is reported only through the static status fields, because the returned null
        // goes to an empty onPostExecute.
        return null;
    }

    public void setUrl(String url, String flag) {
        murl = url;
        mflag = flag;
    }

    @Override
    protected void onPostExecute(Integer result) {
    }
}
