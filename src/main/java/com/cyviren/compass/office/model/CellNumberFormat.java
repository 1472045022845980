package com.cyviren.compass.office.model;

import java.text.DecimalFormat;

public class CellNumberFormat {

    public static String formatValue(String srcValue, int numFmtId) {
        String value;
        DecimalFormat df = new DecimalFormat();
        switch (numFmtId) {
            case 0:
                try {
                    float floatValue = Float.valueOf(srcValue);
                    df.applyPattern("0.00");
                    value = df.format(floatValue);
                } catch (Exception e) {
                    e.getMessage();
                    return srcValue;
                }
                return value;
            case 9: //0%
                float ida = Float.valueOf(srcValue);
                df.applyPattern("0");
                value = df.format(ida * 100) + "%";
                break;
            case 10: //0.00%
                float parseida = Float.valueOf(srcValue);
                df.applyPattern("0.00");
                value = df.format(parseida * 100) + "%";
                break;
            default:
                return srcValue;
        }
        return value;
    }

}
