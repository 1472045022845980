/*
 * Holds a list of strings parsed from the JSON field item_value, split on ";;", along with a
 * string map, and carries both through a Parcel. parse fills only localArray. serverMap is written
 * to and read from the Parcel but is not filled by parse.
 */
package com.cyviren.compass.backup.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OldestAlbumBackupConfBean implements Parcelable {
    private static final String TAG = "UserConf";
    private static final String VALUE_CONNECTORS = ";;";

    public List<String> localArray;

    public HashMap<String, String> serverMap;

    public OldestAlbumBackupConfBean() {
        localArray = new ArrayList<String>();
        serverMap = new HashMap<String, String>();
    }

    public OldestAlbumBackupConfBean parse(JSONObject object) {
        final String itemvalue = object.optString("item_value");
        // For example, "a;;b;;c" gives three entries and "a;;" gives only "a", since split drops
        // trailing empty strings. parse appends, so calling it twice keeps the earlier entries.
        final String[] strings = itemvalue.split(VALUE_CONNECTORS);
        if (strings != null && strings.length > 0) {
            Collections.addAll(localArray, strings);
        }
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The list is written before the map, and the Parcel constructor must read them back in
        // the same order.
        dest.writeList(localArray);
        dest.writeMap(serverMap);
    }

    public OldestAlbumBackupConfBean(Parcel parcel) {
        // The String class loader is used to read back the list and map elements.
        localArray = parcel.readArrayList(String.class.getClassLoader());
        serverMap = parcel.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<OldestAlbumBackupConfBean> CREATOR = new Creator<OldestAlbumBackupConfBean>() {

        @Override
        public OldestAlbumBackupConfBean createFromParcel(Parcel source) {
            return new OldestAlbumBackupConfBean(source);
        }

        @Override
        public OldestAlbumBackupConfBean[] newArray(int size) {
            return new OldestAlbumBackupConfBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

}
