package com.cyviren.compass.office.callback;

import java.util.List;

/**
 * Progress of an office-to-html conversion: the sheet names, each finished part or row of html,
 * and the end result.
 */
public interface IConvertCallback {

    void onTabParsed(List<String> tabNames);

    void onPartComplete(int index, int count);

    void onSheetRowComplete(int sheetIndex, String html, int row);

    void onConvertSuccess(String path);

    void onConvertFail(String error);
}
