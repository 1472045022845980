package com.valnetec.drive.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Objects;

/**
 * The system's notifyChange as on a device: besides the observers of the URI and of its ancestors
 * (all that Robolectric's resolver reaches), the observers of the URI's descendants are told too,
 * unless the flags skip them. A cursor of a folder's rows observes such a descendant URI while the
 * app's provider notifies the table's URI.
 */
@Implements(ContentResolver.class)
public class ShadowNotifyingContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        if ((flags & ContentResolver.NOTIFY_SKIP_NOTIFY_FOR_DESCENDANTS) != 0 || uri.getPath() == null) {
            return;
        }
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        String prefix = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        for (Object entry : entries) {
            Uri observed = ReflectionHelpers.getField(entry, "uri");
            ContentObserver target = ReflectionHelpers.getField(entry, "observer");
            if (target != observer && Objects.equals(observed.getScheme(), uri.getScheme())
                    && Objects.equals(observed.getAuthority(), uri.getAuthority())
                    && observed.getPath() != null && observed.getPath().startsWith(prefix)) {
                target.dispatchChange(false, uri);
            }
        }
    }
}
