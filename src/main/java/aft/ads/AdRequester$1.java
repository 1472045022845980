/*
 * Delayed work item whose execute step calls back into the owning AdRequester's reload.
 */
package aft.ads;

import com.jallevio.ads.DelayRunnableWork;

class AdRequester$1 extends DelayRunnableWork {
    final AdRequester this$0;

    AdRequester$1(AdRequester this$0, String tag) {
        super(tag);
        this.this$0 = this$0;
    }

    @Override
    public void execute() {
        this.this$0.reload();
    }
}
