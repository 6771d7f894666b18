/*
 * Holds the request for a client-credentials token that postJson sends as JSON. Gson sends only
 * the @Expose fields grant_type, fixed to "client_credentials", client_id and client_secret.
 * app_id stays out of the body and travels as a header instead.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientTokenRequest extends Request {

    private static final String INTERFACE = "/agc/apigw/oauth2/v1/token";

    @Expose
    private String grant_type = "client_credentials";
    @Expose
    private String client_secret;
    @Expose
    private String client_id;

    private String app_id;

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public void setClientId(String client_id) {
        this.client_id = client_id;
    }

    public void setClientSecret(String client_secret) {
        this.client_secret = client_secret;
    }

    @Override
    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("app_id", app_id);
        return headers;
    }

    @Override
    List<String> getUrls() {
        List<String> urls = new ArrayList<>();
        for (String host : hosts) {
            String url = host + INTERFACE;
            if (!isHostValid(host)) {
                url = "https://" + url;
            }
            urls.add(url);
        }
        return urls;
    }
}
