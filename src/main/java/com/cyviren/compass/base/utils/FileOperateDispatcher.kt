package com.cyviren.compass.base.utils

/** The message bus under the name that file-operation screens register their handlers with. */
typealias FileOperateDispatcher = MessageDispatcher
