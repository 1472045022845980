/*
 * Builds the texts a permission dialog shows: a title, a message, a tip and a settings hint. Each
 * is chosen by an int request code, and some also depend on the permission array. Permission
 * labels and grouped PermissionModel entries live in static maps that the first constructor call
 * fills from string resources and all later instances share. The message joins labels from that
 * map, while the tip and settings hint describe which permission groups the array covers.
 */
package com.jaldevel.drive.permission;

import android.content.Context;
import android.text.TextUtils;

import com.valnetec.drive.R;
import com.jaldevel.drive.permission.model.PermissionModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PermissionTextHelper {
    /**
     * Used for every string lookup outside the static maps.
     */
    private Context context;
    /**
     * Static and filled only while empty, so the strings come from the first instance's context
     * and later contexts don't reload them.
     */
    private static final HashMap<String, String> permissionTexts = new HashMap<>();
    /**
     * Maps each permission to a grouped model. Read and send SMS share one model, as do read and
     * write contacts and fine and coarse location.
     */
    private static final HashMap<String, PermissionModel> permissionModels = new HashMap<>();

    public PermissionTextHelper(Context context) {
        this.context = context;
        loadPermissionData(context);
    }

    private void loadPermissionData(Context context) {
        HashMap<String, String> hashMap = permissionTexts;
        // Refills only an empty map, so this work runs once per process unless the map is cleared.
        if (hashMap != null && hashMap.size() == 0) {
            permissionTexts.put("android.permission.CAMERA", context.getString(2132281284));
            permissionTexts.put("android.permission.ACCESS_FINE_LOCATION", context.getString(2132279655));
            permissionTexts.put("android.permission.ACCESS_COARSE_LOCATION", context.getString(2132279655));
            permissionTexts.put("android.permission.READ_SMS", context.getString(2132279655));
            permissionTexts.put("android.permission.SEND_SMS", context.getString(2132279655));
            permissionTexts.put("android.permission.READ_EXTERNAL_STORAGE", context.getString(2132281291));
            permissionTexts.put("android.permission.WRITE_EXTERNAL_STORAGE", context.getString(2132281291));
            permissionTexts.put("android.permission.READ_CONTACTS", context.getString(2132279655));
            permissionTexts.put("android.permission.WRITE_CONTACTS", context.getString(2132279655));
            permissionTexts.put("android.permission.READ_CALL_LOG", context.getString(2132279655));
            permissionTexts.put("android.permission.READ_MEDIA_VIDEO", context.getString(2132279655));
            permissionTexts.put("android.permission.READ_MEDIA_IMAGES", context.getString(2132279655));
            permissionTexts.put("android.permission.READ_MEDIA_AUDIO", context.getString(2132279655));
        }
        HashMap<String, PermissionModel> hashMap2 = permissionModels;
        if (hashMap2 != null && hashMap2.size() == 0) {
            PermissionModel model = new PermissionModel();
            model.setPermissionGroup("android.permission-group.PHONE");
            model.setPermissionIconRes(R.drawable.permission_icon_call_log);
            model.setPermissionLabel(context.getString(2132279655));
            model.setPermissionDes(context.getString(2132279655));
            permissionModels.put("android.permission.READ_CALL_LOG", model);
            PermissionModel model2 = new PermissionModel();
            model2.setPermissionGroup("android.permission-group.SMS");
            model2.setPermissionIconRes(R.drawable.permission_icon_sms);
            model2.setPermissionLabel(context.getString(2132279655));
            model2.setPermissionDes(context.getString(2132279655));
            permissionModels.put("android.permission.READ_SMS", model2);
            permissionModels.put("android.permission.SEND_SMS", model2);
            PermissionModel model3 = new PermissionModel();
            model3.setPermissionGroup("android.permission-group.CONTACTS");
            model3.setPermissionIconRes(R.drawable.permission_icon_contacts);
            model3.setPermissionLabel(context.getString(2132279655));
            model3.setPermissionDes(context.getString(2132279655));
            permissionModels.put("android.permission.READ_CONTACTS", model3);
            permissionModels.put("android.permission.WRITE_CONTACTS", model3);
            PermissionModel model4 = new PermissionModel();
            model4.setPermissionGroup("android.permission-group.LOCATION");
            model4.setPermissionIconRes(R.drawable.permission_icon_location);
            model4.setPermissionLabel(context.getString(2132279655));
            model4.setPermissionDes(context.getString(2132279655));
            permissionModels.put("android.permission.ACCESS_FINE_LOCATION", model4);
            permissionModels.put("android.permission.ACCESS_COARSE_LOCATION", model4);
        }
    }

    public String getTitle(String[] perms, int requestCode) {
        // Codes 2, 6 and 11 share one title, and every other code gets the default title.
        if (requestCode == 2 || requestCode == 6) {
            return this.context.getString(2132282010);
        }
        if (requestCode != 11) {
            return this.context.getString(2132281288);
        }
        return this.context.getString(2132282010);
    }

    public String getMessage(String[] perms, int requestCode) {
        // Each code picks a format resource. Codes 3, 8, 9 and 10 put the joined labels of perms
        // into the first slot, and unknown codes fall back to the same resource getTitle uses as
        // its default.
        switch (requestCode) {
            case 2:
                return this.context.getString(2132282057);
            case 3:
                return this.context.getString(2132282055, joinPermissionLabels(perms), this.context.getString(2132279655));
            case 4:
                return this.context.getString(2132282056, this.context.getString(2132279655));
            case 5:
                return this.context.getString(2132282055, this.context.getString(2132279655), this.context.getString(2132279655));
            case 6:
                return this.context.getString(2132282055, this.context.getString(2132281284), this.context.getString(2132281286));
            case 7:
                return this.context.getString(2132282055, this.context.getString(2132279655), this.context.getString(2132279655));
            case 8:
                return this.context.getString(2132282055, joinPermissionLabels(perms), this.context.getString(2132279655));
            case 9:
                return this.context.getString(2132282055, joinPermissionLabels(perms), this.context.getString(2132279655));
            case 10:
                return this.context.getString(2132282055, joinPermissionLabels(perms), this.context.getString(2132279655));
            case 11:
                return this.context.getString(2132282057);
            case 12:
                return this.context.getString(2132281183);
            default:
                return this.context.getString(2132281288);
        }
    }

    public String getTip(String[] perms, int requestCode) {
        // Codes 2, 6 and 11 describe the requested groups, code 12 gives a fixed tip, and any
        // other code returns null, which callers must allow for.
        if (requestCode == 2 || requestCode == 6 || requestCode == 11) {
            return buildDescription(perms);
        }
        if (requestCode != 12) {
            return null;
        }
        return this.context.getString(2132281182);
    }

    public String getSettingsHint(String[] permissions, int requestCode) {
        // Gives the same description as getTip for codes 2, 6 and 11, and null for everything
        // else.
        if (requestCode == 2 || requestCode == 6 || requestCode == 11) {
            return buildDescription(permissions);
        }
        return null;
    }

    private String buildDescription(String[] permissions) {
        // The set form makes duplicate entries count once for the group checks below.
        Set<String> sets = new HashSet<>(Arrays.asList(permissions));
        StringBuilder sb = new StringBuilder();
        String space = this.context.getString(2132281287);
        // True when every requested permission is a storage one, or every one is a media one. An
        // empty array is a subset of both, so it counts as storage.
        boolean storage = new HashSet<>(Arrays.asList(IPermission.STORAGE_PERMISSIONS)).containsAll(sets) || new HashSet<>(Arrays.asList(IPermission.MEDIA_PERMISSIONS)).containsAll(sets);
        boolean contacts = sets.contains("android.permission.READ_CONTACTS");
        boolean contacts_write = sets.contains("android.permission.WRITE_CONTACTS");
        boolean callLog = sets.contains("android.permission.READ_CALL_LOG");
        // SMS counts only when both the read and the send permission are present.
        boolean sms = sets.contains("android.permission.READ_SMS") && sets.contains("android.permission.SEND_SMS");
        boolean camera = sets.contains("android.permission.CAMERA");
        if (storage) {
            appendSegment(sb, this.context.getString(2132281292), space);
        }
        if (callLog) {
            appendSegment(sb, this.context.getString(2132279655), space);
        }
        // At most one of these three segments is added, in this priority: SMS with contact
        // writing, then SMS with contact reading, then reading and writing contacts together. For
        // example, read SMS, send SMS and read contacts take the second branch.
        if (sms && contacts_write) {
            appendSegment(sb, this.context.getString(2132279655), space);
        } else if (sms && contacts) {
            appendSegment(sb, this.context.getString(2132279655), space);
        } else if (contacts && contacts_write) {
            appendSegment(sb, this.context.getString(2132279655), space);
        }
        if (camera) {
            appendSegment(sb, this.context.getString(2132281285), space);
        }
        // Each segment ends with the separator, so cutting the last character removes the trailing
        // one when it is a single character. For storage plus camera the result is the storage
        // text, the separator and the camera text.
        int sbLen = sb.toString().length();
        if (sbLen == 0) {
            return "";
        }
        return sb.toString().substring(0, sbLen - 1);
    }

    private void appendSegment(StringBuilder sb, String appendText, String space) {
        sb.append(appendText);
        // An empty separator is skipped, so the segments then run together.
        if (!TextUtils.isEmpty(space)) {
            sb.append(space);
        }
    }

    private String joinPermissionLabels(String[] perms) {
        StringBuffer buf = new StringBuffer();
        // Placed after each label; the final character is cut at the end, as in buildDescription.
        String space = this.context.getString(2132281290);
        for (String permission : perms) {
            // Permissions without a label are skipped. A label already present anywhere in the
            // joined text is not added again, so fine and coarse location, which map to one
            // resource, appear once.
            if (permissionTexts.containsKey(permission) && !buf.toString().contains(permissionTexts.get(permission))) {
                buf.append(permissionTexts.get(permission));
                buf.append(space);
            }
        }
        int bufLen = buf.toString().length();
        // Returns an empty string, not null, when no permission had a label.
        if (bufLen == 0) {
            return "";
        }
        return buf.toString().substring(0, bufLen - 1);
    }
}
