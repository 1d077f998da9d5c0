/*
 * Downloads a URL's body over HTTP and follows 301 and 302 responses by hand. fetch opens the
 * first connection with 60-second connect and read timeouts and hands any redirect to
 * followRedirect. followRedirect recurses through Location headers and returns the final
 * connection or null. The body is read only when the final status is 200, and every other outcome
 * yields null. The redirect counter is per-instance state reset by each fetch, so one instance
 * should not run two fetches at once.
 */
package com.cm.infoc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class HttpFetcher {

    /**
     * Extra hops followed by followRedirect during the current fetch.
     */
    private int redirectCount = 0;

    private URLConnection followRedirect(HttpURLConnection con){
        URLConnection result = null;

        try{
            String url = con.getHeaderField("location");
            result = (HttpURLConnection)( (new URL(url)).openConnection() );
            int rc = ((HttpURLConnection) result).getResponseCode();
            if( ( rc == HttpURLConnection.HTTP_MOVED_TEMP )
                || (rc == HttpURLConnection.HTTP_MOVED_PERM )){

                // Stops with null when a hop points back to its own URL or more than 20 further
                // hops have been followed; otherwise it counts the hop and recurses with the new
                // connection.
                if(url.equalsIgnoreCase(((HttpURLConnection) result).getHeaderField("location")) 
                    || redirectCount > 20){
                    result =  null;
                }
                else {
                    redirectCount++;
                    result = followRedirect((HttpURLConnection) result);
                }
            }
        }
        catch(Exception e){
            // the connection opened last, if any, is returned
        } finally {
            // Each hop disconnects the connection it received once the next one is open, so only
            // the returned connection stays live for the caller.
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    final byte[] fetch(String url) throws IOException {

        byte[] result = null;

        HttpURLConnection con = null;
        HttpURLConnection cls = null;
        try {
            con = (HttpURLConnection)( (new URL(url)).openConnection() );
            con.setConnectTimeout(60 * 1000);
            con.setReadTimeout(60 * 1000);
            if(con !=null){
                redirectCount = 0;
                int rc = con.getResponseCode();
                if( ( rc == HttpURLConnection.HTTP_MOVED_TEMP )
                    || (rc == HttpURLConnection.HTTP_MOVED_PERM )){
                    cls = (HttpURLConnection) followRedirect(con);
                } else {
                    cls = con;
                }

                // cls is null when the redirect chain was cut off, which leaves result null.
                if(cls != null) {
                    int s = cls.getResponseCode();
                    switch (s) {
                        case HttpURLConnection.HTTP_OK:
                            // Only a 200 reads the body; every other status, including redirect
                            // codes other than 301 and 302, gives null.
                            result = HttpFetcher.readAll(cls.getInputStream());
                            break;
                        default:
                            break;
                    }
                    Log.e("AdwareHttpConnector", Integer.toString(s));
                }
            } else {
                cls = null;
            }

        } finally {
            if (cls != null) {
                cls.disconnect();
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }



    private static byte[] readAll(InputStream input) {
        byte[] result;
        try{
            ByteArrayOutputStream output = new ByteArrayOutputStream();  
            byte[] buffer = new byte[1024];  
            int n = 0;  
            // Reads in 1 KB chunks until end of stream; a read error discards the partial data and
            // returns null.
            while (-1 != (n = input.read(buffer))) {  
                output.write(buffer, 0, n);  
            }
            result = output.toByteArray();
        }
        catch(Exception e){
            result = null;
            e.printStackTrace();
        }
        return result;
    }
}
