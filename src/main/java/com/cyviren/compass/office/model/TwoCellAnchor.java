/*
 * Turns one spreadsheet drawing anchor element into absolutely positioned HTML for either an
 * embedded picture or a chart. The drawing model first hands over relations, column widths and
 * rows through the setters, then calls parse, which builds the from and to corner anchors and
 * resolves the picture or chart target through the relations. toHtml later turns the two corners
 * into pixel left, top, width and height. A resolved picture takes precedence: parsing returns
 * before any chart lookup.
 */
package com.cyviren.compass.office.model;

import android.graphics.Point;
import android.text.TextUtils;

import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

public class TwoCellAnchor extends XmlNodeBase {
    private DrawingAnchor fromAnchor;
    private DrawingAnchor toAnchor;
    private Relationships context;
    private ChartModel chart;
    private String imagePath;
    private ColumnWidths theme;
    private List<TableRow> shapes;
    /**
     * Last id handed out, shared by all instances and only touched under the class lock in
     * nextBaseDir.
     */
    private static long lastBaseDir;

    /**
     * Yields strictly increasing ids from the clock: two calls within millisecond 1000 give "1000"
     * then "1001", so each chart gets its own base dir and div id.
     */
    private static synchronized String nextBaseDir() {
        long now = System.currentTimeMillis();
        lastBaseDir = now > lastBaseDir ? now : lastBaseDir + 1;
        return String.valueOf(lastBaseDir);
    }

    /**
     * Width and height are the end corner minus the start corner, e.g. start (10,20) and end
     * (110,70) give "left:10px;top:20px;width:100px;height:50px;"; if either corner has no
     * position the style keeps only position:absolute.
     */
    private String buildPosition() {
        Point start = fromAnchor.computePosition();
        Point end = toAnchor.computePosition();
        if (start == null || end == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("left:");
        builder.append(start.x);
        builder.append("px;");

        builder.append("top:");
        builder.append(start.y);
        builder.append("px;");

        builder.append("width:");
        builder.append(end.x - start.x);
        builder.append("px;");

        builder.append("height:");
        builder.append(end.y - start.y);
        builder.append("px;");
        return builder.toString();
    }

    @Override
    public String toHtml() throws Exception {
        if (fromAnchor == null || toAnchor == null) {
            return "";
        }
        // A picture path wins over a chart, matching parse, which never builds a chart once a
        // picture resolves.
        if (!TextUtils.isEmpty(imagePath)) {
            StringBuilder builder = new StringBuilder();
            builder.append("<img src=\"");
            builder.append(TextUtils.htmlEncode(imagePath));
            builder.append("\" style=\"position:absolute;");
            builder.append(buildPosition());
            builder.append("\"></img>\n");
            return builder.toString();
        } else if (chart == null) {
            return "";
        }
        // The div carries the chart's base dir as its id, and the chart's own markup follows it.
        StringBuilder builder = new StringBuilder();
        builder.append("<div id=\"");
        builder.append(chart.getBaseDir());
        builder.append("\" style=\"position:absolute;");
        builder.append(buildPosition());
        builder.append("\"></div>\n");
        builder.append(chart.toHtml());
        return builder.toString();
    }

    @Override
    public void parse(Element drawingAnchor) throws Exception {
        element = drawingAnchor;
        scratchElement = (Element) xpath.evaluate("./from", element, XPathConstants.NODE);
        if (scratchElement != null) {
            // A corner that fails to parse is left null, so toHtml later emits nothing for this
            // anchor instead of the whole parse failing.
            try {
                fromAnchor = new DrawingAnchor();
                // The column widths and rows must already be set, because each corner needs them
                // to compute its pixel position.
                fromAnchor.setColumnWidths(theme);
                fromAnchor.setRows(shapes);
                fromAnchor.parse(scratchElement);
            } catch (Exception e) {
                fromAnchor = null;
                e.getMessage();
            }
        }
        scratchElement = (Element) xpath.evaluate("./to", element, XPathConstants.NODE);
        if (scratchElement != null) {
            try {
                toAnchor = new DrawingAnchor();
                toAnchor.setColumnWidths(theme);
                toAnchor.setRows(shapes);
                toAnchor.parse(scratchElement);
            } catch (Exception e) {
                toAnchor = null;
                e.getMessage();
            }
        }
        scratchElement = (Element) xpath.evaluate("./pic/blipFill/blip", element, XPathConstants.NODE);
        if (scratchElement != null) {
            // Needs the relations set beforehand; the r:embed id is looked up to a relative target
            // path.
            imagePath = context.getTarget(scratchElement.getAttribute("r:embed"));
            if (!TextUtils.isEmpty(imagePath)) {
                // substring(2) drops the leading "..", so "../media/image1.png" becomes the
                // extract dir plus "/xl/media/image1.png".
                imagePath = OfficeConstants.getExtractDir("xlsx") + "/xl" + imagePath.substring(2);
                return;
            }
        }
        scratchElement = (Element) xpath.evaluate("./graphicFrame/graphic/graphicData/chart", element, XPathConstants.NODE);
        if (scratchElement != null) {
            String chartPath = context.getTarget(scratchElement.getAttribute("r:id"));
            if (!TextUtils.isEmpty(chartPath)) {
                // Same trimming, e.g. "../charts/chart1.xml" becomes "xl/charts/chart1.xml"
                // relative to the package file.
                chartPath = "xl" + chartPath.substring(2);
                chart = new ChartModel();
                chart.setBaseDir(nextBaseDir());
                chart.setFile(file);
                chart.parseFile(chartPath);
            }

        }
    }

    @Override
    public void reset() {
        // The corners are cleared rather than nulled, while the chart field is left untouched.
        if (fromAnchor != null) {
            fromAnchor.clear();
        }
        if (toAnchor != null) {
            toAnchor.clear();
        }
        imagePath = null;
        context = null;
        theme = null;
        shapes = null;
    }

    /** The names the drawing model passes the sheet's relations, columns and rows by. */
    public void setRelations(Relationships relations) {
        setContext(relations);
    }

    public void setColumns(ColumnWidths columns) {
        setTheme(columns);
    }

    public void setRows(List<TableRow> rows) {
        setShapes(rows);
    }

    public void setTheme(ColumnWidths theme) {
        this.theme = theme;
    }

    public void setContext(Relationships context) {
        this.context = context;
    }

    public void setShapes(List<TableRow> shapes) {
        this.shapes = shapes;
    }
}
