/*
 * Builds five static integer tables of attribute resource ids, each filled once in the static
 * initializer and then exposed as a public constant array. Each table mixes literal ids with
 * generated attribute ids from this app and from androidx.core, and the entry order inside a table
 * is fixed by the indices written here.
 */
package com.bralatec.glide;

import com.valnetec.drive.R;

public final class R$styleable {
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;

    static {
        // Five entries: three literal ids, then the app's alpha and lStar attributes.
        int[] colorStateListItem = new int[5];
        colorStateListItem[0] = 16843173;
        colorStateListItem[1] = 16843551;
        colorStateListItem[2] = 16844359;
        colorStateListItem[3] = R.attr.alpha;
        colorStateListItem[4] = R.attr.lStar;
        ColorStateListItem = colorStateListItem;
        // Seven androidx.core font provider attributes and no literal ids.
        int[] fontFamily = new int[7];
        fontFamily[0] = androidx.core.R.attr.fontProviderAuthority;
        fontFamily[1] = androidx.core.R.attr.fontProviderCerts;
        fontFamily[2] = androidx.core.R.attr.fontProviderFetchStrategy;
        fontFamily[3] = androidx.core.R.attr.fontProviderFetchTimeout;
        fontFamily[4] = androidx.core.R.attr.fontProviderPackage;
        fontFamily[5] = androidx.core.R.attr.fontProviderQuery;
        fontFamily[6] = androidx.core.R.attr.fontProviderSystemFontFamily;
        FontFamily = fontFamily;
        // Ten entries: five literal ids at indices 0 to 4, then five androidx.core font attributes
        // at 5 to 9.
        int[] fontFamilyFont = new int[10];
        fontFamilyFont[0] = 16844082;
        fontFamilyFont[1] = 16844083;
        fontFamilyFont[2] = 16844095;
        fontFamilyFont[3] = 16844143;
        fontFamilyFont[4] = 16844144;
        fontFamilyFont[5] = androidx.core.R.attr.font;
        fontFamilyFont[6] = androidx.core.R.attr.fontStyle;
        fontFamilyFont[7] = androidx.core.R.attr.fontVariationSettings;
        fontFamilyFont[8] = androidx.core.R.attr.fontWeight;
        fontFamilyFont[9] = androidx.core.R.attr.ttcIndex;
        FontFamilyFont = fontFamilyFont;
        // Twelve literal ids only, with no generated references.
        int[] gradientColor = new int[12];
        gradientColor[0] = 16843165;
        gradientColor[1] = 16843166;
        gradientColor[2] = 16843169;
        gradientColor[3] = 16843170;
        gradientColor[4] = 16843171;
        gradientColor[5] = 16843172;
        gradientColor[6] = 16843265;
        gradientColor[7] = 16843275;
        gradientColor[8] = 16844048;
        gradientColor[9] = 16844049;
        gradientColor[10] = 16844050;
        gradientColor[11] = 16844051;
        GradientColor = gradientColor;
        // Two entries, and index 0 repeats the first id of the color state list table.
        int[] gradientColorItem = new int[2];
        gradientColorItem[0] = 16843173;
        gradientColorItem[1] = 16844052;
        GradientColorItem = gradientColorItem;
    }

    /**
     * Private, so the class serves only its static tables.
     */
    private R$styleable() {
    }
}
