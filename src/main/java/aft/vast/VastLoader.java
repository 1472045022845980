package aft.vast;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import aft.data.AdData;
import aft.data.AdField;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads a VAST document: the first MediaFile url becomes the ad's VIDEO asset, the first
 * AdTitle its title. Reports "No Vast Content" for an empty document or one without a MediaFile.
 */
public final class VastLoader {
    public interface Callback {
        void onFailed(String message);

        void onLoaded();
    }

    private VastLoader() {
    }

    /** preferCache is kept for the callers; the document is read in place. */
    public static void load(Context context, AdData adData, String vastContent, boolean preferCache,
                            Callback callback) {
        if (TextUtils.isEmpty(vastContent) || adData == null) {
            callback.onFailed("No Vast Content");
            return;
        }
        String mediaUrl = null;
        String title = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(vastContent));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && mediaUrl == null) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("MediaFile".equals(name)) {
                        mediaUrl = parser.nextText().trim();
                    } else if ("AdTitle".equals(name) && title == null) {
                        title = parser.nextText().trim();
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            callback.onFailed(e.getMessage() == null ? "Vast Parse Error" : e.getMessage());
            return;
        }
        if (TextUtils.isEmpty(mediaUrl)) {
            callback.onFailed("No Vast Content");
            return;
        }
        adData.putValue(AdField.VIDEO, new AdField.Value(mediaUrl, null, 0));
        if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(adData.getTitle())) {
            adData.setTitle(title);
        }
        callback.onLoaded();
    }
}
