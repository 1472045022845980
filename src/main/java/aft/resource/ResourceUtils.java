package aft.resource;

import android.content.Context;

/** Looks up an app layout by name; 0 when the app has none of that name. */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getLayoutId(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getLayoutId(context, name);
    }
}
