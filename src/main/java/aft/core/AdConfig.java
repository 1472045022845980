package aft.core;

/** Settings of the aft ads: the loading policy that decides whether an ad may show. */
public final class AdConfig {
    private AdConfig() {
    }

    /** Whether loading is blocked for the slot it belongs to. */
    public static final class LoadPolicy {
        public final boolean blocked;

        public LoadPolicy(boolean blocked) {
            this.blocked = blocked;
        }
    }
}
