package com.valnetec.drive.host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * The system's ParcelFileDescriptor.detachFd as on a device: it hands the raw descriptor on. The platform's own
 * reaches FileDescriptor.getOwnerId$, which this JVM's FileDescriptor lacks (NoSuchMethodError); Robolectric's
 * shadow keeps the file open, so the descriptor stays readable (a player opens it as /proc/self/fd/N).
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDetachingParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() {
        return getFd();
    }
}
