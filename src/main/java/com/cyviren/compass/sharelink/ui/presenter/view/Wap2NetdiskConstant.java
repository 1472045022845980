/*
 * Declares no members, so implementing it adds only the type itself.
 */
package com.cyviren.compass.sharelink.ui.presenter.view;

public interface Wap2NetdiskConstant {
}
