/*
 * Fills Apache HttpClient requests before sending. Headers are added as given and GET params go
 * into the URL query. A body request gets a URL-encoded form, or a multipart body with the files
 * and params as UTF-8 text parts when at least one listed file exists. Map params go through
 * getListNameValuePairs first.
 */
package com.belvenor.libs.httputils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the requests HttpTask sends: headers, UTF-8 query or form body, multipart for files.
 */
public class HttpTaskUtil {

    /**
     * An explicit UTF-8 charset keeps non-ASCII values intact in multipart text parts.
     */
    private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Consts.UTF_8);

    /**
     * Each value as String.valueOf; entries with a null value are left out.
     */
    public static List<NameValuePair> getListNameValuePairs(Map<String, Object> map) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Dropping nulls keeps any parameter from reading as the text null.
                if (entry.getValue() != null) {
                    list.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
                }
            }
        }
        return list;
    }

    public static void setParamsByGetRequest(HttpGet httpGet, String baseUrl, List<NameValuePair> headers,
                                             List<NameValuePair> params) {
        String url = baseUrl;
        if (params != null && !params.isEmpty()) {
            // Example: params a=1 and b='x y' append ?a=1&b=x+y, since form encoding writes a
            // space as plus.
            url += "?" + URLEncodedUtils.format(params, Consts.UTF_8);
        }
        // URI.create throws IllegalArgumentException if the URL has characters not allowed in a
        // URI.
        httpGet.setURI(URI.create(url));
        setHeader(httpGet, headers);
    }

    /**
     * A fileMap value is a path or a List of paths; each existing file becomes a part under the
     * key, empty or missing paths are skipped. Without any file the params go as a form body.
     */
    public static void setParamsByUploadRequest(HttpEntityEnclosingRequestBase request, List<NameValuePair> headers,
                                                List<NameValuePair> params, Map<String, Object> fileMap) {
        setHeader(request, headers);
        MultipartEntityBuilder builder = null;
        if (fileMap != null) {
            for (Map.Entry<String, Object> entry : fileMap.entrySet()) {
                Object value = entry.getValue();
                // A single value becomes a one-path list so both forms share the loop.
                List<?> paths = value instanceof List ? (List<?>) value : Collections.singletonList(value);
                for (Object path : paths) {
                    if (path == null || path.toString().length() == 0 || !new File(path.toString()).isFile()) {
                        continue;
                    }
                    // Built lazily so that when no listed path is an existing file, the request
                    // falls back to the form body.
                    if (builder == null) {
                        builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
                    }
                    // Several files under one key become several parts with the same name.
                    builder.addBinaryBody(entry.getKey(), new File(path.toString()));
                }
            }
        }
        if (builder == null) {
            // A null params list still yields an empty form body rather than no entity.
            request.setEntity(new UrlEncodedFormEntity(
                    params == null ? new ArrayList<NameValuePair>() : params, Consts.UTF_8));
            return;
        }
        if (params != null) {
            for (NameValuePair pair : params) {
                builder.addTextBody(pair.getName(), pair.getValue(), TEXT_UTF8);
            }
        }
        request.setEntity(builder.build());
    }

    /**
     * addHeader keeps duplicates, so two entries with one name send both headers.
     */
    public static void setHeader(HttpRequestBase request, List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair header : headers) {
                request.addHeader(header.getName(), header.getValue());
            }
        }
    }
}
