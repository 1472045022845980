package com.telravo.library;

/**
 * The reply to a P2P task-info request. CallbackParser checks the reply's fields but keeps none of
 * their values, so it carries no data.
 */
public class P2pTaskInfo {
}
