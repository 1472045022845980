/*
 * Shows recycle bin images in the shared image pager. Items come from a recycle bin cursor loader,
 * thumbnails load through RecycleBinImagePagerAdapter, and a footer fragment offers restore and
 * delete. updateCurrentFile hands the image on screen to the footer. When a footer operation
 * succeeds, the activity updates its deleted view and dispatches message 1090.
 */
package com.cyviren.compass.ui.cloudfile;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.preview.image.BasePreviewBeanLoader;
import com.cyviren.compass.preview.image.CursorPreviewBeanLoader;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.ui.preview.image.ImagePagerActivity;
import com.cyviren.compass.ui.preview.image.ImagePagerAdapter;

public class RecycleBinImagePagerActivity extends ImagePagerActivity {

	private static final String TAG = "RecycleBinImagePagerActivity";

	private RecycleBinImagePagerFooterFragment mFooterFragment;

	@Override
	protected BasePreviewBeanLoader createPreviewBeanLoader(PreviewBeanLoaderParams loadParam) {
		// A null parameter set yields no loader.
		return loadParam != null ? CursorPreviewBeanLoader.createRecycleBin(loadParam) : null;
	}

	@Override
	protected void init(Context context, int itemNum) {
		// Set before super.init so that the base initialisation already sees reporting turned off.
		needReport = false;
		super.init(context, itemNum);
	}

	@Override
	protected ImagePagerAdapter initAdapter() {
		return new RecycleBinImagePagerAdapter(this, mImagePreviewBeanLoader.getItems(), cacheDisk);
	}

	@Override
	protected void initFooterFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction frame = fragmentManager.beginTransaction();
		mFooterFragment = RecycleBinImagePagerFooterFragment.newInstance();
		mFooterFragment.setImagePagerBottomBarListener(new RecycleBinImagePagerFooterFragment.IImagePagerBottomBarListener() {
			@Override
			public void onOperationResult(boolean isSuccess) {
				if (isSuccess) {
					// Failures are left to the footer, which shows its own toast.
					changeDelView();
					MessageDispatcher.ActionTracker.sendMessage(1090, 0, 0, null);
				}
			}
		});
		frame.add(R.id.frame_footer_operation_bar, mFooterFragment);
		frame.commit();
	}

	@Override
	protected void updateCurrentFile() {
		// Requires initFooterFragment to have run first; before that, mFooterFragment is null.
		mFooterFragment.setCurrentBean(mCurrentBean);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Any Throwable from the base step goes to the crash handler and is swallowed, so the
		// activity keeps running.
		try {
			super.onPostCreate(savedInstanceState);
		} catch (Throwable throwable) {
			GaeaExceptionCatcher.handler(throwable);
		}
	}

	@Override
	protected void onPostResume() {
		try {
			super.onPostResume();
		} catch (Throwable throwable) {
			GaeaExceptionCatcher.handler(throwable);
		}
	}

}
