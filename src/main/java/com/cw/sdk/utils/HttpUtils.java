/*
 * Sends blocking HTTP GET and POST requests with form-encoded parameters and returns the response
 * body as one string, or null once every attempt has failed. httpGet and httpPost hand off to a
 * retry loop that picks the https or plain-http worker from the URL prefix and waits one second
 * between attempts. The workers return null on any exception, and that null is what triggers a
 * retry. urlParamsFormat builds the query string or body for all four workers, and initHttps opens
 * the connection for both https workers.
 */
package com.cw.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {
    private final static String PARAMETER_SEPARATOR = "&";
    private final static String NAME_VALUE_SEPARATOR = "=";

    /**
     * Returns null at once for a null URL without trying; params may be null.
     */
    public static String httpGet(String url,Map<String,String> params){
        Log.d("HTTP REQUEST", "url:" + url + " params:" + params);
        if (url == null) {
            return null;
        }
        // A count of 5 allows up to six attempts: after a null result, counts 5, 4, 3, 2 and 1
        // each permit one more try, and at count 0 the null is returned, after at most five
        // one-second sleeps.
        return tryGet(url, params, 5);
    }

    private static String tryGet(String url,Map<String,String> params,int count){
        String result = null;
        // The prefix check is case-sensitive, so a URL starting with "HTTPS" goes to getHttp.
        if (url.startsWith("https")){
            result = getHttps(url,params);
        }else{
            result = getHttp(url,params);
        }
        // count-- runs only when result is null, and the post-decrement compares the old value, so
        // the recursive call receives the reduced count.
        if ((result == null) && (count-- > 0)) {

            try {
                // An interruption during the pause is printed and the retries continue.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return tryGet(url, params, count);
        } else {
            return result;
        }
    }

    /**
     * Parameters go into the query string via initParams; the body is decoded as UTF-8 and its
     * lines are joined without separators.
     */
    private static String getHttps(String url, Map<String,String> params){
        HttpsURLConnection https = null;
        InputStream is = null;
        try {
            String fullUrl = initParams(url,params);
            https = initHttps(fullUrl,"GET",null);
            is = https.getInputStream();
            // For an error status, getInputStream throws an IOException, so such responses also
            // come back as null and are retried.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    StandardCharsets.UTF_8));
            StringBuffer temp = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                temp.append(line);
            }
            is.close();
            https.disconnect();
            return temp.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a connection that is already connected, so callers can only read from it or, for
     * POST, write the body.
     */
    private static HttpsURLConnection initHttps(String url, String method, Map<String, String> headers) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // Null key and trust managers make the context use the platform defaults.
        sslContext.init(null, null, new java.security.SecureRandom());
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        URL requestUrl = new URL(url);
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) requestUrl.openConnection();
        httpsURLConnection.setSSLSocketFactory(ssf);
        httpsURLConnection.setConnectTimeout(25000);
        httpsURLConnection.setReadTimeout(25000);

        httpsURLConnection.setRequestMethod(method);
        httpsURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        httpsURLConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 " + "(KHTML, like Gecko) Chrome/33.0.1750.146 Safari/537.36");

        //传递header参数
        if (null != headers && !headers.isEmpty()) {
            // Caller headers are applied after the defaults, so a header with the same name
            // replaces Content-Type or User-Agent.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpsURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Output is enabled only for POST, which postHttps needs before it calls getOutputStream;
        // GET requests send no body.
        httpsURLConnection.setDoOutput("POST".equals(method));
        httpsURLConnection.setDoInput(true);
        httpsURLConnection.connect();
        return httpsURLConnection;
    }

    private static String getHttp(String url,Map<String,String> params){
        String result = null;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        try {
            String fullUrl = url + (url.indexOf('?') == -1 ? "?" : "&");
            if (params != null) {
                fullUrl += urlParamsFormat(params);
            }
            Log.d("CWSDK", "the fullAuthUrl is " + fullUrl);

            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            isr = null;
            Log.d("CWSDK", "open connection success");

            // No request method is set, so the connection uses GET; the response is decoded with
            // the platform default charset.
            isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Follows the same retry rules as httpGet: a null URL gives null, and otherwise there are up
     * to six attempts one second apart.
     */
    public static String httpPost(String url,Map<String,String> params) {
        Log.d("HTTP REQUEST", "url:" + url + " params:" + params);
        if (url == null) {
            return null;
        }
        return tryPost(url, params, 5);
    }

    // 如果不成功，则尝试在指定重试的次数
    private static String tryPost(String url,Map<String,String> params,int count) {
        String result = null;
        if (url.startsWith("https")){
            result = postHttps(url,params);
        }else{
            result = postHttp(url,params);
        }
        if ((result == null) && (count-- > 0)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return tryPost(url, params, count);
        } else {
            return result;
        }
    }

    /**
     * Sends params as a UTF-8 form body, or an empty body when params is null, then reads the
     * response as UTF-8.
     */
    private static String postHttps(String url, Map<String,String> params){
        HttpURLConnection httpsURLConnection = null;
        InputStream is = null;
        try {
            httpsURLConnection = initHttps(url,"POST",null);
            OutputStream os = httpsURLConnection.getOutputStream();
            String s = params != null ? urlParamsFormat(params) : "";
            os.write(s.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            is = httpsURLConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    StandardCharsets.UTF_8));
            StringBuffer temp = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                temp.append(line);
            }
            is.close();
            httpsURLConnection.disconnect();
            return temp.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the connection without initHttps, so none of its timeouts or headers apply; it sets
     * its own Content-Type and Charset headers instead.
     */
    private static String postHttp(String url,Map<String,String> params){
        String result = null;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        try {
            String temp = "";
            if (params != null) {
                temp = urlParamsFormat(params);
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            isr = null;

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char. The URL-encoded body is plain
            // ASCII, so no data is lost.
            dos.writeBytes(temp);
            dos.flush();
            dos.close();
            isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            result = builder.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }   finally {
            if (null != connection) {
                connection.disconnect();
            }
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
     /**
      * Joins each entry as encodedKey=encodedValue with & between them, in the map's iteration
      * order; a null or empty value becomes an empty value. URLEncoder uses form encoding, so {"a
      * b": "x&y"} gives "a+b=x%26y".
      */
     private static String urlParamsFormat(Map<String, String> params) throws UnsupportedEncodingException{
        StringBuilder urlParamsBuilder = new StringBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String encodedKey = URLEncoder.encode(key, "UTF-8"); // 将key使用UTF-8编码
            String encodedValue = "";
            if (!TextUtils.isEmpty(params.get(key))) { // value不为null或"",则做编码，否则为""
                encodedValue = URLEncoder.encode(params.get(key), "UTF-8");
            }
            if (urlParamsBuilder.length() > 0) { // 判断是否需要添加“&”
                urlParamsBuilder.append(PARAMETER_SEPARATOR);
            }
            urlParamsBuilder.append(encodedKey).append(NAME_VALUE_SEPARATOR).append(encodedValue);
        }
        return urlParamsBuilder.toString();
    }

    private static String initParams(String url, Map<String, String> params)
            throws UnsupportedEncodingException {
        if (null == params || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') == -1) {
            sb.append('?');
        } else {
            sb.append('&');
        }

        sb.append(urlParamsFormat(params));
        return sb.toString();
    }
}
