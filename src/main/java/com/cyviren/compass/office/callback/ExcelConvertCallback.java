package com.cyviren.compass.office.callback;

/** The callback of an excel conversion (the screen that shows the sheets). */
public interface ExcelConvertCallback extends IConvertCallback {
}
