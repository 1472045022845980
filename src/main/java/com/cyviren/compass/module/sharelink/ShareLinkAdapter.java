/*
 * Feeds a RecyclerView with a shared link's contents: an optional description header, an optional
 * native ad row, and then either one row per CloudFile or a single large video card when the list
 * holds exactly one video. getItemCount, getItemViewType and getFileAt apply the same offset rule,
 * built from showHeader and the ad manager's enabled flag, so they must change together.
 * onCreateViewHolder and onBindViewHolder dispatch on view-type codes 0 to 3. Selection state
 * lives in selectMode and selectedFiles. Clicks go through onItemClicked and onItemLongClicked,
 * which refresh the list and forward to the inherited itemClickListener.
 */
package com.cyviren.compass.module.sharelink;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.Thumbs;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.torsavio.united.core.util.time.TimeUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.widget.CheckableItemLayout;
import com.cyviren.compass.util.FileSizeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ShareLinkAdapter extends BaseRecycleViewAdapter {

    /**
     * Shared static formatter, used here only from bindFileItem. SimpleDateFormat is not
     * thread-safe, so it must stay on the binding thread. The pattern puts two spaces between date
     * and time.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd  HH:mm:ss", Locale.ENGLISH);

    /**
     * Holds the list passed to setFiles by reference, so changes the caller makes to that list
     * show up here after the next notify.
     */
    private ArrayList<CloudFile> cloudFiles = new ArrayList<>();
    /**
     * Changing this through setHeaderVisible does not notify, so the adapter's counts and offsets
     * only refresh on the next notify call.
     */
    private boolean showHeader = false;
    private FragmentActivity activity;
    private ShareLinkInfo shareInfo;
    private boolean selectMode = false;
    /**
     * Files picked while selectMode is on. Membership tests use CloudFile's equals.
     */
    private ArrayList<CloudFile> selectedFiles = new ArrayList<>();

    public ShareLinkAdapter(FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * If no ad is cached it starts a load, then calls showAd either way. The show event is
     * reported on every bind, tagged "1" or "0" by whether the account session is valid.
     */
    private void bindNativeAd(AdViewHolder viewHolder) {
        if (!AdManager.instance.getShareLinkNativeAd().hasCachedAd(true)) {
            AdManager.instance.getShareLinkNativeAd().loadAd(false);
        }
        AdManager.instance.getShareLinkNativeAd().showAd(activity, viewHolder.adContainer, null);
        StatisticsReporter.reportEvent("share_link_page_native_ad_show", Account.instance.hasValidSession() ? "1" : "0");
    }


    /**
     * The two buttons are hidden before the null check, so a recycled header never shows them. An
     * empty field leaves whatever text the view already had. The deadline decides whether
     * validPeriodView is shown.
     */
    private void bindDescription(ShareLinkViewHolder viewHolder){

        viewHolder.getAddFriendsButton().setVisibility(View.GONE);
        viewHolder.getSendMessageButton().setVisibility(View.GONE);
        if(shareInfo == null){
            return;
        }
        if(!TextUtils.isEmpty(shareInfo.getTitle())) {
            viewHolder.getUserName().setText(shareInfo.getTitle());
        }
        if(!TextUtils.isEmpty(shareInfo.getSubtitle())) {
            viewHolder.getValidPeriod().setText(shareInfo.getSubtitle());
        }
        if(!TextUtils.isEmpty(shareInfo.getDeadline())){
            viewHolder.getShareFileCount().setText(shareInfo.getDeadline());
            viewHolder.getValidPeriodView().setVisibility(View.VISIBLE);
        }else{
            viewHolder.getValidPeriodView().setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(shareInfo.getPassword())) {
            viewHolder.getShareTime().setText(shareInfo.getPassword());
        }
    }

    /**
     * Listeners are set again on every bind so they capture the file now at this position. The
     * select button acts as a click in select mode and as a long click outside it.
     */
    private void bindFileItem(FileViewHolder viewHolder, int position) {
        String path = "";
        final CloudFile file = getFileAt(position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(file);
            }
        });
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectMode){
                    onItemClicked(file);
                }else{
                    onItemLongClicked(file);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClicked(file);
                return true;
            }
        });
        final boolean isDirectory = CloudFileContract.isDirectoryType(
                file.isDir);

        final int iconId = com.cyviren.compass.util.PathUtils.getIconResId(file.filename, isDirectory, file.path);
        viewHolder.fileIcon.setImageResource(iconId);

        if (isDirectory) {
            viewHolder.fileSize.setVisibility(View.GONE);
        } else {
            viewHolder.fileSize.setVisibility(View.VISIBLE);
            viewHolder.fileSize.setText(FileSizeFormatter.formatSize(file.size));
        }

        // serverMTime is treated as seconds and scaled to milliseconds. A non-positive value
        // clears the text so a recycled row does not keep an old time.
        if (file.serverMTime > 0) {
            viewHolder.modifiedTime.setText(DATE_FORMAT.format(
                    new Date(file.serverMTime * 1000)));
        } else {
            viewHolder.modifiedTime.setText(null);
        }

        // path is always empty here, so the name is built from the filename alone.
        String displayName = formatDisplayName(path, file.filename);

        viewHolder.fileName.setText(displayName);

        // Prefers the large thumbnail and falls back to the thumbs icon. If neither is set, only
        // the type icon is shown; otherwise iconId is passed for each of the three image arguments
        // of showThumbnail.
        String thumb = "";
        if (file.thumbs != null) {
            if (!TextUtils.isEmpty(file.thumbs.getLargeThumb())) {
                thumb = file.thumbs.getLargeThumb();
            } else {
                thumb = file.thumbs.icon;
            }
        }
        if (TextUtils.isEmpty(thumb)) {
            GlideImageLoader.getInstance().showResource(iconId, viewHolder.fileIcon);
        } else {
            GlideImageLoader.getInstance().showThumbnail(
                    thumb, iconId, iconId, iconId, true,
                    viewHolder.fileIcon, null);
        }

        // In select mode the checkable layout gets choice mode 2 and the per-row select button is
        // hidden. Otherwise it gets mode 0 and the button is shown.
        if (selectMode) {
            viewHolder.checkableLayout.setChoiceMode(2);
            viewHolder.selectButton.setVisibility(View.GONE);
        } else {
            viewHolder.checkableLayout.setChoiceMode(0);
            viewHolder.selectButton.setVisibility(View.VISIBLE);
        }

        //如果当前文件在被选文件列表中，则勾选该文件
        viewHolder.checkableLayout.setChecked(selectedFiles.contains(file));

    }

    /**
     * Binds the card used when the list is a single video. Size text comes from
     * PathUtils.getReadableSize rather than FileSizeFormatter. Duration is set only when it is
     * positive, and only the cover image is clickable.
     */
    private void bindVideoItem(VideoViewHolder viewHolder, int position) {
        final CloudFile file = getFileAt(position);
        String path = "";
        String displayName = formatDisplayName(path, file.filename);
        viewHolder.nameText.setText(displayName);

        String sizeString = PathUtils.getReadableSize(file.size);
        viewHolder.sizeText.setText(sizeString);

        if (file.duration > 0) {
            viewHolder.durationText.setVisibility(View.VISIBLE);
            viewHolder.durationText.setText(TimeUtils.formatDuration(file.duration, false));
        }

        String thumb = "";
        if (file.thumbs != null) {
            if (!TextUtils.isEmpty(file.thumbs.getLargeThumb())) {
                thumb = file.thumbs.getLargeThumb();
            } else {
                thumb = file.thumbs.icon;
            }
        }
        if (!TextUtils.isEmpty(thumb)) {
            GlideImageLoader.getInstance().showImage(thumb, viewHolder.coverImage);
        }
        viewHolder.coverImage.setOnClickListener(view -> onItemClicked(file));
    }

    /**
     * Converts an adapter position to a list index by removing the leading rows. For example, with
     * both header and ad, position 2 gives index 0; with neither, the position is the index.
     */
    private CloudFile getFileAt(int position) {
        if (showHeader && isAdShown()) {
            return cloudFiles.get(position - 2);
        }
        if (!showHeader && !isAdShown()) {
            return cloudFiles.get(position);
        }
        // Reached when exactly one of header and ad is present, so one row is skipped.
        return cloudFiles.get(position - 1);
    }

    private String formatDisplayName(String path, String fileName) {
        String displayPath = com.cyviren.compass.util.PathUtils.buildPath(path, fileName);
        return com.cyviren.compass.util.PathUtils.getDisplayName(displayPath, fileName);
    }

    /**
     * Toggles membership only in select mode and only outside the single-video case. It then
     * always refreshes the whole list and forwards the click, whether or not the selection
     * changed.
     */
    private void onItemClicked(CloudFile file) {
        if (selectMode && !isMultiSelectEnabled()) {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }
        }
        notifyDataSetChanged();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(file);
        }
    }

    /**
     * Long clicks are dropped in select mode and in the single-video case. Otherwise they go
     * straight to the listener.
     */
    private void onItemLongClicked(CloudFile file) {
        if (selectMode) {
            return;
        }
        if (isMultiSelectEnabled()) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(file);
        }
    }

    /**
     * Read from the ad manager on each call rather than cached. Row counts, view types and file
     * offsets all depend on it giving the same answer between a notify and the binds that follow.
     */
    private boolean isAdShown() {
        return AdManager.instance.getShareLinkNativeAd().isAdEnabled();
    }

    /**
     * Does nothing if select mode is already on. Otherwise it enters select mode with the given
     * file as the only selection, or with none when file is null.
     */
    @Override
    public void selectFile(@Nullable CloudFile file) {
        if (selectMode) {
            return;
        }
        selectMode = true;
        selectedFiles.clear();

        if (file != null) {
            selectedFiles.add(file);
        }

        notifyDataSetChanged();
    }

    public void setShareInfo(ShareLinkInfo info) {

        this.shareInfo = info;
        notifyDataSetChanged();
    }

    public void setHeaderVisible(boolean visible) {
        showHeader = visible;
    }

    /**
     * Does not touch selectedFiles, so earlier picks stay selected across a list swap.
     */
    public void setFiles(@NonNull ArrayList<CloudFile> files) {
        cloudFiles = files;
        notifyDataSetChanged();
    }

    @Override
    public void clearSelection() {
        selectMode = false;
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    @Override
    public ArrayList<CloudFile> getSelectedFiles() {
        return cloudFiles;
    }

    /**
     * Returns null when CollectionUtils reports the list empty. Otherwise it returns only the
     * files FileType classifies as IMAGE, which may be an empty list.
     */
    @Override
    public ArrayList<CloudFile> getVisibleFiles() {
        if (CollectionUtils.isEmpty(cloudFiles)) {
            return null;
        }
        ArrayList<CloudFile> files = new ArrayList<>();
        for (CloudFile file : cloudFiles) {
            if (FileType.getType(file.getFileName(), file.isDir()) == FileType.IMAGE) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public int getSelectedCount() {
        return cloudFiles.size();
    }

    @Override
    public ArrayList<CloudFile> getAllFiles() {
        return selectedFiles;
    }

    @Override
    public boolean isAllSelected() {
        return true;
    }

    @Override
    public int getFileCount() {
        return selectedFiles.size();
    }

    /**
     * Adds one row each for the header and the ad. For example, 5 files with both rows give 7, and
     * 5 files with only the ad give 6.
     */
    @Override
    public int getItemCount() {
        if (showHeader && isAdShown()) {
            return cloudFiles.size() + 2;
        }
        if (!showHeader && !isAdShown()) {
            return cloudFiles.size();
        }
        return cloudFiles.size() + 1;
    }

    /**
     * The header takes position 0 when shown. The ad follows it at 1, or takes 0 without a header.
     * Every other row is type 3 in the single-video case and 0 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        if (showHeader && position == 0) {
            return 1;
        }
        //分享连接广告
        if (isAdShown() && ((showHeader && position == 1) || (!showHeader && position == 0))) {
            return 2;
        }

        if (isMultiSelectEnabled()) {
            return 3;
        }
        return 0;
    }

    /**
     * True only when the list has exactly one file and that file is a video. This picks the video
     * card layout and turns off selection toggling and long clicks.
     */
    @Override
    public boolean isMultiSelectEnabled() {
        return cloudFiles.size() == 1 && cloudFiles.get(0).isVideo();
    }

    /**
     * Compares counts, not contents. With 3 of 5 selected it selects all 5; with 5 of 5 selected
     * it clears.
     */
    @Override
    public void selectAll() {
        String selectInfo = "select count:" + selectedFiles.size();
        String allInfo = "all count:" + cloudFiles.size();
        if (selectedFiles.size() == cloudFiles.size()) {
            selectedFiles.clear();
        } else {
            selectedFiles.clear();
            selectedFiles.addAll(cloudFiles);
        }
        notifyDataSetChanged();
    }

    /**
     * A null array is ignored. Matches are appended without clearing the current selection and
     * without checking for duplicates, and every id is checked against every file.
     */
    @Override
    public void setSelectedIds(long[] fileIds) {
        if(fileIds == null){
            return;
        }
        for (long fileId : fileIds) {
            for (CloudFile cloudFile : cloudFiles) {
                if (cloudFile.getFileId() == fileId) {
                    selectedFiles.add(cloudFile);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The casts rely on onCreateViewHolder having built the holder class that matches each type
     * code.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            bindDescription((ShareLinkViewHolder) holder);
        } else if (viewType == 2) {
            bindNativeAd((AdViewHolder) holder);
        } else if (viewType == 3) {
            bindVideoItem((VideoViewHolder) holder, position);
        } else {
            bindFileItem((FileViewHolder) holder, position);
        }
    }


    /**
     * Inflates the description, ad, video-card or plain file-row layout for types 1, 2 and 3, and
     * anything else.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chain_decription, parent, false);
            return new ShareLinkViewHolder(view);
        }
        if (viewType == 2) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_link_native_ad_layout, parent, false);
            return new AdViewHolder(adView);
        }

        if (viewType == 3) {
            View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chain_single_video_item, parent, false);
            return new VideoViewHolder(videoView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gray_item_filelist, parent, false);
        return new FileViewHolder(view);
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.fm_ad_parent);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView durationText;
        public TextView nameText;
        public TextView sizeText;

        public View playView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            sizeText = itemView.findViewById(R.id.tv_size);
            durationText = itemView.findViewById(R.id.tv_duration);

            playView = itemView.findViewById(R.id.view_play);
        }
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        public CheckableItemLayout checkableLayout;

        public TextView fileName;
        public TextView fileSize;
        public TextView modifiedTime;
        public ImageView fileIcon;

        public ImageView selectButton;

        public FileViewHolder(View itemView) {
            super(itemView);

            checkableLayout = itemView.findViewById(R.id.checkable_layout);
            fileName = itemView.findViewById(R.id.text1);
            fileSize = itemView.findViewById(R.id.filesize);
            modifiedTime = itemView.findViewById(R.id.server_mtime);
            fileIcon = itemView.findViewById(R.id.image1);

            // The view with this id must be an ImageButton; any other view type throws a
            // ClassCastException at this cast.
            selectButton = (ImageButton) itemView.findViewById(android.R.id.button1);
        }
    }
}
