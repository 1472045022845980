/*
 * Writes usage statistics through the ContentResolver rather than to the database directly. A
 * behavior event either adds to the count of an existing row with the same op, source and extra
 * values, or inserts a new row. Monitor entries and other-behavior entries are always inserted.
 * Each write stands alone, and the recorder keeps no state between calls.
 */
package com.cyviren.compass.stats.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyviren.compass.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatsRecorder {

    /**
     * 记录单一行为
     *
     * @param op：行为标示
     * @param count：统计个数
     * @param source：行为的来源场景
     */
    public void addBehaviorCount(String op, int count, int source) {
        if (TextUtils.isEmpty(op)) {
            return;
        }

        final ContentResolver cr = BaseApplication.getInstance2().getContentResolver();
        int records = 0;
        Cursor cursor = null;
        try {
            // Any failure in this lookup is swallowed and leaves records at 0, which sends the
            // call down the insert path.
            cursor = cr.query(StatsContract.Behavior.CONTENT_URI,
                    new String[]{"count"},
                    "op=? AND source=?",
                    new String[]{op, String.valueOf(source)}, null);

            if (cursor != null && cursor.moveToFirst()) {
                records = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Merges into the existing row: a stored count of 3 plus a new count of 2 writes 5. A
        // missing row or a stored count of 0 inserts a fresh row instead.
        if (records > 0) {
            ContentValues cv = new ContentValues(1);
            cv.put("count", count + records);
            cr.update(StatsContract.Behavior.CONTENT_URI, cv, "op=? AND source=?",
                    new String[]{op, String.valueOf(source)});
        } else {
            ContentValues cv = new ContentValues(3);
            cv.put("op", op);
            cv.put("count", count);
            cv.put("source", source);
            BaseApplication.getInstance2().getContentResolver().insert(StatsContract.Behavior.CONTENT_URI, cv);
        }
    }

    /**
     * 记录带其他信息的行为
     *
     * @param op： 行为标示
     * @param count： 统计个数
     * @param source： 行为的来源场景
     * @param extras： 不同的行为的参数组成，一个数组中一个参数
     */
    public void recordBehaviorWithOthers(String op,
                                         int count,
                                         int source,
                                         List<String> extras,
                                         String opTime) {

        if (TextUtils.isEmpty(op)) {
            return;
        }
        final ContentResolver cr = BaseApplication.getInstance2().getContentResolver();

        // These values are used only if no mergeable row is found; the loop below adds each
        // non-empty extra as its otherN column.
        ContentValues addContentValues = new ContentValues();
        addContentValues.put("op", op);
        addContentValues.put("count", count);
        addContentValues.put("source", source);
        addContentValues.put("op_time", opTime);


        ArrayList<String> strList = new ArrayList<>();
        strList.add(op);
        strList.add(String.valueOf(source)); // NOSONAR

        String selection = "op=? AND source=?";

        // Builds an exact-match filter over the extras by index. Extras ["a", "", "b"] give "op=?
        // AND source=? AND other0=? AND other1 IS NULL AND other2=?" with args op, source, a, b,
        // so an empty extra only matches an unset column.
        for (int i = 0; i < extras.size(); i++) {
            if (!TextUtils.isEmpty(extras.get(i))) {
                String other = "other" + i;
                selection += " AND " + other + "=?";
                strList.add(extras.get(i));
                addContentValues.put(other, extras.get(i));
            } else {
                selection += " AND other" + i + " IS NULL";
            }
        }

        String[] args = strList.toArray(new String[0]);
        int records = 0;
        String jsonTimeStr = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(StatsContract.Behavior.CONTENT_URI, new String[]{"count", "op_time"},
                    selection, args, null);

            if (cursor != null && cursor.moveToFirst()) {
                records = cursor.getInt(cursor.getColumnIndex("count"));
                jsonTimeStr = cursor.getString(cursor.getColumnIndex("op_time"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Merging needs both a positive count and a stored op_time. Otherwise, or if either
        // op_time is not a JSON array, execution falls through to the insert below.
        if (records > 0 && !TextUtils.isEmpty(jsonTimeStr)) {
            ContentValues updateContentValues = new ContentValues(2);
            updateContentValues.put("count", count + records);
            try {
                // Appends the new timestamps to the stored array in order: stored ["t1"] and new
                // ["t2"] become ["t1","t2"], written along with the summed count.
                JSONArray newJsonTimeArray = new JSONArray(opTime);
                JSONArray jsonTimeArray = new JSONArray(jsonTimeStr);
                for (int i = 0; i < newJsonTimeArray.length(); i++) {
                    jsonTimeArray.put(newJsonTimeArray.get(i));
                }
                updateContentValues.put("op_time", jsonTimeArray.toString());
                cr.update(StatsContract.Behavior.CONTENT_URI, updateContentValues, selection, args);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Inserts a separate row carrying op, count, source, op_time and the non-empty extras.
        BaseApplication.getInstance2().getContentResolver().insert(StatsContract.Behavior.CONTENT_URI, addContentValues);
    }

    /**
     * 记录带其他信息的行为
     *
     * @param op： 行为标示
     * @param other： 单一行为带的其他信息
     * @param source： 行为的来源场景
     */
    public void recordOtherBehavior(String op, String other, int source) {
        // Always inserts a new row, with no count and no empty-op check, so repeated calls are
        // never merged.
        ContentValues cv = new ContentValues(3);
        String key = "other0";
        cv.put("op", op);
        cv.put(key, other);
        cv.put("source", source);
        BaseApplication.getInstance2().getContentResolver().insert(StatsContract.Behavior.CONTENT_URI, cv);
    }

    /**
     * 记录监控信息
     *
     * @param other：单一监控的带的其他信息
     * @param source：监控的场景跟踪
     */
    public void recordMonitor(String other, int source) {
        // Monitor rows store only other0 and source; op is left unset.
        ContentValues cv = new ContentValues(2);
        String key = "other0";
        cv.put(key, other);
        cv.put("source", source);
        BaseApplication.getInstance2().getContentResolver().insert(StatsContract.Monitor.CONTENT_URI, cv);
    }

}
