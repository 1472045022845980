package com.cyviren.compass.office.model;

public class SheetFormat {
    public float scale;

}
