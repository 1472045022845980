/*
 * Fills a list with thumbnails for the attached DocumentFragment's pages and highlights the
 * current page. Binding a cell looks its bitmap up in a 30-entry cache keyed by zero-based page
 * index. On a miss it asks the fragment's PDFThumb to render, and the callback stores the bitmap
 * and refreshes that cell, while recycling a cell cancels its request. The first miss with a
 * usable first-page size fixes one thumbnail size for all cells, scaled to fit a maximum box taken
 * from dimension resources. setCurrentPage and setDocumentFragment redraw every cell, and taps
 * pass the page index to the listener.
 */
package com.cyviren.compass.document.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.github.barteksc.pdfviewer.PDFThumb;
import com.cyviren.compass.document.ui.DocumentFragment;
import com.cyviren.compass.document.ui.view.IRecyViewThumbListener;
import com.shockwave.pdfium.util.SizeF;

public class SeekBarThumbAdapter extends RecyclerView.Adapter<SeekBarThumbAdapter.SeekBarThumbViewHolder> {

    /**
     * Zero-based index of the highlighted cell. The default of 0 highlights the first page until
     * setCurrentPage is called.
     */
    private int currentPage = 0;
    DocumentFragment fragment;

    public static class SeekBarThumbViewHolder extends RecyclerView.ViewHolder {
        private TextView pageText;
        private ImageView thumbImage;
        private ImageView bgImage;

        public SeekBarThumbViewHolder(View itemView) {
            super(itemView);
            pageText = itemView.findViewById(R.id.item_page_id);
            thumbImage = itemView.findViewById(R.id.item_thumb_id);
            bgImage = itemView.findViewById(R.id.item_thumb_bg);
        }
    }

    /**
     * -1 means not computed yet. The first uncached bind sets these once the first page's size is
     * known, and updateThumbSize then applies them to every holder.
     */
    private int thumbWidth = -1;
    private int thumbHeight = -1;
    private int maxThumbWidth = -1;
    private int maxThumbHeight = -1;

    /**
     * Holders keep their layout sizes until both dimensions are positive. The background gets the
     * same size as the image so the highlight frame matches the thumbnail.
     */
    private void updateThumbSize(SeekBarThumbViewHolder holder) {
        if (thumbWidth > 0 && thumbHeight > 0) {
            String message = "mWidth = " + thumbWidth + " mHeight = " + thumbHeight;
            holder.thumbImage.getLayoutParams().width = thumbWidth;
            holder.thumbImage.getLayoutParams().height = thumbHeight;
            holder.bgImage.getLayoutParams().width = thumbWidth;
            holder.bgImage.getLayoutParams().height = thumbHeight;
        }
    }

    /**
     * The maximum thumbnail box, converted to pixels from dimension resources.
     */
    public SeekBarThumbAdapter(Context context) {
        maxThumbWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_106dp);
        maxThumbHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_132dp);
    }

    /**
     * Every cell is rebound, because the highlight may move from any cell to any other.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SeekBarThumbViewHolder holder, int position) {
        // One-based label that onViewRecycled parses back into the page index.
        holder.pageText.setText("" + (position + 1));
        Bitmap bitmap = bitmapCache.get(position);
        // On a miss the image is cleared so a recycled holder does not show another page while the
        // render is pending.
        if (null == bitmap) {
            holder.thumbImage.setImageBitmap(null);
            if (fragment != null && fragment.getPDFThumb() != null) {
                fragment.getPDFThumb().setThumbCallback(thumbCallback);
                fragment.getPDFThumb().requestThumb(position);
                // The size of page 0 decides the cell size for all pages, so every cell gets the
                // same dimensions.
                SizeF sizeF = fragment.getPDFView().getPageSize(0);
                if (thumbWidth <= 0 && thumbHeight <= 0) {
                    if (sizeF.getHeight() != 0 && sizeF.getWidth() != 0) {
                        int width = (int) sizeF.getWidth();
                        int height = (int) sizeF.getHeight();
                        String sizeMessage = "onBindViewHolder width = " + width + " height = " + height;
                        String maxSizeMessage = "onBindViewHolder maxWidth = " + maxThumbWidth + " height = " + maxThumbHeight;
                        // The page is fitted to the wider side of the maximum box, using integer
                        // arithmetic. A page of 800x600 with a 318-pixel maximum width gives
                        // 318x238. A page of 600x800 with a 396-pixel maximum height gives
                        // 297x396.
                        if (width >= height) {
                            //横屏的
                            thumbWidth = maxThumbWidth;
                            thumbHeight = height * thumbWidth / width;
                        } else {
                            //竖屏的
                            thumbHeight = maxThumbHeight;
                            thumbWidth = width * thumbHeight / height;
                        }
                    }
                }
            }
        } else {
            holder.thumbImage.setImageBitmap(bitmap);
        }
        if (currentPage == position) {
            holder.bgImage.setBackgroundResource(R.drawable.thumbnail_selector_zero);
        } else {
            holder.bgImage.setBackgroundResource(R.drawable.thumbnail_selector_zero_trans);
        }
        // A click handler is attached only if a listener is set when the cell is bound. A listener
        // set later takes effect on the next bind.
        if (listener != null) {
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageSelected(position);
                    }
                }
            });
        }
        // Runs on cache hits too, so once the size is known every rebound holder takes it on.
        updateThumbSize(holder);
    }


    @Override
    public SeekBarThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.seekbar_thumb_view_item, parent, false);
        return new SeekBarThumbViewHolder(v);
    }

    @Override
    public void onViewRecycled(@NonNull SeekBarThumbViewHolder holder) {
        super.onViewRecycled(holder);
        if (fragment == null || fragment.getPDFThumb() == null) {
            return;
        }
        // Parses the one-based label back into a page index, e.g. "12" gives 11, and cancels that
        // page's render.
        fragment.getPDFThumb().cancelThumb(Integer.parseInt((String) holder.pageText.getText()) - 1);
    }

    /**
     * Every cell is rebound, since the page count and the renderer both come from the new
     * fragment.
     */
    public void setDocumentFragment(DocumentFragment fragment) {
        this.fragment = fragment;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (fragment == null)
            return 0;
        else
            return fragment.getPageCount();
    }

    IRecyViewThumbListener listener;

    public void setListener(IRecyViewThumbListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the rendered bitmap under its page index and refreshes the cell at the same position,
     * since page index and adapter position are equal.
     */
    private PDFThumb.IThumbCallback thumbCallback = new PDFThumb.IThumbCallback() {
        @Override
        public void onBitmapRendered(int userPage, Bitmap bitmap) {
            bitmapCache.put(userPage, bitmap);
            String message = "onBitmapRendered userPage = " + userPage;
            notifyItemChanged(userPage);
        }

        @Override
        public void onPageError(int userPage) {
            String message = "onPageError userPage = " + userPage;
        }
    };
    /**
     * The default LruCache sizeOf keeps at most 30 bitmaps. The field initializer runs before the
     * constructor body, so the cache exists before any bind.
     */
    private LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(30);

}
