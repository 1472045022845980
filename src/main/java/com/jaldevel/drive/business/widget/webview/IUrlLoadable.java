/*
 * Strategy for loading a given URL into a given web view fragment.
 */
package com.jaldevel.drive.business.widget.webview;

public interface IUrlLoadable {

    void loadUrl(BaseWebViewFragment fragment, String url);

}
