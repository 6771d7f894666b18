/*
 * Stand-in for the web-app engine's module base class: a module is made with the web view it
 * serves, reads its feature values from the app's config.xml and resolves the engine's paths.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.util.Xml;

import com.uzmap.pkg.uzcore.UZWebView;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

public class UZModule {
    /** The activity that the web view is on. */
    protected Context mContext;

    protected UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView.getContext();
    }

    public Context context() {
        return mContext;
    }

    /**
     * The value of {@code <feature name="module"><param name="key" value="..."/></feature>} in the
     * app's config.xml, or null when it is not there.
     */
    public String getFeatureValue(String module, String key) {
        File config = new File(mWebView.getWidget(), "config.xml");
        try (Reader reader = new FileReader(config)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            String feature = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    feature = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    feature = null;
                } else if (event == XmlPullParser.START_TAG && "param".equals(parser.getName())
                    && module.equals(feature) && key.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public String makeRealPath(String path) {
        return mWebView.makeRealPath(path);
    }

    /** Called by the engine when the page that the module serves is closed. */
    protected void onClean() {
    }
}
