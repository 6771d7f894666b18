/*
 * Describes a mapping-file upload for postFile. Its @Expose fields become text parts beside the
 * file, the file itself coming from FileRequest. It adds no headers of its own, and it builds one
 * upload URL per host.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UploadRequest extends FileRequest {

    private static final String INTERFACE = "/analytics/crash/management/upload_mapping/v2";

    @Expose
    private String token;
    /**
     * Defaults to 1, so a request whose setType is never called still sends type "1".
     */
    @Expose
    private int type = 1;
    @Expose
    private String appid;
    @Expose
    private String clientid;
    @Expose
    private String version; //mapping文件版本号

    public UploadRequest() {
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    Map<String, String> getHeaders() {
        // An empty map leaves Backend's header loop with nothing to add.
        return Collections.emptyMap();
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
