/*
 * Keeps guide steps in a SparseArray keyed by priority and runs them one at a time, highest first.
 * initGuides registers three steps at 100, 94 and 91, with this object as their listener.
 * showNextGuide picks the top step and calls show3; each step's report then removes and cleans up
 * its entry and either shows the next step or clears all. refresh puts the step at 94 back when
 * nothing at or above 94 remains, and starts the chain only if the map was empty beforehand.
 */
package com.cyviren.compass.ui.userguide;

import android.content.Intent;
import android.util.SparseArray;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.ui.view.IBaseView;
import com.cyviren.compass.util.sharechain.ShareChainGuide;

public class UserGuideManager implements IGuideResultListener {
    private SparseArray<IUserGuide> guides;
    private IBaseView view;

    public UserGuideManager(IBaseView view) {
        this.view = view;
        initGuides();
    }

    private IUserGuide getGuide(int guideName) {
        return guides.get(guideName);
    }

    private IUserGuide findTopGuide() {
        IUserGuide nextGuide = null;
        // Starting at -1 lets a priority-0 guide still be chosen; on a tie the lower key wins,
        // because keys iterate ascending and the test is strictly greater.
        int maxPriority = -1;
        for (int i = 0; i < guides.size(); i++) {
            int key = guides.keyAt(i);
            if (guides.get(key).getPriority() > maxPriority) {
                nextGuide = guides.get(key);
                maxPriority = guides.get(key).getPriority();
            }
        }
        return nextGuide;
    }


    private void initGuides() {
        this.guides = new SparseArray<>();
        PermissionGuide permissionGuide = new PermissionGuide(view.getActivity());
        permissionGuide.setPriority(100);
        permissionGuide.setResultListener(this);
        guides.put(100, permissionGuide);
        ShareChainGuide shareChainGuide = new ShareChainGuide(view.getActivity());
        shareChainGuide.setPriority(94);
        shareChainGuide.setResultListener(this);
        guides.put(94, shareChainGuide);
        ResetDownloadDirGuide resetKitDownloadDirGuide = new ResetDownloadDirGuide(view);
        resetKitDownloadDirGuide.setPriority(91);
        resetKitDownloadDirGuide.setResultListener(this);
        guides.put(91, resetKitDownloadDirGuide);
    }

    /**
     * 如果剩余的用户向导任务中优先级都低于外链引导，就把外链引导补上去。
     */
    private void addFallbackGuide() {
        try {
            IUserGuide guide = findTopGuide();
            // With only 91 left, the top is 91, which is below 94, so the step at 94 is added
            // again; if 100 remains, nothing is added.
            if (guide == null || guide.getPriority() < 94) {
                if (view.getActivity() != null) {
                    ShareChainGuide shareChainGuide = new ShareChainGuide(view.getActivity());
                    shareChainGuide.setPriority(94);
                    shareChainGuide.setResultListener(this);
                    guides.put(94, shareChainGuide);

                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onGuideResult(String guideName, int priority, boolean isShowing, boolean isContinueToShow) {
        String msg =
                "name: " + guideName + " priority: " + priority + " isShow: " + isShowing + " isContinue: " +
                        isContinueToShow;
        // The reported priority is used as the key, which works because initGuides and
        // addFallbackGuide always store each step under its own priority.
        if (guides.get(priority) != null) {
            guides.get(priority).cleanup();
            guides.remove(priority);
        }
        if (isContinueToShow) {
            showNextGuide();

        } else {
            // A false continue flag from any step drops every remaining step.
            guides.clear();
        }
    }

    /**
     * Independent of the guide map; it only stores false for this key and commits.
     */
    public void resetImportHint() {
        ConfigManager3.getInstance().putBoolean("card_package_one_btn_import_showed",
                false);
        ConfigManager3.getInstance().commit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any code other than 1000 looks up key 0, which nothing registers, so it is ignored.
        int guideName = 0;
        switch (requestCode) {
            case 1000:
                guideName = 100;
                break;
            default:
                break;
        }
        IUserGuide guide = getGuide(guideName);
        if (guide != null) {
            guide.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void refresh() {
        // Captured before the fallback is added, so a chain already in progress is not restarted;
        // only an empty map that gains the step at 94 starts showing.
        boolean showFirst = this.guides.size() <= 0;
        addFallbackGuide();
        if (showFirst && this.guides.size() > 0) {
            showNextGuide();
        }
    }

    public void showNextGuide() {
        IUserGuide guide = findTopGuide();
        if (guide != null) {
            // A PermissionGuide at the top is removed without show3, and the search repeats, so
            // showing starts at the next lower priority.
            if (guide instanceof PermissionGuide) {
                guides.remove(guide.getPriority());
                showNextGuide();
                return;
            }
            guide.show3();
        }
    }
}
