package com.cyviren.compass.ui;

/**
 * Groups tab-switching constants; the nested interfaces declare no members.
 */
public interface ITabSwitchable {

    /**
     * tag of tabs
     */
    interface TabTag {
    }

    /**
     * extra of the intent for tab switching
     */
    interface Extra {
    }

    interface TransferTabId {
    }

}
