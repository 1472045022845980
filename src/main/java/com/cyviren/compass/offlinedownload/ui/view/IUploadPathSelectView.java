/*
 * Empty view interface; implementers carry only the methods IView declares.
 */
package com.cyviren.compass.offlinedownload.ui.view;

import com.cyviren.compass.ui.view.IView;

public interface IUploadPathSelectView extends IView{
}
