/*
 * A Handler bound to the Looper given at construction, holding the AdViewBase it was made for and
 * handing each message it receives on together with itself.
 */
package aft.adview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fort.andJni.JniLib1691025539;

class AdViewBase$1 extends Handler {
    final AdViewBase adView;

    AdViewBase$1(AdViewBase adView, Looper looper) {
        super(looper);

        this.adView = adView;
    }

    @Override
    public void handleMessage(Message message) {
        JniLib1691025539.cV(this, message, 458);
    }
}
