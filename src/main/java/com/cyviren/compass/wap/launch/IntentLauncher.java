/*
 * Starts the activity named by an intent's explicit component. It resolves that class name to a
 * Class, adds new-task and single-top flags, and then starts it. If MainActivity has already
 * launched, the target starts directly; otherwise the intent is handed to
 * MainActivity.startActivity with the home-card tab key.
 */
package com.cyviren.compass.wap.launch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyviren.compass.ui.MainActivity;

public class IntentLauncher implements ILaunchable {
    
    /**
     * 获取目标类
     */
    private Class<?> getTargetClass(@NonNull Intent intent) {
        // Checks for null even though the parameter is annotated non-null.
        if (intent == null) {
            return null;
        }
        
        // An intent without an explicit component, such as an empty new Intent(), yields null, and
        // launch then does nothing.
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return null;
        }
        
        try {
            return Class.forName(componentName.getClassName());
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }
    
    @Override
    public void launch(@NonNull Activity activity, @Nullable Intent intent) {
        // A null intent becomes an empty one, which has no component, so launch returns at the
        // class check.
        if (intent == null) {
            intent = new Intent();
        }
        Class<?> cls = getTargetClass(intent);
        if (cls == null) {
            return;
        }
        // add flags
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        String extrasString = intent.getExtras() != null ? intent.getExtras().toString() : null;
        String intentDataLog = "intent data：" + extrasString;
        if (MainActivity.hasAlreadyLaunched()) {
            intent.setClass(activity, cls);
            try {
                String startLog = "start Activity：" + cls.getName();
                activity.startActivity(intent);
            } catch (SecurityException e) {
                // A SecurityException from starting the activity is swallowed, so the call just
                // ends.
                String message = e.getMessage();
            }
        } else {
            MainActivity.startActivity(intent, activity, cls, "TAB_HOME_CARD");
        }
    }
}
