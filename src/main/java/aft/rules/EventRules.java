package aft.rules;

import android.text.TextUtils;

import aft.util.AppContextHolder;
import aft.util.Prefs;

/**
 * Which pages' events are uploaded at once: the comma-separated "aft_upload_pages" setting (none
 * when unset).
 */
public final class EventRules {
    private EventRules() {
    }

    public static boolean shouldUpload(String page) {
        if (TextUtils.isEmpty(page)) {
            return false;
        }
        String pages = Prefs.getString(AppContextHolder.getContext(), "aft_upload_pages", "");
        if (TextUtils.isEmpty(pages)) {
            return false;
        }
        for (String p : pages.split(",")) {
            if (page.equals(p.trim())) {
                return true;
            }
        }
        return false;
    }
}
