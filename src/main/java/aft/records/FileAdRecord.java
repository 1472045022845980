/*
 * AdRecord fixed to ContentType.FILE and built only from an Advertisement; initFrom keeps the
 * parent behaviour, while JSON reading and writing use their own JniLib1691025539 calls.
 */
package aft.records;

import aft.item.Advertisement;
import aft.model.ContentType;

import com.fort.andJni.JniLib1691025539;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAdRecord extends AdRecord {
    public FileAdRecord(Advertisement advertisement) {
        super(ContentType.FILE, advertisement);
    }

    /**
     * Adds nothing to AdRecord's version; it runs during BaseRecord's constructor.
     */
    @Override
    protected void initFrom(Advertisement advertisement) {
        super.initFrom(advertisement);
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 207);
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 208);
    }
}
