/*
 * Fetches a URL with an HTTP GET on a worker thread and keeps the response body as a string.
 * requestUrl clears the stored response, starts a RequestUrlRunnable and blocks until it ends, so
 * getHttpConnResponse can be read as soon as requestUrl returns. The worker and the caller share
 * httpConnResponse only through the synchronized setter and getter.
 */
package com.brabenex.jfcc.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelper {
    HttpParser parser = new HttpParser();
    String httpConnResponse = "";

    public void requestUrl(String url) {
        // Cleared first so a failed or non-200 request never leaves the previous body behind.
        setHttpConnResponse("");
        try {
            Thread t;
            t = new Thread(new RequestUrlRunnable(url));
            t.start();
            t.join();   // 생성 쓰레드가 실행 완료까지 기다리게 함
        } catch (InterruptedException e) {
            // If interrupted while joining, the worker may still be running, so the response read
            // next can still be the cleared value.
            e.printStackTrace();
        }
    }

    public HttpParser getParser() { return parser; }
    /**
     * Synchronized because the worker thread writes this field while the calling thread reads it.
     */
    public synchronized void setHttpConnResponse( String _val ) { httpConnResponse = _val; }
    public synchronized String getHttpConnResponse() {
        if(httpConnResponse != null)
            return httpConnResponse;
        return null;
    }

    class RequestUrlRunnable implements Runnable {
        String requestUrl;

        RequestUrlRunnable( String _url ) {
            requestUrl = _url;
        }

        @Override
        public void run() {
            requestHttpGet(requestUrl);
        }

        private void requestHttpGet( String url ) {
            URL netUrl;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                netUrl = new URL(url);
                conn = (HttpURLConnection)netUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.connect();

                int response = conn.getResponseCode();
                // Only 200 stores a body; any other code, including 204, leaves the cleared value.
                if( response == HttpURLConnection.HTTP_OK ) {
                    is = conn.getInputStream();
                    setHttpConnResponse( convertStreamToString(is) );
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing again after convertStreamToString already closed it has no effect.
                if( is != null ) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if( conn != null )
                    conn.disconnect();
            }
        }

        private String convertStreamToString( InputStream is ) throws UnsupportedEncodingException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();

            String line;
            try {
                // readLine strips line terminators, so a body "a\nb" is stored as "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                // On a read error the text gathered so far is still returned.
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
    }

}
