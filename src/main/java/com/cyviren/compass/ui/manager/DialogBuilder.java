package com.cyviren.compass.ui.manager;

/**
 * The standard dialogs of {@link CommonDialogManager}, under the name most pages use.
 */
public class DialogBuilder extends CommonDialogManager {
}
