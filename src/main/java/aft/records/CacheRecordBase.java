package aft.records;

import aft.item.AdItem;
import aft.item.Advertisement;
import aft.model.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/** Base of the cached ad records: an ad record typed CACHE. */
public abstract class CacheRecordBase extends BaseRecord implements AdItem {
    protected CacheRecordBase(Advertisement advertisement) {
        super(ContentType.CACHE, advertisement);
    }

    protected CacheRecordBase(JSONObject json) throws JSONException {
        super(ContentType.CACHE, json);
    }
}
