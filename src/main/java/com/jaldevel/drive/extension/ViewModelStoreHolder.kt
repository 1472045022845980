package com.jaldevel.drive.extension

import com.cyviren.compass.extension.VMStore

/** The view-model store shared by several hosts, under the name the jaldevel screens give it. */
typealias ViewModelStoreHolder = VMStore
