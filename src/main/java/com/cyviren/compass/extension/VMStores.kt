package com.cyviren.compass.extension

/** The shared stores by key: [VMStoreRegistry]'s map, under the names the Kotlin callers use. */
val vmStores: HashMap<String, VMStore>
    get() = VMStoreRegistry.getStores()

val vMStores: HashMap<String, VMStore>
    get() = VMStoreRegistry.getStores()
