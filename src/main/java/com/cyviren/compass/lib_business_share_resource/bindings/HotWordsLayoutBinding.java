/*
 * Abstract base binding for the hot-words layout, giving typed access to its title text and its
 * FlowLayout; a subclass finds both views and hands them to the constructor.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.torsavio.united.widget.FlowLayout;

public abstract class HotWordsLayoutBinding extends ViewDataBinding {

    @NonNull
    public final FlowLayout expandListForHotWords;

    @NonNull
    public final TextView tvSearchTitleForHotWords;

    /**
     * The views arrive already found by the subclass, and this constructor only stores them, so
     * both must be non-null as the annotations state.
     */
    protected HotWordsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, FlowLayout expandListForHotWords, TextView tvSearchTitleForHotWords) {
        super(_bindingComponent, _root, _localFieldCount);
        this.expandListForHotWords = expandListForHotWords;
        this.tvSearchTitleForHotWords = tvSearchTitleForHotWords;
    }

    /** The flow layout that holds one view per hot word. */
    @NonNull
    public FlowLayout getContainer() {
        return expandListForHotWords;
    }

}
