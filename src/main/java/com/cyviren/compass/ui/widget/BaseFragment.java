package com.cyviren.compass.ui.widget;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.common.component.ComponentManager;
import com.jaldevel.drive.common.component.IBaseActivityCallback;

/**
 * The app's base fragment: its inflated root view, a back-key hook and whether it is going away.
 */
public class BaseFragment extends Fragment implements com.cyviren.compass.IBackKeyListener {

    /** The root view that the subclass inflated in onCreateView. */
    protected View mLayoutView;

    /** @return true when the fragment handled the back key; the activity then does nothing. */
    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    /** True once the fragment is removed, detached or its activity is finishing. */
    public boolean isDestroying() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed()
                || !isAdded() || isRemoving() || isDetached();
    }

    /** True from the return of onCreateView until onDestroyView. */
    public boolean isViewCreated() {
        return getView() != null;
    }

    /** The app service registered under this name, as BaseActivity.getService1; null when none is. */
    public Object getService(String name) {
        IBaseActivityCallback callback = ComponentManager.getInstance().getCallback();
        return callback == null ? null : callback.getService(name);
    }

    /** A view of this fragment's root layout by its id; null before the layout exists or when it has none. */
    protected View findViewById(int id) {
        View root = mLayoutView != null ? mLayoutView : getView();
        return root == null ? null : root.findViewById(id);
    }
}
