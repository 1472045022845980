/*
 * Abstract base for typed records built either from an Advertisement or from a JSONObject. Both
 * constructors set the ContentType first and then call an overridable hook (initFrom or
 * parseJson), so subclass overrides run before the constructors of any subclass complete. JSON
 * output and the base versions of the hooks go to JniLib1691025539.
 */
package aft.records;

import aft.base.Entity;
import aft.item.AdItem;
import aft.item.Advertisement;
import aft.model.ContentType;

import com.fort.andJni.JniLib1691025539;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRecord extends Entity {
    protected StringList dataHolder;
    private String content;
    private ContentType type;
    private String groupId;
    private String tag;

    private boolean ready;

    public BaseRecord(ContentType type, Advertisement advertisement) {
        this.type = type;
        initFrom(advertisement);
    }

    public BaseRecord(ContentType type, JSONObject json) throws JSONException {
        this.type = type;
        parseJson(json);
    }

    public JSONObject toJson() {
        return (JSONObject) JniLib1691025539.cL(this, 110);
    }

    protected void initFrom(Advertisement advertisement) {
        JniLib1691025539.cV(this, advertisement, 111);
    }

    protected void fillJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 112);
    }

    protected void parseJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 113);
    }

    public final ContentType getType() {
        return type;
    }

    public final String getTag() {
        return tag;
    }

    public final String getGroupId() {
        return groupId;
    }

    /**
     * True only for instances that are also an AdItem; the stored ContentType is not consulted.
     */
    public final boolean isAd() {
        return this instanceof AdItem;
    }

    /**
     * Inner wrapper over a String list whose text form comes from JniLib1691025539; being
     * non-static, each instance is tied to an enclosing BaseRecord.
     */
    protected class StringList {
        private List<String> items;

        @Override
        public String toString() {
            return (String) JniLib1691025539.cL(this, 206);
        }
    }
}
