package app.ad.net;

/** One ad HTTP call as AdEventListener records it: who made it, where it went, how it connected. */
public class CallRecord {
    /** The stage of a call at which an error was logged. */
    public enum Stage {
        DNS,
        CONNECT,
        SECURE_CONNECT,
        REQUEST,
        RESPONSE,
        CALL
    }

    final String bundle;
    final String url;
    final String host;
    final String ip;
    final String protocol;

    public CallRecord(String bundle, String url, String host, String ip, String protocol) {
        this.bundle = bundle;
        this.url = url;
        this.host = host;
        this.ip = ip;
        this.protocol = protocol;
    }
}
