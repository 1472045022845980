/*
 * Resolves one cellXfs xf entry into its font, fill and number format and renders them as inline
 * CSS. parse looks up fontId and fillId in StyleRegistry, so those lists must be loaded first, as
 * StyleRegistry.load does before it reads cellXfs.
 */
package com.cyviren.compass.office.model;

import org.w3c.dom.Element;

public class CellStyle extends XmlNodeBase {
    private int numFmtId = 0;

    private FontModel font;

    private FillModel fill;

    public void parse(Element rootElement) throws Exception {
        element = rootElement;
        try {
            // A missing or non-numeric id makes Integer.valueOf throw NumberFormatException and
            // leaves no font; an out-of-range id is not caught here.
            font = StyleRegistry.getFont(Integer.valueOf(element
                    .getAttribute("fontId")));
        } catch (NumberFormatException e) {
            e.getMessage();
            font = null;
        }

        try {
            fill = StyleRegistry.getFill(Integer.valueOf(element
                    .getAttribute("fillId")));
        } catch (NumberFormatException e) {
            e.getMessage();
            fill = null;
        }

        try {
            numFmtId = Integer.valueOf(element.getAttribute("numFmtId"));
        } catch (Exception e) {
            e.getMessage();
            numFmtId = 0;
        }
    }

    public String toCss() throws Exception {
        StringBuilder builder = new StringBuilder();
        if (fill != null) {
            builder.append(fill.toCss());
        }

        if (font != null) {
            builder.append(font.toCss());
        }

        // Fill CSS comes first, then font CSS, and every cell gets the same 1px black border.
        builder.append("border:solid #000 1px;");
        return builder.toString();
    }

    public int getNumFmtId() {
        return numFmtId;
    }

}
