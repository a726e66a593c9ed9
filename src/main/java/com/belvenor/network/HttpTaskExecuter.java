/*
 * Runs one request through HttpTask and reports the body to an HttpTaskEnd listener, with an
 * optional file cache for the first page. When cacheKey is non-empty and offset is 0,
 * doConnectOper first replays the cached JSON with ischange false. On network success it then
 * overwrites that cache and reports again with ischange true, so the listener may be called twice.
 * On failure the listener's exception() runs and a toast is shown. getStatus separately parses a
 * body and throws ExceptionUtil for any status but "0".
 */
package com.belvenor.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.libs.httputils.HttpTask;
import com.belvenor.util.FileUtil;
import com.belvenor.util.GsonUtils;
import com.belvenor.util.Sp;
import com.belvenor.util.ToastUtil;

import java.util.Map;

public class HttpTaskExecuter extends HttpTask {

    private Context context;
    /**
     * File name appended to FileUtil's absolute path; empty turns caching off. doConnectOper calls
     * equals on it, so it must be non-null there.
     */
    private String cacheKey;
    /**
     * Only offset 0 reads and writes the cache, so later pages never replace the first page's
     * copy.
     */
    private int offset;

    public HttpTaskExecuter(Context context, String cacheKey, int offset){
        this.context = context;
        this.cacheKey = cacheKey;
        this.offset = offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
    }

    @Override
    public void setHttpMethod(HttpMethod httpMethod) {
        super.setHttpMethod(httpMethod);
    }

    @Override
    public void setHeader(Map<String, Object> header) {
        super.setHeader(header);
    }

    @Override
    public void setNameValuePairs(Map<String, Object> nameValuePairs) {
        super.setNameValuePairs(nameValuePairs);
    }

    @Override
    public void setFileValuePairs(Map<String, Object> fileValuePairs) {
        super.setFileValuePairs(fileValuePairs);
    }

    /**
     * A null or empty cacheKey makes this a no-op.
     */
    public void saveFile(String msg){
        if (cacheKey != null && !cacheKey.equals("")) {
            FileUtil.getFileUtil().saveJson(msg, FileUtil.getFileUtil().getAbsolutePath() + cacheKey);
        }
    }

    public void doConnectOper(final HttpTaskEnd httpTaskEnd){
        // 首页请求先回调缓存的数据
        if (!cacheKey.equals("") && offset == 0){
            Log.i("http", "cache is no null 111");
            String path = FileUtil.getFileUtil().getAbsolutePath() + cacheKey;
            String jsonstring = FileUtil.getFileUtil().readJson(path);
            Log.i("http", "jsonstring" + jsonstring);
             // An empty or absent cache file skips the early callback, leaving only the network
             // result.
             if (jsonstring != null && !jsonstring.equals("")) {
                 if (httpTaskEnd != null){
                     httpTaskEnd.getEndStatus(jsonstring, false);
                 }
             }
        }
        doConnect(new NetRequest() {

            @Override
            public void netSuccessRequest(String string) {
                Log.i("http", "success string==" + string);
                if (!cacheKey.equals("") && offset == 0){
                    saveFile(string);
                }
                if (httpTaskEnd != null){
                    httpTaskEnd.getEndStatus(string, true);
                }
            }

            @Override
            public void netErrorRequest(int error_code) {
                // exception() gets no code; the code only selects the toast text.
                if (httpTaskEnd != null) {
                    httpTaskEnd.exception();
                }
                Log.i("http", "error_code====" + error_code);
                // NET_IO shows the no-connection text, NET_THREAD shares NORMAL with NET_ERROR,
                // and unmatched codes keep this default.
                String msg = "操作失败";
                switch (error_code){
                    case HttpResponseCode.NET_IO:
                        msg = HttpResponseCode.NO_NETCONNECT;
                        break;
                    case HttpResponseCode.NET_SOCKET:
                        msg = HttpResponseCode.NET_SOCKET_NORMAL;
                        break;
                    case HttpResponseCode.NET_THREAD:
                        msg = HttpResponseCode.NORMAL;
                        break;
                    case HttpResponseCode.NET_TIMEOUT:
                        msg = HttpResponseCode.NET_TIMEOUT_NORMAL;
                        break;
                    case HttpResponseCode.NET_ERROR:
                        msg = HttpResponseCode.NORMAL;
                        break;
                }
                // Without a Context the toast goes through ToastUtil.
                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }else{
                    ToastUtil.makeToast(msg);
                }
            }
        });
    }

    /**
     * Example: status "0" returns the parsed Status; "-1" clears the stored user through Sp, then
     * throws with the server msg; other values throw with msg; a body GsonUtils parses to null
     * throws with an empty message; a null string throws the empty-data message.
     */
    public Status getStatus(String string) throws ExceptionUtil{
        Status status;
        if (string != null) {
            status = GsonUtils.getObejctFromJSON(string, Status.class);
            if (status != null && status.getStatus().equals("0")) {
                return status;
            }else if(status != null){
                if (status.getStatus().equals("-1")){
                    Sp.getInstance().clearUser();
                }
                throw new ExceptionUtil(status.getMsg());
            }else {
                throw new ExceptionUtil("");
            }
        }else {
            throw new ExceptionUtil("数据为空");
        }
    }

    /**
     * ischange is false for cached data and true for a fresh network response.
     */
    public interface HttpTaskEnd{
        void getEndStatus(String string, boolean ischange);
        void exception();
    }
}
