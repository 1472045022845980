package aft.data;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * One ad as the aft views and loaders show it: its creative type, title, VAST document and the
 * asset values by field. getAssets is null until an asset is put.
 */
public class AdData {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VAST = 3;

    private final String id;
    private final int creativeType;
    private String title;
    private String vastContent;
    private Map<AdField, AdField.Value> assets;

    public AdData(String id, int creativeType) {
        this.id = id;
        this.creativeType = creativeType;
    }

    public String getId() {
        return id;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        if (title != null) {
            return title;
        }
        return getText(AdField.TITLE);
    }

    public void setVastContent(String vastContent) {
        this.vastContent = vastContent;
    }

    public String getVastContent() {
        return vastContent;
    }

    public void putValue(AdField field, AdField.Value value) {
        if (assets == null) {
            assets = new EnumMap<>(AdField.class);
        }
        assets.put(field, value);
    }

    public Map<AdField, AdField.Value> getAssets() {
        return assets == null ? null : Collections.unmodifiableMap(assets);
    }

    public AdField.Value getValue(AdField field) {
        return assets == null ? null : assets.get(field);
    }

    public String getUrl(AdField field) {
        AdField.Value value = getValue(field);
        return value == null ? null : value.getUrl();
    }

    /** The asset's url, or "" when the ad has no such asset. */
    public String getAssetUrl(AdField field) {
        String url = getUrl(field);
        return url == null ? "" : url;
    }

    public String getText(AdField field) {
        AdField.Value value = getValue(field);
        return value == null ? null : value.getText();
    }
}
