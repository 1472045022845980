/*
 * OkHttp event listener installed on the base ad client, so it also gets callbacks for every
 * per-host client AdClientFactory builds from it with newBuilder. Each callback passes this
 * listener, the call and the event arguments to JniLib1691025539 with its own event number and
 * does nothing else in Java. OkHttp calls these on the thread running the call, roughly in the
 * order callStart, DNS, connect, TLS, connection acquired, request headers and body, response
 * headers and body, connection released, then callEnd or callFailed. Because one listener instance
 * serves all calls, CallTracker keeps per-call records in a static concurrent map.
 */
package app.ad.net;

import com.fort.andJni.JniLib1691025539;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class AdEventListener extends EventListener {
    private static class CallTracker {
        /**
         * Static, so records are shared by every listener instance and every client.
         */
        private static Map<String, CallRecord> callInfos = new ConcurrentHashMap<>();
        /**
         * Placeholder record with all five fields set to the string "null".
         */
        private static CallRecord defaultCallInfo = new CallRecord("null", "null", "null", "null", "null");

        static CallRecord getCallInfo(Call call) {
            // Lookup that passes false for createIfNull.
            return lookupCallInfo(call, false);
        }

        static CallRecord lookupCallInfo(Call call, boolean createIfNull) {
        	return (CallRecord) JniLib1691025539.cL(call, createIfNull, 532);
        }

        private static void recordCallInfo(CallRecord info) {
            JniLib1691025539.cV(info, 533);
        }

        static void recordCallFailure(Call call, Exception exc) {
            JniLib1691025539.cV(call, exc, 534);
        }
    }

    @Override
    public void callStart(Call call) {
        JniLib1691025539.cV(this, call, 537);
    }

    @Override
    public void callEnd(Call call) {
        JniLib1691025539.cV(this, call, 535);
    }

    /**
     * Called instead of callEnd when the call fails, with the exception that ended it.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        JniLib1691025539.cV(this, call, ioe, 536);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress socketAddress, Proxy proxy) {
        JniLib1691025539.cV(this, call, socketAddress, proxy, 540);
    }

    /**
     * Can be followed by another connectStart when OkHttp moves on to the next route, such as the
     * next address AdDns returned.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress socketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        JniLib1691025539.cV(this, call, socketAddress, proxy, protocol, ioe, 539);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress socketAddress, Proxy proxy, Protocol protocol) {
        JniLib1691025539.cV(this, call, socketAddress, proxy, protocol, 538);
    }

    @Override
    public void secureConnectStart(Call call) {
        JniLib1691025539.cV(this, call, 554);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        JniLib1691025539.cV(this, call, handshake, 553);
    }

    /**
     * Also fires for a pooled connection, in which case no connectStart or connectEnd comes before
     * it.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        JniLib1691025539.cV(this, call, connection, 541);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        JniLib1691025539.cV(this, call, connection, 542);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        JniLib1691025539.cV(this, call, request, 547);
    }

    @Override
    public void requestHeadersStart(Call call) {
        JniLib1691025539.cV(this, call, 548);
    }

    @Override
    public void requestBodyStart(Call call) {
        JniLib1691025539.cV(this, call, 546);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        JniLib1691025539.cV(this, call, byteCount, 545);
    }

    @Override
    public void responseHeadersStart(Call call) {
        JniLib1691025539.cV(this, call, 552);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        JniLib1691025539.cV(this, call, response, 551);
    }

    @Override
    public void responseBodyStart(Call call) {
        JniLib1691025539.cV(this, call, 550);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        JniLib1691025539.cV(this, call, byteCount, 549);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        JniLib1691025539.cV(this, call, domainName, 544);
    }

    /**
     * inetAddressList is what AdDns.lookup returned, already shuffled when it came from the
     * configured list.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        JniLib1691025539.cV(this, call, domainName, inetAddressList, 543);
    }
}
