/*
 * Cache-tracking record with status, host, URL, and created, updated and expiry times; setup, JSON
 * handling, expiry setting and the ready, loaded and stale checks go to JniLib1691025539.
 */
package aft.records;

import aft.item.AdDetail;
import aft.item.Advertisement;

import com.fort.andJni.JniLib1691025539;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheRecord extends CacheRecordBase {
    private AdDetail detail;
    private int status;
    private String host;
    private boolean loaded;
    private long lastUpdate;
    private long createdTime;
    private String url;
    private long expireTime;

    /**
     * status is set to 1 and init runs only on this path; a record read from JSON keeps whatever
     * parseJson assigns, since that constructor sets nothing after super.
     */
    public CacheRecord(Advertisement advertisement) {
        super(advertisement);
        status = 1;
        init();
    }

    public CacheRecord(JSONObject json) throws JSONException {
        super(json);
    }

    private void init() {
        JniLib1691025539.cV(this, 201);
    }

    public void setExpireTime(long time) {
        JniLib1691025539.cV(this, time, 195);
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 196);
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 197);
    }

    public boolean isReady() {
        return JniLib1691025539.cZ(this, 198);
    }

    public boolean isLoaded() {
        return JniLib1691025539.cZ(this, 199);
    }

    public boolean isStale() {
        return JniLib1691025539.cZ(this, 200);
    }
}
