package aft.action;

/** What an ad's action data leads to: the ad's own target, or its detail page. */
public enum ActionMode {
    NORMAL,
    DETAIL
}
