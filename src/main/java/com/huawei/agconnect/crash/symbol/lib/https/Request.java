/*
 * Base type for what Backend sends: subclasses supply the headers and the candidate URLs built
 * from hosts, and Backend tries those URLs in order.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Request {

    List<String> hosts = new ArrayList<>();

    abstract Map<String, String> getHeaders();

    abstract List<String> getUrls();

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    /**
     * Prefix check is case-sensitive.
     */
    protected static boolean isHostValid(String host) {
        return host.startsWith("https://") || host.startsWith("http://");
    }
}
