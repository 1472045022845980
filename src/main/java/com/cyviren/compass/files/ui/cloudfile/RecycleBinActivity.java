/*
 * Hosts the recycle bin screen: a RecycleBinTitleBar and one RecycleBinAllFragment added under the
 * tag "RecycleBinAllFragment" into R.id.content. onCreate reads a page index from the intent, and
 * every index leads to the same fragment. It then handles the notification flag and reports an
 * open event. New intents may carry a file-manager progress value, which is forwarded to the
 * visible fragment as a restore or delete progress dialog, and activity results and back-key
 * presses also go to that fragment. Most lifecycle overrides wrap the framework call and send any
 * Throwable to GaeaExceptionCatcher.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.IBackKeyListener;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.files.ui.widget.titlebar.RecycleBinTitleBar;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 回收站Activity
 */
public class RecycleBinActivity extends BaseActivity
		implements ICommonTitleBarClickListener, RecycleBinTitleBar.IRecycleBinSelectPageListener {
	public static final String TAG = "RecycleBinActivity";

	/**
	 * Intent key for the page index; when absent, ALL_RECYCLEBIN_INDEX is used.
	 */
	public static final String FRAGFMENT_INDEX = "fragfment_index";

	/**
	 * When true in an incoming intent, handleIntent clears the file manager notification.
	 */
	public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

	public static final int ALL_RECYCLEBIN_INDEX = 1;

	/**
	 * Set by switchFragment or by onAttachFragment when the FragmentManager re-attaches a restored
	 * fragment, so switchFragment shows the existing instance instead of adding a second one.
	 */
	private Fragment mAllRecycleBinFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.recycle_bin_list_activity;
	}

	@Override
	protected void initView() {
		// initFragment and switchFragment cast mTitleBar to RecycleBinTitleBar, so it must be
		// created as this type.
		mTitleBar = new RecycleBinTitleBar(this);
		mTitleBar.setClickListener(this);
		((RecycleBinTitleBar) mTitleBar).setSelectPageListener(this);
		mTitleBar.setRightButtonText(com.valnetec.drive.R.string.setting_view_manager);
		mTitleBar.setTitleRes(com.valnetec.drive.R.string.recycle_bin);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			int index = ALL_RECYCLEBIN_INDEX;
			Intent intent = getIntent();
			if (null != intent) {
				index = intent.getIntExtra(FRAGFMENT_INDEX, ALL_RECYCLEBIN_INDEX);
			}

			initFragment(index);
			handleIntent(intent);
			// 此处是显式打开回收站页面
			StatisticsReporter.report("recycle_bin_open");
		} catch (Throwable throwable) {
			GaeaExceptionCatcher.handler(throwable);
		}

	}

	private void initFragment(int index) {
		// Both branches do the same thing, so any index opens the full list with select mode off.
		switch (index) {
			case ALL_RECYCLEBIN_INDEX:
				((RecycleBinTitleBar) mTitleBar).setSelectMode(false);
				switchFragment("RecycleBinAllFragment");
				break;
			default:
				((RecycleBinTitleBar) mTitleBar).setSelectMode(false);
				switchFragment("RecycleBinAllFragment");
				break;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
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

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			handleIntent(intent);

			// A progress of -1 (absent) does nothing. Type defaults to 3, which shows the restore
			// dialog and any other type shows the delete dialog; for example, progress 40 with
			// type 3 calls setProgress(40) and then showRestoreProgressDialog.
			int progress = intent.getIntExtra("extra_file_manager_progress", -1);
			int type = intent.getIntExtra("extra_file_manager_task_type", 3);
			if (progress >= 0) {
				Fragment fragment = getCurrentFragment();
				// Ignores the progress unless the tagged fragment exists, is visible and is a
				// RecycleBinAllFragment.
				if (!(fragment instanceof RecycleBinAllFragment)) {
					return;
				}
				RecycleBinAllFragment recycleBinAllFragment = (RecycleBinAllFragment) fragment;
				if (recycleBinAllFragment != null) {
					recycleBinAllFragment.setProgress(progress);
					if (type == 3) {
						recycleBinAllFragment.showRestoreProgressDialog();
					} else {
						recycleBinAllFragment.showDeleteProgressDialog();
					}
				}
			}
			String string = "onCreate " + progress;
		} catch (Throwable throwable) {
			GaeaExceptionCatcher.handler(throwable);
		}
	}

	/**
	 * Returns the tagged fragment only when it is added and not hidden, otherwise null.
	 */
	private Fragment getCurrentFragment() {
		String recycleBinTag = "RecycleBinAllFragment";

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(recycleBinTag);
		if (fragment != null && !fragment.isHidden()) {
			return fragment;
		}

		return null;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (mAllRecycleBinFragment == null && fragment instanceof RecycleBinAllFragment) {
			mAllRecycleBinFragment = (RecycleBinAllFragment) fragment;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Results are also forwarded to the visible fragment by hand.
			Fragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Throwable throwable) {
			GaeaExceptionCatcher.handler(throwable);
		}
	}

	private void handleIntent(Intent intent) {
		try {
			// Any exception while reading the intent finishes the activity.
			boolean isFromNoti = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);

			if (isFromNoti) {
				DriveContext.clearFileManagerNotification(this);
			}
		} catch (Exception e) {
			String info = "RecycleBinActivity 启动失败，失败原因 : " + e.toString();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			mTitleBar.release();

			// Loader id 1 is destroyed only when it is still registered.
			Loader<Object> loader = LoaderManager.getInstance(this).getLoader(1);
			if (loader != null) {
				LoaderManager.getInstance(this).destroyLoader(1);
			}
		} catch (Throwable throwable) {
			GaeaExceptionCatcher.handler(throwable);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			// failures while restoring state are ignored
		} catch (Throwable throwable) {
			GaeaExceptionCatcher.handler(throwable);
		}
	}

	private void hideFragment(FragmentTransaction fragmentTransaction) {
		hideFragment(fragmentTransaction, "RecycleBinAllFragment");
	}

	private void hideFragment(FragmentTransaction fragmentTransaction, String tag) {
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			fragmentTransaction.hide(fragment);
		}
	}

	private Fragment switchFragment(String tag) {
		String info = "switchFragment tag  = " + tag;
		// An empty tag returns null without starting a transaction; only "RecycleBinAllFragment"
		// yields a fragment.
		if (TextUtils.isEmpty(tag)) {
			return null;
		}
		Fragment baseFragment = null;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Hides the existing fragment before it is shown or re-added.
		hideFragment(fragmentTransaction);
		if (tag.equals("RecycleBinAllFragment")) {
			((RecycleBinTitleBar) mTitleBar).setSelectMode(false);
			if (mAllRecycleBinFragment == null) {
				mAllRecycleBinFragment = new RecycleBinAllFragment();
				// The new fragment receives the activity's intent extras as its arguments.
				mAllRecycleBinFragment.setArguments(getIntent().getExtras());
				fragmentTransaction.add(R.id.content, mAllRecycleBinFragment, "RecycleBinAllFragment");
			} else {
				fragmentTransaction.show(mAllRecycleBinFragment);
			}
			// Unlike commit(), this does not throw when state was already saved, but the change
			// may be lost if the activity is restored.
			fragmentTransaction.commitAllowingStateLoss();
			baseFragment = mAllRecycleBinFragment;
		}
		return baseFragment;
	}

	@Override
	public void selectPage() {

	}

	@Override
	public void onBackButtonClicked() {
		onBackPressed();
	}

	@Override
	public void onRightButtonClicked(View clickView) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back-key down, the visible fragment handles the key first, and consuming it stops
		// default handling. The fragment is cast to IBackKeyListener, so it must implement that
		// interface.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
			IBackKeyListener fragment = (IBackKeyListener) getCurrentFragment();
			if (fragment != null && fragment.onBackKeyPressed()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Launches this activity with the given page index stored under FRAGFMENT_INDEX.
	 */
	public static void startActivity(int pageIndex, Activity activty) {
		Intent intent = new Intent();
		intent.putExtra(FRAGFMENT_INDEX, pageIndex);
		intent.setClass(activty, RecycleBinActivity.class);
		activty.startActivity(intent);
	}
}
