/*
 * A Volley request whose result is the raw response body as bytes. The body is passed unchanged to
 * the listener on delivery. The constructor's params map supplies form parameters. Responses are
 * not kept in Volley's cache.
 */
package com.lantetix.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class BytesRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private Map<String, String> params;

    public BytesRequest(int method, String url, Response.Listener<byte[]> listener,
                                       Response.ErrorListener errorListener,
                                       HashMap<String, String> params) {
        super(method, url, errorListener);
        // Turned off so every request goes to the network, even though parseNetworkResponse still
        // attaches parsed cache headers.
        this.setShouldCache(false);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes these as the form body for POST or PUT; if the map is null or empty, no
        // body is sent.
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Hands back response.data untouched, so it needs no decoding or charset choice.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
