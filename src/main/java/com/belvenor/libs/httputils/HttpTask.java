/*
 * Runs one HTTP request with Apache HttpClient on a new background thread and returns the result
 * through NetRequest on the thread that called doConnect. Callers set the method, base URL,
 * headers, parameters and file map, then call doConnect. A 200 response passes its body to
 * netSuccessRequest. Any other status, or a fixed code for a timeout, protocol error or I/O
 * failure, goes to netErrorRequest. doConnect must be called on a thread that has a Looper,
 * because the Handler binds to it.
 */
package com.belvenor.libs.httputils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问
 */
@SuppressLint("HandlerLeak")
public class HttpTask {
    private String baseUrl;
    private String finalUrl;
    public List<NameValuePair> headerList = null;
    public List<NameValuePair> nameValuePairs = null;
    public Map<String, Object> fileMap = null;
    private Context context;
    private HttpMethod httpMethod;
    /**
     * Overwritten by each response's status; the initial value lasts only until a response
     * arrives.
     */
    private int responseCode = 999;

    public void setHttpMethod(HttpMethod httpMethod) {
        // A null argument throws NullPointerException in this switch.
        switch (httpMethod) {
            case GET:
                this.httpMethod = HttpMethod.GET;
                break;
            case POST:
                this.httpMethod = HttpMethod.POST;
                break;
            case PUT:
                this.httpMethod = HttpMethod.PUT;
                break;
            case DELETE:
                this.httpMethod = HttpMethod.DELETE;
                break;
        }
    }

    /**
     * @param baseUrl URL地址
     */
    public void setUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setHeader(Map<String, Object> headParams) {
        this.headerList = HttpTaskUtil.getListNameValuePairs(headParams);
    }

    public void setNameValuePairs(Map<String, Object> params) {
        this.nameValuePairs = HttpTaskUtil.getListNameValuePairs(params);
    }

    /**
     * Kept by reference, unlike headers and parameters; only POST and PUT send it.
     */
    public void setFileValuePairs(Map<String, Object> fileParams) {
        this.fileMap = fileParams;
    }

    // 网络访问开始
    public void doConnect(final NetRequest netRequest) {
        // Message 200 carries the body string, and message 333 carries an Integer error code.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        String success = (String) msg.obj;
                        netRequest.netSuccessRequest(success);
                        break;
                    case 333:
                        // This local shadows the field of the same name.
                        int responseCode = (Integer) msg.obj;
                        netRequest.netErrorRequest(responseCode);
                        break;
                    default:
                        break;
                }
            }
        };

        // Each call starts a new thread, so several requests can be in flight together.
        new Thread() {
            @SuppressWarnings("deprecation")
            public void run() {
                HttpResponse httpResponse = null;
                // Each request makes its own client, with a 5000 ms connect timeout and a 5000 ms
                // read timeout, and shuts its connections down at the end.
                final HttpClient client = new DefaultHttpClient();
                try {
                    // 超时设置
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
                    // 读取超时
                    HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

                    Log.i("http", baseUrl);
                    /** get请求 */
                    if (httpMethod.equals(HttpMethod.GET)) {
                        HttpGet httpGet = new HttpGet();
                        // HttpTaskUtil sets the target from baseUrl and the parameters, so the
                        // HttpGet is built with no URI.
                        HttpTaskUtil.setParamsByGetRequest(httpGet, baseUrl, headerList, nameValuePairs);
                        httpResponse = client.execute(httpGet);
                        Log.i("http", "get url" + httpGet.getURI());
                    } else if (httpMethod.equals(HttpMethod.POST)) {
                        Log.i("http", baseUrl);
                        Log.i("http", "httpmethod===post");
                        /** post请求 */
                        HttpPost httpPost = new HttpPost(baseUrl);
                        // POST and PUT share the upload path, which can include headers,
                        // parameters and files.
                        HttpTaskUtil.setParamsByUploadRequest(httpPost, headerList, nameValuePairs, fileMap);
                        httpResponse = client.execute(httpPost);
                    } else if (httpMethod.equals(HttpMethod.PUT)) {
                        HttpPut httpPut = new HttpPut(baseUrl);
                        HttpTaskUtil.setParamsByUploadRequest(httpPut, headerList, nameValuePairs, fileMap);
                        httpResponse = client.execute(httpPut);
                    } else if (httpMethod.equals(HttpMethod.DELETE)) {
                        HttpDelete httpDelete = new HttpDelete(baseUrl);
                        // DELETE sends only headers; parameters and files are ignored.
                        HttpTaskUtil.setHeader(httpDelete, headerList);
                        httpResponse = client.execute(httpDelete);
                        Log.i("http", "method===delete");
                    }

                    responseCode = httpResponse.getStatusLine().getStatusCode();

                    if (responseCode == 200) {
                        Log.i("http", "requestcode==200");
                        // Only a 200 response has its body read and handed on, whole, as a string.
                        String successString = EntityUtils.toString(httpResponse.getEntity());
                        Log.i("successString", "sucess=200-->" + successString);

                        Message msg = handler.obtainMessage();
                        msg.what = 200;
                        msg.obj = successString;
                        handler.sendMessage(msg);
                    } else {
                        // For any other status, the body is only logged; for example, a 404
                        // arrives as netErrorRequest(404).
                        Log.i("http", EntityUtils.toString(httpResponse.getEntity()));
                        Message msg = handler.obtainMessage();
                        msg.what = 333;
                        msg.obj = responseCode;
                        handler.sendMessage(msg);
                    }
                } catch (ConnectTimeoutException e) {
                    Message msg = handler.obtainMessage();
                    msg.what = 333;
                    msg.obj = 201;
                    handler.sendMessage(msg);
                    client.getConnectionManager().shutdown();
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    // A read timeout becomes 202.
                    Message msg = handler.obtainMessage();
                    msg.what = 333;
                    msg.obj = 202;
                    handler.sendMessage(msg);
                    client.getConnectionManager().shutdown();
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    // A protocol error becomes 203.
                    Message msg = handler.obtainMessage();
                    msg.what = 333;
                    msg.obj = 203;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } catch (IOException e) {
                    // Any other I/O failure becomes 204.
                    Message msg = handler.obtainMessage();
                    msg.what = 333;
                    msg.obj = 204;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * 网路访问返回结果接口
     *
     */
    public interface NetRequest {

        /**
         * Runs on the handler's thread with the full body of a 200 response.
         */
        public void netSuccessRequest(String successString);

        /**
         * Receives a non-200 status, or 201, 202, 203 or 204 for a connect timeout, read timeout,
         * protocol error or other I/O failure.
         */
        public void netErrorRequest(int errorCode);

    }

}
