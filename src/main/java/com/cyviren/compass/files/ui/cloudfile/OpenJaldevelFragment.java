/*
 * Shows the contents of one cloud folder, which comes from the fragment arguments or the
 * activity's intent extras. Its path is normalised to a leading slash and no trailing slash,
 * except for the root "/". onCreate and initOpenDirIntent set both mNeedOpenDir and mCurrentDir,
 * showDirFile renders the folder and its title, and back handling compares the current folder with
 * the opened one to decide whether to leave the screen. When target files are supplied,
 * onPreSetCursorAdapter finds the first one's row in the cursor once, and onPostSetCursorAdapter
 * scrolls to that row and highlights every supplied path.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.share.bitpack.IntPacker;
import com.torsavio.united.core.os.cursor.CursorExtKt;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import java.io.File;
import java.util.ArrayList;

public class OpenJaldevelFragment extends AbstractFileFragment {
	public static final String TAG = "OpenJaldevelFragment";

	public static final String EXTRA_TITLE_ALIGN_LEFT = "extra_title_align_left";

	public static final String EXTRA_FROM_RECENT = "extra_from_recent";

	public static final String EXTRA_EMBED_IN_MAIN_TAB = "extra_embed_in_main_tab";

	/**
	 * Checked in onResume: when set and the current folder's path differs from the opened
	 * folder's, back() is called once and the flag is cleared.
	 */
	private boolean mNeedToRefreshAfterSetAttribute = false;

	/**
	 * Set true in onCreate whenever arguments exist; cleared when a list result arrives in
	 * onDiffFinished or when processBack finishes the activity.
	 */
	protected boolean mIsFromOpenDir;

	// 需要打开的文件夹
	private CloudFile mNeedOpenDir;

	/**
	 * Read from the intent's extra_need_list_files and passed to setIsNeedList before each
	 * showDirFile call in initOpenDirIntent and getMyJaldevelFiles.
	 */
	private boolean mIsNeedList;

	// 上传文件操作对话框
	private Dialog mUploadDialog;

	private boolean isEmbedInMainTab = false;

	/**
	 * First entry of files; only this one is searched for in the cursor to get a scroll position.
	 */
	private CloudFile targetFile;

	private ArrayList<CloudFile> files;

	/**
	 * Row index of targetFile in the last cursor, or -1 when there is nothing to scroll to.
	 */
	private int targetPosition = -1;

	/**
	 * Makes the cursor search run only on the first adapter set that has a target.
	 */
	private boolean targetAnimIsShowed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, both folder fields keep their defaults and no target file is set.
		if (args == null) {
			return;
		}

		mIsFromOpenDir = true;
		mNeedOpenDir = args.getParcelable("extra_open_dir_path");
		files = args.getParcelableArrayList("extra_target_file");
		if (files != null && !files.isEmpty()) {
			targetFile = files.get(0);
		}
		isEmbedInMainTab = args.getBoolean(EXTRA_EMBED_IN_MAIN_TAB, false);
		if (null != mNeedOpenDir) {
			String info = "mNeedOpenDir=" + mNeedOpenDir;
			// Normalises the path, for example "docs/" becomes "/docs/" and then "/docs", while
			// "/" is left unchanged.
			if (!mNeedOpenDir.getFilePath().startsWith(File.separator)) {
				mNeedOpenDir.setFilePath(PathUtils.SEPARATOR + mNeedOpenDir.getFilePath());
			}
			String remoteDir = mNeedOpenDir.getFilePath();
			if (!"/".equals(remoteDir)) {
				if (remoteDir.endsWith(PathUtils.SEPARATOR)) {
					mNeedOpenDir.setFilePath(mNeedOpenDir.getFilePath().substring(0, remoteDir.length() - 1));
				}
			}
		} else {
			// With no folder argument, the root folder is opened.
			mNeedOpenDir = mRoot;
		}
		// mCurrentDir is given the same object, which processBack's reference comparison relies
		// on.
		mCurrentDir = mNeedOpenDir;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Activity activity = getActivity();
		Intent intent = activity.getIntent();
		if (intent != null) {
			initOpenDirIntent(intent);
		}
	}

	public void initOpenDirIntent(Intent intent) {
		// Intent extras override the folder chosen in onCreate; without an extra_open_dir_path the
		// current folder is kept but still reloaded.
		Bundle data = intent.getExtras();
		if (data != null) {
			mIsNeedList = data.getBoolean("extra_need_list_files");
			CloudFile openDir = data.getParcelable("extra_open_dir_path");
			if (openDir != null) {
				if (!openDir.getFilePath().startsWith(File.separator)) {
					openDir.setFilePath(PathUtils.SEPARATOR + openDir.getFilePath());
				}
				String remoteDir = openDir.getFilePath();
				if (!"/".equals(remoteDir) && remoteDir.endsWith(PathUtils.SEPARATOR)) {
					openDir.setFilePath(remoteDir.substring(0, remoteDir.length() - 1));
				}
				mNeedOpenDir = openDir;
				mCurrentDir = openDir;
			}
			// Restarts navigation history with the opened folder as its only entry.
			historyDir.clear();
			historyDir.add(mCurrentDir);
			updateTitleBar();
			mBottomEmptyView.setVisibility(View.GONE);
			setIsNeedList(mIsNeedList);
			showDirFile(mCurrentDir);

		}
	}

	@Override
	public boolean back() {
		Activity activity = getActivity();
		// RESULT_OK is set only when back is pressed at the opened folder and the activity is not
		// already finishing; the base back() still decides the navigation.
		if (mCurrentDir.equals(mNeedOpenDir) && activity != null && !activity.isFinishing()) {
			activity.setResult(Activity.RESULT_OK);
		}
		return super.back();
	}

	@Override
	protected void onViewDetailClick(CloudFile cloudFile) {
		super.onViewDetailClick(cloudFile);
		if (isFromRecent()) {
			StatisticsLogForMutilFields.getInstance().updateCount("recent_view_selected_detail");
		}
	}

	@Override
	protected void onRenameButtonClick() {
		super.onRenameButtonClick();
		if (isFromRecent()) {
			StatisticsLogForMutilFields.getInstance().updateCount("recent_rename");
		}
	}

	@Override
	protected void onButtonCopy() {
		super.onButtonCopy();
		if (isFromRecent()) {
			StatisticsLogForMutilFields.getInstance().updateCount("recent_second_copy_no_count");
		}
	}

	@Override
	protected void onButtonDownloadClick() {
		super.onButtonDownloadClick();

	}

	@Override
	protected void onButtonMove() {
		super.onButtonMove();
		if (isFromRecent()) {
			StatisticsLogForMutilFields.getInstance().updateCount("recent_second_move");
		}
	}


	@Override
	protected void onShareFinished() {
		cancelEditMode();
		updateTitleBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mNeedToRefreshAfterSetAttribute) {
			// Compares by path string rather than by object, unlike processBack.
			if (!mCurrentDir.getFilePath().equals(mNeedOpenDir.getFilePath())) {
				back();
			}
			mNeedToRefreshAfterSetAttribute = false;
		}
	}

	@Override
	protected void showDirFile(CloudFile cloudFile) {
		super.showDirFile(cloudFile);

		if (mTitleBar != null) {
			mTitleBar.setTitleVisible(true);
		}

		String displayPath = PathUtils.getDisplayPath(mCurrentDir.getFilePath());
		// A null display path becomes an empty title instead of failing in the
		// SpannableStringBuilder.
		if (displayPath == null) {
			displayPath = "";
		}
		SpannableStringBuilder tempTitle = new SpannableStringBuilder(displayPath);
		String debugTitle = " fsid:" + cloudFile.getFileId() + " path:" + cloudFile.getFilePath();
		if (mTitleBar != null) {
			mTitleBar.setTitle(tempTitle);
			// The more button appears only for folders with a positive file id; resource 0 removes
			// it.
			if (cloudFile.getFileId() > 0) {
				mTitleBar.setMoreButtonRes(R.drawable.top_toolbar_more_button_selector);
			} else {
				mTitleBar.setMoreButtonRes(0);
			}
		}
	}

	@Override
	protected void getMyJaldevelFiles() {
		// Each reload jumps back to the opened folder whenever it has a non-empty path.
		if (mNeedOpenDir != null && !TextUtils.isEmpty(mNeedOpenDir.getFilePath())) {
			String info = "mOpenDir = " + mNeedOpenDir;
			mCurrentDir = mNeedOpenDir;
		}
		setIsNeedList(mIsNeedList);
		showDirFile(mCurrentDir);
	}

	@Override
	public void onRightButtonClicked(View v) {

	}

	@Override
	public void onDiffFinished(int id, Bundle data) {
		super.onDiffFinished(id, data);
		// Only result id 1 with a RESULT entry is handled: true enters the current folder, and
		// false shows an error toast and falls back to the root.
		if (id == 1 && data.containsKey("com.jaldevel.drive.RESULT")) {
			mIsFromOpenDir = false;
			if (data.getBoolean("com.jaldevel.drive.RESULT")) {
				enterDir(mCurrentDir);
				updateTitleBar();
			} else {
				ToastUtils.showToast(getActivity(), R.string.get_file_list_error);
				mCurrentDir = mRoot;
				showDir();
			}
		}
	}

	@Override
	protected boolean processBack() {
		// This is a reference comparison. It holds only while mCurrentDir is the same object
		// assigned from mNeedOpenDir in onCreate or getMyJaldevelFiles. At the opened folder in view
		// mode, an embedded fragment returns false so the host handles back; otherwise the
		// activity finishes. Edit mode just exits edit mode.
		if (mNeedOpenDir == mCurrentDir) {
			if (isViewMode) {
				if (isEmbedInMainTab) {
					return false;
				} else {
					mIsFromOpenDir = false;
					getActivity().finish();
				}
			} else {
				cancelEditMode();
			}
			return true;
		}

		// Below the opened folder, view mode pops the previous folder from history, and edit mode
		// only leaves edit mode without navigating.
		if (isViewMode) {
			if (historyDir.size() > 0) {
				mCurrentDir = historyDir.pop();
				popHistoryPosition();
			}
			showDirFile(mCurrentDir);
		} else {
			cancelEditMode();
		}

		updateTitleBar();
		return true;
	}

	@Override
	public void cancelEditMode() {
		super.cancelEditMode();
		mBottomEmptyView.setVisibility(View.GONE);
	}

	private boolean isFromRecent() {
		// False when there are no arguments.
		return null != getArguments() && getArguments().getBoolean(EXTRA_FROM_RECENT);
	}

	@Override
	protected void onButtonShareClick(int pageAction) {
		// The incoming pageAction is ignored; the base always receives the same packed value from
		// IntPacker.packTwo.
		super.onButtonShareClick(IntPacker.packTwo(2, 8));
	}

	@Override
	protected void onPostSetCursorAdapter() {
		super.onPostSetCursorAdapter();
		// List positions include header views, so a match at cursor row 3 with one header scrolls
		// to position 4; targetPosition is reset so later adapter sets do not scroll again.
		if (targetPosition >= 0 && targetFile != null && !TextUtils.isEmpty(targetFile.path)) {
			mListView.smoothScrollToPositionFromTop(targetPosition + mListView.getHeaderViewsCount(), 0);
			ArrayList<String> highlightList = new ArrayList<>();
			for (CloudFile file : files) {
				highlightList.add(file.path);
			}
			// Posted to the list's queue so the highlight runs on a later turn of the UI thread,
			// not inside this callback.
			mListView.post(() -> mCursorAdapter.notifyHighlight(highlightList));
			targetPosition = -1;
		}
	}

	@Override
	protected void onPreSetCursorAdapter(ModelCursor<CloudFile> cursor) {
		super.onPreSetCursorAdapter(cursor);
		if (targetFile != null && !TextUtils.isEmpty(targetFile.path) && !targetAnimIsShowed) {
			targetAnimIsShowed = true;
			String targetFilePath = targetFile.path;
			int cursorPos = -1;
			// Linear scan comparing server_path case-insensitively, with a missing value read as
			// "". A match on the third row gives targetPosition 2, and no match leaves
			// targetPosition unchanged. The cursor is then rewound to its first row for the base
			// adapter.
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					cursorPos++;
					if (targetFilePath.equalsIgnoreCase(CursorExtKt.getStringOrDefault(cursor, "server_path", ""))) {
						targetPosition = cursorPos;
						break;
					}
				} while (cursor.moveToNext());
				cursor.moveToFirst();
			}
		} else {
			// Every adapter set after the first one, or any set without a target, clears the
			// scroll position.
			targetPosition = -1;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTitleBar != null) {
			// Clears the more button that showDirFile may have set.
			mTitleBar.setMoreButtonRes(0);
		}
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			mUploadDialog.dismiss();
			mUploadDialog = null;
		}
	}
}
