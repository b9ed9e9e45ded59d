// Stand-in for okhttputils 2.6: the builder base shared by GET and form POST; each setter changes the builder and returns it.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers = new LinkedHashMap<String, String>();
    protected Map<String, String> params = new LinkedHashMap<String, String>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    /**
     * Merges into the headers already set and skips null, whereas okhttputils replaces the whole
     * map with the one given.
     */
    public T headers(Map<String, String> headers) {
        if (headers != null) this.headers.putAll(headers);
        return (T) this;
    }

    public T addParams(String key, String val) {
        params.put(key, val == null ? "" : val);
        return (T) this;
    }

    protected abstract Request.Builder request();

    public RequestCall build() {
        Request.Builder builder = request().tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getValue() != null) builder.header(e.getKey(), e.getValue());
        }
        return new RequestCall(builder.build());
    }
}
