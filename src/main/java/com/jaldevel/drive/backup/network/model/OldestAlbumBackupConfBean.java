/*
 * Holds an album backup configuration as a list of local album entries plus a server map, filled
 * from a JSON response by parse and carried between components as a Parcelable. The parcel writes
 * the list and then the map, and the Parcel constructor reads them back in that order.
 */
package com.jaldevel.drive.backup.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OldestAlbumBackupConfBean implements Parcelable {

  /**
   * Passed to String.split as a regex; it contains no special characters, so it matches literally.
   */
  private static final String VALUE_CONNECTORS = ";;";

  public List<String> localArray; // 本地相册集合

  /**
   * parse never fills this map; it only travels through the parcel.
   */
  public HashMap<String, String> serverMap; // 服务器上的相册集合

  private static final String TAG = "UserConf";

  public OldestAlbumBackupConfBean() {
    localArray = new ArrayList<>();
    serverMap = new HashMap<>();
  }

  public OldestAlbumBackupConfBean(Parcel in) {
    localArray = in.readArrayList(String.class.getClassLoader());
    serverMap = in.readHashMap(String.class.getClassLoader());
  }

  public OldestAlbumBackupConfBean parse(JSONObject response) {
    String value = response.optString("item_value");
    // "a;;b;;" gives ["a","b"] because trailing empty strings are dropped; a missing item_value
    // becomes "" and yields one empty entry, while a value of only ";;" yields none and takes the
    // warning branch.
    String[] values = value.split(VALUE_CONNECTORS);
    if (values != null && values.length > 0) {
      DebugLog.d(TAG, "itemvalue size:" + values.length + ", last item:" + values[values.length -1]);
      // Entries are appended, so calling parse twice on one bean keeps the entries of both
      // responses.
      Collections.addAll(localArray, values);
    } else {
      DebugLog.w(TAG, "itemvalue is null or size = 0");
    }
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(localArray);
    dest.writeMap(serverMap);
  }

  public static final Creator<OldestAlbumBackupConfBean> CREATOR =
      new Creator<OldestAlbumBackupConfBean>() {

        @Override
        public OldestAlbumBackupConfBean createFromParcel(Parcel source) {
          return new OldestAlbumBackupConfBean(source);
        }

        @Override
        public OldestAlbumBackupConfBean[] newArray(int size) {
          return new OldestAlbumBackupConfBean[size];
        }
      };
}
