/*
 * Abstract ad-backed record on top of BaseRecord that adds link, title, description, image,
 * subtitle, name, enable flag, size and timestamp. Setup from an Advertisement, JSON reading and
 * writing, URL, label, toString and equals go to JniLib1691025539, while the plain getters and
 * setters read and write the fields directly. Subclasses choose the ContentType through the
 * constructors.
 */
package aft.records;

import aft.item.Advertisement;
import aft.model.ContentType;

import com.fort.andJni.JniLib1691025539;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRecord extends BaseRecord {
    private String link;
    private String title;
    private String description;
    private String imageUrl;
    private String subtitle;
    private String name;
    private boolean enabled;
    protected long sizeBytes;
    private long timestamp;

    /**
     * BaseRecord's constructor calls initFrom, so this class's override runs before AdRecord's own
     * fields would be initialized; none of them has an initializer, so values set there are not
     * reset afterward.
     */
    protected AdRecord(ContentType type, Advertisement advertisement) {
        super(type, advertisement);
    }

    public AdRecord(ContentType type, JSONObject json) throws JSONException {
        super(type, json);
    }

    @Override
    protected void initFrom(Advertisement advertisement) {
        JniLib1691025539.cV(this, advertisement, 186);
    }

    @Override
    public JSONObject toJson() {
        return (JSONObject) JniLib1691025539.cL(this, 185);
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 187);
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        JniLib1691025539.cV(this, json, 188);
    }

    public final String getUrl() {
        return (String) JniLib1691025539.cL(this, 190);
    }

    public final String getTitle() {
        return title;
    }

    public final String getLabel() {
        return (String) JniLib1691025539.cL(this, 191);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setName(String packageName) {
        this.name = packageName;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The value is stored as given, with no unit conversion, and getTimestamp returns it
     * unchanged.
     */
    public final void setTimestamp(long currentTimeMs) {
        this.timestamp = currentTimeMs;
    }

    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        return (String) JniLib1691025539.cL(this, 192);
    }

    @Override
    public boolean equals(Object other) {
        return JniLib1691025539.cZ(this, other, 189);
    }
}
