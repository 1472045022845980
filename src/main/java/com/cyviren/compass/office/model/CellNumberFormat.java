/*
 * Turns a raw cell value string into display text according to a number format id, returning the
 * input unchanged when it does not parse as a number or the id is not one of the handled cases.
 */
package com.cyviren.compass.office.model;

import java.text.DecimalFormat;

public class CellNumberFormat {

    public static String formatValue(String srcValue, int numFmtId) {
        String value;
        DecimalFormat df = new DecimalFormat();
        // Id 0 gives two decimals, so "3.14159" becomes "3.14". Ids 9 and 10 multiply by 100 and
        // add a percent sign, so "0.256" gives "26%" and "0.1234" gives "12.34%". Separators
        // follow the default locale.
        switch (numFmtId) {
            case 0:
                try {
                    double floatValue = Double.valueOf(srcValue);
                    df.applyPattern("0.00");
                    value = df.format(floatValue);
                } catch (Exception e) {
                    e.getMessage();
                    return srcValue;
                }
                return value;
            case 9: //0%
                try {
                    float ida = Float.valueOf(srcValue);
                    df.applyPattern("0");
                    value = df.format(ida * 100) + "%";
                } catch (NumberFormatException e) {
                    return srcValue;
                }
                break;
            case 10: //0.00%
                try {
                    float parseida = Float.valueOf(srcValue);
                    df.applyPattern("0.00");
                    value = df.format(parseida * 100) + "%";
                } catch (NumberFormatException e) {
                    return srcValue;
                }
                break;
            default:
                return srcValue;
        }
        return value;
    }

}
