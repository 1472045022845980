package com.torsavio.united.widget.preview

/**
 * <pre>
 *     description : 预览底部菜单的ViewHolder创建工厂
 * </pre>
 */
interface IPreviewBottomMenuViewHolderFactory
