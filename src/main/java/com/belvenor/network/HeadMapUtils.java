/*
 * Turns request parameters into name-value pairs for the HTTP library and builds default request
 * headers. Each instance keeps one list that addParam and getNameValuePairs append to and hand
 * back directly, so a reused instance needs clearValueParams between requests. getHeadMap is
 * static and separate from that list.
 */
package com.belvenor.network;

import android.util.Log;

import com.belvenor.util.Sp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HeadMapUtils {

    private List<NameValuePair> mValueParams = new ArrayList<>();//post时候的参数
    /**
     * 将map中的参数加入并返回valueparamslist
     */
    public List<NameValuePair> getNameValuePairs(Map<String, Object> postParams) {
        Set<String> keySet = postParams.keySet();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object value = postParams.get(key);
            addParam(key, value);
        }
        // Returns the live field, not a copy; calling twice with the same map appends every pair
        // again.
        return mValueParams;
    }
    /**
      * 清空已添加的参数
      */
    public void clearValueParams() {
        mValueParams.clear();
    }
    /**
     * 添加请求参数
     *
     * @param key
     * @param value
     */
    public void addParam(String key, Object value) {
        mValueParams.add(getNameValuePair(key, value));
    }
    /**
     * Non-String values use String.valueOf, so 5 becomes "5" and a null value becomes the text
     * "null".
     */
    private BasicNameValuePair getNameValuePair(String key, Object value) {
        BasicNameValuePair basicNameValuePair;
        if (value instanceof String) {
            basicNameValuePair = new BasicNameValuePair(key, (String) value);
        } else {
            basicNameValuePair = new BasicNameValuePair(key, String.valueOf(value));
        }
        return basicNameValuePair;
    }

    public static Map<String, Object> getHeadMap() {
        Map<String, Object> headmap = new HashMap<String, Object>();
        headmap.put("Accept", "application/json");
        String token = Sp.getInstance().getString("TOKEN");
        Log.i("token", "token present==" + (token != null && !token.equals("")));
        // A missing or empty token leaves Authorization out; the log line above records only
        // whether a token exists.
        if(token != null && !token.equals("")){
            headmap.put("Authorization", token);
        }
        return headmap;
    }

}
