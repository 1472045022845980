/*
 * Holds one bookmark as a mutable bean with a page number, a title and a selected flag.
 */
package com.cyviren.compass.document.ui.bookmark;

public class Bookmark {

    /**
     * The bookmark list shows this value plus one, so page 0 appears as 1.
     */
    private int page;

    private String title;

    private boolean selected;

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // The labels read mTitle, mPage and mSelected, not the field names.
        return "Bookmark{" + "mTitle='" + title + '\'' + ", mPage=" + page + ", mSelected=" + selected + '}';
    }
}
