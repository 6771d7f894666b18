/*
 * Stand-in for the web-app engine's call context: the JSON arguments of one script call, read
 * through the opt... forms of JSONObject, and the way back for its answers. Every answer, whatever
 * its flag says (true: the script's callback is done after it; false: it stays for more), is
 * handed to the host.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UZModuleContext extends JSONObject {
    /** Where the host takes the answers of a call. */
    public interface Answers {
        void answer(boolean success, JSONObject result);
    }

    private final UZWebView webView;

    private final Answers answers;

    public UZModuleContext(String json, UZWebView webView, Answers answers) throws JSONException {
        super(json == null || json.trim().isEmpty() ? "{}" : json);
        this.webView = webView;
        this.answers = answers;
    }

    public Context getContext() {
        return webView.getContext();
    }

    public String makeRealPath(String path) {
        return webView.makeRealPath(path);
    }

    /** The array under name as a list of its values, or null when there is none. */
    public List optArray(String name) {
        JSONArray array = optJSONArray(name);
        if (array == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    public void success(JSONObject result) {
        answers.answer(true, result);
    }

    public void success(JSONObject result, boolean delete) {
        answers.answer(true, result);
    }

    public void error(JSONObject error) {
        answers.answer(false, error);
    }
}
