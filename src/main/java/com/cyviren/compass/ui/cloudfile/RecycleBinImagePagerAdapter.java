/*
 * A pager adapter for recycle bin previews that changes only how its base loads thumbnails.
 */
package com.cyviren.compass.ui.cloudfile;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.cyviren.compass.base.imageloader.GlideLoadingListener;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.ui.preview.image.ImagePagerActivity;
import com.cyviren.compass.ui.preview.image.ImagePagerAdapter;

import java.util.List;

public class RecycleBinImagePagerAdapter extends ImagePagerAdapter {

	public RecycleBinImagePagerAdapter(ImagePagerActivity context, List<PreviewItem> fileInfos, boolean cacheDisk) {
		super(context, fileInfos, cacheDisk);
	}

	private String buildThumbnailUrl(String sourceUrl) {
		if (TextUtils.isEmpty(sourceUrl)) {
			return sourceUrl;
		}

		// 取出 fid 参数的值，拼接缩略图尺寸作为缓存 key
		String key = "fid=";
		int startPos = sourceUrl.indexOf(key);
		int endPos = sourceUrl.indexOf("&", startPos);
		if (startPos > 0 && endPos > 0) {
			String fid = sourceUrl.substring(startPos + key.length(), endPos);
			sourceUrl = fid + "c850_u580";
		}
		return sourceUrl;
	}

	@Override
	protected void loadThumbnail(String thumbUrl, String cloudPath, ImageView imageView, RequestOptions options,
								 GlideLoadingListener listener) {
		// The original url, the cloud path and the derived value go to the loader as separate
		// sources.
		GlideImageLoader.getInstance().loadImageFromSources(thumbUrl, cloudPath,
				buildThumbnailUrl(thumbUrl), imageView, options, listener);
	}

}
