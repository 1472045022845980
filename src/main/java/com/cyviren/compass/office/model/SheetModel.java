/*
 * Converts one worksheet XML element into HTML and streams it out in chunks through the callback.
 * parseSheet first reads the dimension, default row height, column widths, merged cells and
 * hyperlinks. It then creates a TableRow per row element, parses each one and, at chosen rows,
 * calls toHtml, which emits only the rows since the previous chunk. The first chunk carries the
 * page header and table opening; the last closes the table and appends any drawing. The archive,
 * sheet index, id and table class must be set before parseSheet, and release frees everything
 * afterwards.
 */
package com.cyviren.compass.office.model;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.torsavio.united.core.os.ScreenUtils;
import com.cyviren.compass.office.callback.IConvertCallback;
import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SheetModel extends XmlNodeBase {
    /**
     * Built once when the class loads, from the OfficeConstants base URLs. It pulls in the chart
     * and sheet scripts and the stylesheet, and its minimum-scale of 0.3 matches the 0.3 factor
     * used for the table width in toHtml.
     */
    private static final String HTML_HEADER = "<html>\n<head>\n" +
            "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"/>\n" +
            "<meta name=\"viewport\" content=\"width=device-width,"
            + "initial-scale=1.0,maximum-scale=2.0,minimum-scale=0.3,user-scalable=yes\">" +
            "<script type=\"text/javascript\" " + "src=\"" + OfficeConstants.getJsBaseUrl() +
            "/jquery-1.11.3.min.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"" + OfficeConstants.getResourceBaseUrl() + "/highcharts.js\">" +
            "</script>\n<script type=\"text/javascript\" src=\"" + OfficeConstants.getResourceBaseUrl()
            + "/excel/excelscript.js\">"
            + "</script>\n" + "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + OfficeConstants
            .getResourceBaseUrl() + "/excel/defaultexcelstyle.css\">" + "</head>\n<body>\n";

    private SheetFormat defaultRow;
    private ColumnWidths columns;
    private MergeCells mergeCells;
    private List<TableRow> rows;
    private Map<String, String> hyperlinks;

    private String tableClass;
    /**
     * Taken from the end cell of the dimension ref; toHtml treats its y as the sheet's column
     * count.
     */
    private Point dimension;
    private DrawingModel drawing;
    /**
     * Chooses the flush interval and is passed to the callbacks, except that the closing chunk of
     * a sheet with more than one row reports -1.
     */
    private int sheetIndex;
    private String sheetId;
    /**
     * Archive that drawing parts and their relationships are read from; set by setSheetFile.
     */
    private RFile file2;
    private Context context;
    /** 用于通知外部，sheet已经转换好的某行Row的HTML字符串 或者 某部分的大致Height */
    private IConvertCallback callback;
    /** row内列的最大值 */
    private int maxColumn;
    /** 当前正在解析的row索引 */
    private int currentRow;
    /** 上一次转换到的row */
    private int lastRendered;
    /** 刷新间隔行数 */
    private int flushInterval;

    public SheetModel(Context context, IConvertCallback callback) {
        this.context = context;
        rows = new ArrayList<TableRow>();
        hyperlinks = new HashMap<String, String>();
        this.callback = callback;
        mergeCells = new MergeCells();
    }

    /**
     * Keeps rlink from its first slash onward and reads the drawing part there, with its
     * relationships in a _rels folder beside it. Example: ../drawings/drawing1.xml gives
     * /drawings/drawing1.xml and /drawings/_rels/drawing1.xml.rels.
     */
    private void parseDrawing(String rlink) {
        if (!TextUtils.isEmpty(rlink)) {
            int index = rlink.indexOf("/");
            if (index != -1) {
                String path = "";
                path += rlink.substring(index);
                try {
                    int lIndex = path.lastIndexOf("/");
                    if (lIndex == -1) {
                        throw new Exception();
                    }
                    String relpath = path.substring(0, lIndex) + "/_rels" + path.substring(lIndex) + ".rels";

                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    try {
                        // DOCTYPE declarations are refused; a parser that does not support this
                        // feature gets entity reference expansion turned off instead.
                        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        builderFactory.setExpandEntityReferences(false);
                    }
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    Document doc = builder.parse(OfficeConstants.openEntryStream(file2, path));
                    Element root = doc.getDocumentElement();
                    // drawing is assigned before its parts load. After a failure below it stays
                    // set with only the anchors parsed so far, and the error is printed and
                    // swallowed.
                    drawing = new DrawingModel();
                    drawing.setFile(file2);
                    // 加载关系数据
                    drawing.loadRelations(relpath);
                    drawing.setColumns(columns);
                    drawing.setRows(rows);
                    // 解析anchor
                    drawing.parseAnchors(root);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toHtml() throws Exception {
        StringBuilder sb = new StringBuilder();
        final String sheet_tag = "worksheet parsedRow:" + currentRow;
        // toHtml depends on currentRow and lastRendered. Each call emits rows lastRendered+1
        // through currentRow and then records currentRow, so parseSheet must set currentRow before
        // each call, and at least one row must exist.
        if (currentRow == 0) {
            sb.append(HTML_HEADER);
            sb.append("<div id=\"");
            sb.append(sheetId);
            sb.append("\" ");
            // The div start tag is left open so an optional style attribute can follow;
            // tableBuilder begins with the > that closes it.
            StringBuilder tableBuilder = new StringBuilder();
            tableBuilder.append(">\n");
            tableBuilder.append("<table border=\"1\" class=\"");
            tableBuilder.append(tableClass);
            tableBuilder.append("\" ");
            tableBuilder.append("style=\"position: relative; top: -5px;left:-5px;border-collapse:collapse;"
                    + "border:none;");
            tableBuilder.append("\" ");
            // cols标签信息
            if (columns != null && columns.getMaxColumn() > 0) {
                float cellsWidth = columns.totalWidth();
                String tag = "" + cellsWidth + " cols size:" + columns.getMaxColumn();
                if (dimension != null && columns.getMaxColumn() <= dimension.y) {
                    // Adds 72 pixels for each column from the last sized one through dimension.y:
                    // with getMaxColumn 5 and dimension.y 8 that is 4*72=288.
                    cellsWidth += (dimension.y - columns.getMaxColumn() + 1) * 72.0F;
                }
                int width = ScreenUtils.getScreenWidth(context);
                int height = ScreenUtils.getScreenHeight(context);
                // The longer screen side is used, so the result does not depend on orientation.
                if (height > width) {
                    width = height;
                }

                float density = DeviceInfoUtils.getDensity();
                // When the table, shown at 0.3 zoom, is narrower than the screen, the div is
                // widened to fill it. Example: a 1920 pixel screen at density 3 gives
                // 1920/3/0.3=2133.33.
                if (cellsWidth * density * 0.3 < width) {
                    sb.append("style=\"width:");
                    sb.append((float) (width / density / 0.3));
                    sb.append("\"");
                }
                sb.append(tableBuilder.toString());
                sb.append("width=\"");

                sb.append(cellsWidth);
                sb.append("");
                sb.append(">");
                sb.append("\n");
                sb.append("<colgroup>");
                sb.append("\n");
                int i = 1;
                // A stored range writes one col with its width and span and skips past its max; a
                // column with no range gets the default 72.
                while (i <= columns.getMaxColumn()) {
                    ColumnWidths.ColumnInfo info = columns.getColumn(i);
                    sb.append("<col width=\"");
                    if (info != null) {
                        sb.append(info.width);
                        sb.append("px\" span=\"");
                        sb.append(info.getSpan());
                        sb.append("\">\n");
                        i = info.max + 1;
                    } else {
                        sb.append(72.0F);
                        sb.append("");
                        i += 1;
                    }
                }
                if (columns != null && dimension != null && columns.getMaxColumn() <= dimension.y) {
                    sb.append("<col width=\"");
                    sb.append(72.0F);
                    sb.append("px\" span=\"");
                    sb.append((dimension.y - columns.getMaxColumn() + 1));
                    sb.append("\">\n");
                }
                sb.append("</colgroup>");
                sb.append("\n");
            } else if (dimension != null) {
                // Without cols info every column gets the default 72 pixels, so 10 columns give a
                // 720 pixel table.
                int cellsWidth = dimension.y * 72;
                int width = ScreenUtils.getScreenWidth(context);
                int height = ScreenUtils.getScreenHeight(context);
                if (height > width) {
                    width = height;
                }
                float density = DeviceInfoUtils.getDensity();
                if (cellsWidth * density * 0.3 < width) {
                    sb.append("style=\"width:");
                    sb.append((float) (width / density / 0.3));
                    sb.append("\"");
                }
                sb.append(tableBuilder.toString());
                sb.append("width=\"");
                sb.append(cellsWidth);
                sb.append("");
                sb.append(">");
                sb.append("\n");
                sb.append("<colgroup>");
                sb.append("\n");
                sb.append("<col width=\"");
                sb.append(72.0F);
                sb.append("px\" span=\"");
                sb.append(dimension.y);
                sb.append("\">\n");
                sb.append("</colgroup>\n");
            }
            sb.append(rows.get(0).toHtml());
            // A one-row sheet has no later chunk, so the table and document are closed here.
            if (rows.size() == 1) {
                sb.append("</table>\n");
                // 图片数据
                if (drawing != null) {
                    sb.append(drawing.toHtml());
                }
                sb.append("</div>\n");
                sb.append("</body>\n</html>");
            }
        } else if (currentRow == rows.size() - 1) {
            // lastRendered is still 0 after the first chunk, so rendering resumes at row 1.
            for (int i = lastRendered + 1; i <= currentRow; ++i) {
                sb.append(rows.get(i).toHtml());
            }
            sb.append("</table>\n");
            // 图片数据
            if (drawing != null) {
                sb.append(drawing.toHtml());
            }
            sb.append("</div>\n");
            sb.append("</body>\n</html>");
        } else {
            for (int i = lastRendered + 1; i <= currentRow; ++i) {
                sb.append(rows.get(i).toHtml());
            }
        }
        lastRendered = currentRow;

        return sb.toString();
    }

    public void parseSheet(Element root) throws Exception {
        this.element = root;
        // 数据范围 "A1:c15"
        childNodes = this.element.getElementsByTagName("dimension");
        if (childNodes.getLength() > 0) {
            scratchElement = (Element) childNodes.item(0);
            try {
                String dimensionRef = scratchElement.getAttribute("ref");
                String[] ranges = dimensionRef.split(":");
                dimension = OfficeConstants.parseCellPosition(ranges[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // sheet 默认row height信息
        childNodes = this.element.getElementsByTagName("sheetFormatPr");
        if (childNodes.getLength() > 0) {
            scratchElement = (Element) childNodes.item(0);
            defaultRow = new SheetFormat();
            try {
                float rowHeight = Float.valueOf(scratchElement.getAttribute("defaultRowHeight"));
                defaultRow.defaultRowHeight = OfficeConstants.parseRowHeight(rowHeight);
            } catch (NumberFormatException e) {
                // An unparseable default height falls back to 0.
                defaultRow.defaultRowHeight = 0;
                e.printStackTrace();
            }
        }

        // sheet cols width 信息
        childNodes = this.element.getElementsByTagName("cols");
        if (childNodes.getLength() > 0) {
            // Only the first cols element is read.
            columns = new ColumnWidths();
            columns.parseCols((Element) childNodes.item(0));
        }
        // sheet合并单元格信息
        childNodes = this.element.getElementsByTagName("mergeCells");
        if (childNodes.getLength() > 0) {
            // Without a mergeCells element the empty MergeCells from the constructor is kept, so
            // rows always receive a grid.
            mergeCells = new MergeCells();
            mergeCells.parse((Element) childNodes.item(0));
        }
        // sheet超链接目标信息
        childNodes = this.element.getElementsByTagName("hyperlink");
        for (int i = 0; i < childNodes.getLength(); ++i) {
            scratchElement = (Element) childNodes.item(i);
            String ref = scratchElement.getAttribute("ref");
            String link = scratchElement.getAttribute("");
            link = LinkResolver.resolve(sheetIndex, link);
            // A hyperlink is kept only if both values are non-null, and a repeated ref keeps the
            // last link.
            if (ref != null && link != null) {
                hyperlinks.put(ref, link);
            }
        }
        childNodes = this.element.getElementsByTagName("row");
        for (int i = 0; i < childNodes.getLength(); ++i) {
            TableRow row = new TableRow((Element) childNodes.item(i));
            // maxColumn is the widest span across rows and becomes the limit the columns are
            // trimmed to.
            maxColumn = Math.max(maxColumn, row.getSpans());
            rows.add(row);
        }
        if (columns != null) {
            columns.trimTo(maxColumn);
        }
        // An empty sheet reports completion at once, and the loop below sends no row chunks.
        if (rows.size() == 0) {
            callback.onPartComplete(sheetIndex, 0);
        }
        // Sheet 1 flushes every 30 rows; other sheets use 9999, so they normally flush only at
        // their first and last rows. Example: sheet 1 with 100 rows sends chunks at rows 0, 30,
        // 60, 90 and 99.
        if (sheetIndex == 1) {
            flushInterval = 30;
        } else {
            flushInterval = 9999;
        }
        for (int i = 0; i < rows.size(); ++i) {
            TableRow row = rows.get(i);
            row.setDefaultHeight(defaultRow.defaultRowHeight);
            row.setMaxCell(dimension);
            // Row numbers given to TableRow are 1-based.
            row.setRowIndex(i + 1);
            row.setSheetGrid(mergeCells);
            row.setCellAttributes(hyperlinks);
            row.parse(null);
            // currentRow must be set before toHtml is called below, since it decides which rows
            // the chunk holds.
            currentRow = i;
            if (i == 0) {
                // row number == 1, 同时包含drawing标签
                if (rows.size() == 1) {
                    childNodes = this.element.getElementsByTagName("drawing");
                    if (childNodes.getLength() > 0) {
                        String rId = ((Element) childNodes.item(0)).getAttribute("");
                        if (rId != null) { // 存在绘制对象
                            String folderPath = LinkResolver.resolve(sheetIndex, rId);
                            // 此处是图像媒体内容解析
                            parseDrawing(folderPath);
                        }
                    }
                }
                callback.onSheetRowComplete(sheetIndex, toHtml(), i);
            } else if (i == rows.size() - 1) {
                // parse drawing
                childNodes = this.element.getElementsByTagName("drawing");
                if (childNodes.getLength() > 0) {
                    String rId = ((Element) childNodes.item(0)).getAttribute("");
                    // 存在绘制对象
                    if (rId != null) {
                        String folderPath = LinkResolver.resolve(sheetIndex, rId);
                        // 此处是图像媒体内容解析
                        parseDrawing(folderPath);
                    }
                }
                // The closing chunk is reported with -1 in place of sheetIndex.
                callback.onSheetRowComplete(-1, toHtml(), i);
            } else if (i > 0) {
                // Intermediate chunks go out only on multiples of flushInterval; rows in between
                // wait for the next chunk.
                if (i % flushInterval == 0) {
                    callback.onSheetRowComplete(sheetIndex, toHtml(), i);
                }
            }
            if (i == rows.size() - 1) {
                // Runs after the closing chunk has been sent, once per non-empty sheet.
                callback.onPartComplete(sheetIndex, 0);
            }
        }
    }

    /**
     * Clears and drops the parsed state: hyperlinks and rows stay as empty collections, while the
     * other references become null.
     */
    public void release() {
        sheetId = null;
        defaultRow = null;
        if (columns != null) {
            columns.clear();
            columns = null;
        }
        if (mergeCells != null) {
            mergeCells.release();
            mergeCells = null;
        }
        tableClass = null;
        dimension = null;
        if (drawing != null) {
            drawing.release();
            drawing = null;
        }
        hyperlinks.clear();
        for (int i = 0; i < rows.size(); ++i) {
            rows.get(i).clear();
        }
        rows.clear();
    }

    public void setTableClass(String tableClass) {
        this.tableClass = tableClass;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }


    public void setSheetFile(RFile file, String worksheetPath) {
        this.file2 = file;
    }
}
