/*
 * Blocking HTTP helpers over HttpURLConnection: buildUrl assembles a URL from parts and key/value
 * pairs, while post and get open a form-encoded connection through openConnection2, read the body
 * line by line and return it, or null on any status other than 200. The connection is disconnected
 * in finally on every path. Lines are rejoined with CRLF, so a non-empty body comes back ending in
 * "\r\n".
 */
package com.xxx.framework.util;

import com.cm.base.log.CmLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpUtil {

    public static String buildUrl( String schema, String serverName, Integer port, String context, Object... params ) {
        // Checked only when assertions are enabled; otherwise an odd count makes params[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        assert params.length % 2 == 0;
        StringBuilder url = new StringBuilder();
        url.append( schema ).append( "://" )
                .append( serverName ).append( ":" )
                .append( port ).append( "/" )
                .append( context );

        for ( int i = 0; i < params.length; i += 2 ) {
            if ( i == 0 ) {
                url.append( "?" );
            } else {
                url.append( "&" );
            }
            url.append( params[i] ).append( "=" )
                    .append( params[i + 1] );
        }
        return url.toString();
    }

    /**
     * 执行HTTP Post请求。
     */
    public static String post( String urlStr, String postContent ) throws IOException {
        assert urlStr != null && urlStr.trim().length() != 0;
        HttpURLConnection httpConnection = null;
        // getBytes uses the default charset, and Content-Length below is this byte count.
        byte[] data = (postContent).getBytes();
        try {
            httpConnection = openConnection2( urlStr, "POST" );
            httpConnection.setRequestProperty( "Content-Length", "" + data.length );
            httpConnection.setDoOutput( true );
            httpConnection.setDoInput( true );
            OutputStream outStream = httpConnection.getOutputStream();
            outStream.write( data );
            // getResponseCode completes the request and waits for the status line.
            int responseCode = httpConnection.getResponseCode();
            // Every status other than 200, including other 2xx codes, returns null rather than
            // throwing.
            if ( responseCode != 200 ) {
                CmLogger.error( "HttpUtil", "请求失败 post ret： " + responseCode + " url: " + urlStr );
                return null;
            } else {
                BufferedReader reader = new BufferedReader( new InputStreamReader( httpConnection.getInputStream() ) );
                StringBuilder sb = new StringBuilder();
                String line;
                while ( (line = reader.readLine()) != null ) {
                    // readLine drops line terminators, so each line is rejoined with CRLF.
                    sb.append( line ).append( "\r\n" );
                }
                return sb.toString();
            }
        } finally {
            if ( httpConnection != null ) {
                httpConnection.disconnect();
            }
        }
    }

    public static String get( String urlStr ) throws IOException {
        assert urlStr != null && urlStr.trim().length() != 0;
        HttpURLConnection httpConnection = null;
        try {
            httpConnection = openConnection2( urlStr, "GET" );
            // This 3-second connect timeout replaces the 15-second one set in openConnection2.
            httpConnection.setConnectTimeout( 3000 );
            // getInputStream throws IOException for statuses of 400 and above, so those reach the
            // caller as exceptions rather than the null return below.
            BufferedReader reader = new BufferedReader( new InputStreamReader( httpConnection.getInputStream() ) );
            int responseCode = httpConnection.getResponseCode();
            if ( responseCode != 200 ) {
                CmLogger.error( "HttpUtil", "请求失败 post ret： " + responseCode + " url: " + urlStr );
                return null;
            } else {
                StringBuilder sb = new StringBuilder();
                String line;
                while ( (line = reader.readLine()) != null ) {
                    sb.append( line ).append( "\r\n" );
                }
                return sb.toString();
            }
        } finally {
            if ( httpConnection != null ) {
                httpConnection.disconnect();
            }
        }
    }

    /**
     * Shared setup: no caching, 20 s read timeout, 15 s connect timeout, a form content type and a
     * Charset header. openConnection does not connect yet, so callers can still change these
     * settings.
     */
    private static HttpURLConnection openConnection2( String urlStr, String requestMethod ) throws MalformedURLException, IOException, ProtocolException {
        URL post_url = new URL( urlStr );
        HttpURLConnection httpConnection = (HttpURLConnection) post_url.openConnection();
        httpConnection.setRequestMethod( requestMethod );
        httpConnection.setUseCaches( false );
        httpConnection.setReadTimeout( 20 * 1000 );
        httpConnection.setConnectTimeout( 15 * 1000 );
        httpConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
        httpConnection.setRequestProperty( "Charset", "UTF-8" );
        return httpConnection;
    }
}
