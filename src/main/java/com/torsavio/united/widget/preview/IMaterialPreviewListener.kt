package com.torsavio.united.widget.preview

/**
 * 预览组件的回调接口
 */
interface IMaterialPreviewListener
