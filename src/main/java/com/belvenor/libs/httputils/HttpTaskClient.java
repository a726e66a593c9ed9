/*
 * Lazily builds one shared DefaultHttpClient and returns that same instance to every caller.
 */
package com.belvenor.libs.httputils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpTaskClient {

    private static HttpClient mHttpClient;

    /**
     * The private constructor leaves getHttpClient as the only way in.
     */
    private HttpTaskClient() {

    }

    /**
     * Timeouts are set only on the first call; later calls get the client as it was set up then.
     */
    public static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
            // 超时设置
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 5000);
            // 读取超时
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 5000);

        }

        return mHttpClient;

    }
}
