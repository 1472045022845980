package com.torsavio.united.widget.recyclerview.adapter.viewholder

// 条目整体变更的标记码
private const val CODE_FULL_CHANGED = -2147482537

open class ChangeAwareViewHolder<P : ChangeAwareViewHolder.ItemChangeChecker> protected constructor() :
    BaseViewHolder(null!!, 0) {

    /**
     * 绑定新条目
     *
     * @param item 新条目
     */
    fun bindItem(item: ItemChangeChecker?) {
        // Any Throwable from binding is passed on to the caller.
        onItemChanged(item as P?)
    }

    /**
     * 绑定条目更改
     *
     * @param item 条目
     * @param changes 更改项
     */
    open fun bindChanges(item: P?, changes: List<Int>) {
        // Only the full-change code is handled here; other codes are left to subclasses. Each
        // repeated full-change code calls onItemChanged again.
        for (change in changes) {
            if (change == CODE_FULL_CHANGED) {
                onItemChanged(item)
            }
        }
    }

    /**
     * 绑定条目更改
     *
     * @param item 条目
     * @param changes 更改项
     */
    fun bindItemWithChanges(item: ItemChangeChecker?, changes: List<Int>) {
        bindChanges(item as P?, changes)
    }

    open fun onItemChanged(item: P?) {}

    /**
     * 更改检查类
     */
    open class ItemChangeChecker {
        /**
         * 收集更改项
         *
         * @param oldItem 旧条目
         * @param changes 更改项集合
         */
        open fun collectChanges(oldItem: ItemChangeChecker, changes: MutableList<Int>) {
            // Uses equals, so a subclass that overrides equals decides what counts as changed. At
            // most one code is added.
            if (oldItem != this) {
                changes.add(CODE_FULL_CHANGED)
            }
        }
    }
}
