/*
 * Stand-in for the app's own ad SDK bid-request model (com.jallevio.request.CustomBidRequest),
 * which is not in the tree: the app and device fields that the app hands to AftAdSdk.
 */
package com.jallevio.request;

public final class CustomBidRequest {

    public static final class App {
        public String appName;
        public String pkg;
        public int verCode;
        public String verName;

        public App appendAppName(String appName) { this.appName = appName; return this; }

        public App appendPkg(String pkg) { this.pkg = pkg; return this; }

        public App appendVerCode(int verCode) { this.verCode = verCode; return this; }

        public App appendVerName(String verName) { this.verName = verName; return this; }
    }

    public static final class DeviceInfo {
        public String ua;
        public String abi;
        public String cpuBit;
        public int h;
        public int w;
        public String language;
        public int ppi;

        public DeviceInfo appendUA(String ua) { this.ua = ua; return this; }

        public DeviceInfo appendABI(String abi) { this.abi = abi; return this; }

        public DeviceInfo appendCPUBit(String cpuBit) { this.cpuBit = cpuBit; return this; }

        public DeviceInfo appendH(int h) { this.h = h; return this; }

        public DeviceInfo appendW(int w) { this.w = w; return this; }

        public DeviceInfo appendLanguage(String language) { this.language = language; return this; }

        public DeviceInfo appendPPI(int ppi) { this.ppi = ppi; return this; }
    }
}
