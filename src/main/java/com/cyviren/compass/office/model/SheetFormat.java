package com.cyviren.compass.office.model;

public class SheetFormat {
    public float scale;

    /** The sheet's default row height in pixels (sheetFormatPr defaultRowHeight). */
    public float defaultRowHeight;

}
