/*
 * Converts a spreadsheet workbook into one standalone HTML page per sheet, reaching every
 * spreadsheet object only by reflection through classes loaded by PoiJarLoader's DexClassLoader.
 * convert walks the sheets and calls writeSheet for each one. writeSheet sizes the table and
 * builds the rows through appendRow and appendCell, which style each cell through buildStyle,
 * appendBorderStyle and appendFont. It then puts a colgroup in front of the rows, adds picture
 * overlays and writes the page to disk. Two fields carry state between calls: convert must set
 * sheetCount before any page is written, and setPictures must be called before convert for images
 * to appear.
 */
package com.cyviren.compass.office.model

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.RFile
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.document.statistics.ReflectUtils
import com.cyviren.compass.office.callback.IConvertCallback
import com.cyviren.compass.office.constant.OfficeConstants
import com.cyviren.compass.poiconvert.PoiJarLoader
import com.torsavio.united.core.os.ScreenUtils
import dalvik.system.DexClassLoader
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * Holds the source file, whose URI string names the output files, and the callback that is told on
 * the main thread as each sheet page is finished.
 */
class ExcelToHtmlConverter(
    private val mLocalFile: RFile,
    private val mCallback: IConvertCallback
) {
    /**
     * Number of sheets in the workbook, set by convert and passed to onPartComplete so the
     * callback can relate each finished page to the total.
     */
    private var sheetCount: Int = 0
    /**
     * Pictures to overlay on the sheets; writeSheet uses only those whose sheet name equals the
     * current sheet's name.
     */
    private var pictures: List<PictureData>? = null

    /**
     * Maps short class names such as "Cell" or "AbstractExcelUtils" to the names used for
     * reflective lookups; the map is created on first use.
     */
    private val classMap: Lazy<Map<String, String>> = lazy { HashMap() }

    companion object {
        /**
         * Opening of every page, up to and including the body tag; writeSheet appends the table
         * and closes body and html itself. The viewport's initial-scale of 0.3 matches the ratio
         * writeSheet uses to size the page.
         */
        private val DOCUMENT_BEGIN by lazy {
            """
                <!DOCTYPE html>
                <html>
                <head>
                    <meta http-equiv="Content-Type" content="text/html; charset=UTF-8" />
                    <meta name="viewport" content="width=device-width, initial-scale=0.3, user-scalable=yes"/>
                    <title>excel</title>
                </head>
                <body>
            """.trimIndent()
        }

        private fun getDocumentHead(): String {
            return DOCUMENT_BEGIN
        }

        /**
         * Reads the raw width of column i from the sheet and converts it to pixels with the static
         * getColumnWidthInPx. The result is 0 when the call yields null.
         */
        private fun columnWidth(sheet: Any?, i: Int): Int {
            val width = ReflectUtils.invokeMethod(sheet, "getColumnWidth", i) as Int?
            val dexClassLoader = PoiJarLoader.dexClassLoader
            // AbstractExcelUtils.getColumnWidthInPx(width)
            return ReflectUtils.invokeStaticMethod(
                ReflectUtils.loadClassSafely("org.apache.poi.hssf.converter.AbstractExcelUtils", dexClassLoader),
                "getColumnWidthInPx",
                width
            ) as Int? ?: 0
        }
    }

    /**
     * Builds the inline CSS for one cell from its style object. The order is alignment, fill
     * colour, the four borders and then font properties. pre-wrap keeps line breaks and repeated
     * spaces from the cell text.
     */
    private fun buildStyle(workbook: Any?, cellStyle: Any?): String {
        val style = StringBuilder()
        style.append("white-space:pre-wrap;")

        val alignment = ReflectUtils.invokeMethod(cellStyle, "getAlignment") as Short?
        ReflectUtils.invokeStaticMethodByName(lookupClassName("ExcelToHtmlUtils"), getClassLoader(), "appendAlign", style, alignment)

        // A fill pattern of 0 adds no background. A null pattern also passes this check, because
        // null is not equal to 0, and it then takes the background-colour branch below.
        val fillPattern = ReflectUtils.invokeMethod(cellStyle, "getFillPattern") as Short?
        if (fillPattern?.toInt() != 0) {
            // a solid fill (1) is drawn with the foreground colour, any other pattern with the background colour
            if (fillPattern?.toInt() == 1) {
                val fillForegroundColorColor = ReflectUtils.invokeMethod(cellStyle, "getFillForegroundColorColor")
                fillForegroundColorColor?.let {
                    val color = ReflectUtils.invokeStaticMethodByName(lookupClassName("AbstractExcelUtils"), getClassLoader(), "getColor", it) as String?
                    style.append("background-color:${color ?: ""};")
                }
            } else {
                val backgroundColor = ReflectUtils.invokeMethod(cellStyle, "getFillBackgroundColorColor")
                backgroundColor?.let {
                    val color = ReflectUtils.invokeStaticMethodByName(lookupClassName("AbstractExcelUtils"), getClassLoader(), "getColor", it) as String?
                    style.append("background-color:${color ?: ""};")
                }
            }
        }

        // Missing border values fall back to 0, and appendBorderStyle skips a side whose type is
        // 0.
        val borderTop: Short = ReflectUtils.invokeMethod(cellStyle, "getBorderTop") as Short? ?: 0
        val borderRight: Short = ReflectUtils.invokeMethod(cellStyle, "getBorderRight") as Short? ?: 0
        val borderBottom: Short = ReflectUtils.invokeMethod(cellStyle, "getBorderBottom") as Short? ?: 0
        val borderLeft: Short = ReflectUtils.invokeMethod(cellStyle, "getBorderLeft") as Short? ?: 0

        val topBorderColor: Short = ReflectUtils.invokeMethod(cellStyle, "getTopBorderColor") as Short? ?: 0
        val rightBorderColor: Short = ReflectUtils.invokeMethod(cellStyle, "getRightBorderColor") as Short? ?: 0
        val bottomBorderColor: Short = ReflectUtils.invokeMethod(cellStyle, "getBottomBorderColor") as Short? ?: 0
        val leftBorderColor: Short = ReflectUtils.invokeMethod(cellStyle, "getLeftBorderColor") as Short? ?: 0

        appendBorderStyle(workbook, style, "top", borderTop, topBorderColor)
        appendBorderStyle(workbook, style, "right", borderRight, rightBorderColor)
        appendBorderStyle(workbook, style, "bottom", borderBottom, bottomBorderColor)
        appendBorderStyle(workbook, style, "left", borderLeft, leftBorderColor)

        // getFont takes the workbook as its parameter, so the method is looked up by that
        // parameter type, loaded through the same dex loader as the workbook class itself.
        val getFontMethod = ReflectUtils.findMethod(cellStyle, "getFont", getClassLoader()?.loadClass(lookupClassName("Workbook")))
        val font = getFontMethod?.invoke(cellStyle, workbook)
        appendFont(workbook, style, font)

        return style.toString()
    }

    /**
     * Appends a declaration such as "border-top:<width> <style> <color>;" for one side. The width
     * and style come from the border type and the colour from the workbook's custom palette index.
     * When the palette has no colour for that index, the colour part is left out and only width
     * and style are written.
     */
    private fun appendBorderStyle(workbook: Any?, sb: StringBuilder, type: String, borderType: Short, borderColor: Short) {
        if (borderType.toInt() != 0) {
            val borderSize = StringBuilder()
            borderSize.append(ReflectUtils.invokeStaticMethodByName(lookupClassName("AbstractExcelUtils"), getClassLoader(), "getBorderWidth", borderType) as String? ?: "")
                .append(' ')
            borderSize.append(ReflectUtils.invokeStaticMethodByName(lookupClassName("AbstractExcelUtils"), getClassLoader(), "getBorderStyle", borderType) as String? ?: "")

            val palette = ReflectUtils.invokeMethod(workbook, "getCustomPalette")
            val color = ReflectUtils.invokeMethod(palette, "getColor", borderColor)
            color?.let {
                borderSize.append(' ')
                borderSize.append(ReflectUtils.invokeStaticMethodByName(lookupClassName("AbstractExcelUtils"), getClassLoader(), "getColor", it) as String? ?: "")
            }
            sb.append("border-$type:${borderSize.toString()};")
        }
    }

    /**
     * Resolves a short name through classMap; a name not in the map resolves to an empty string.
     */
    private fun lookupClassName(className: String): String {
        return getClassMap()[className] ?: ""
    }

    private fun getClassMap(): Map<String, String> {
        return classMap.value
    }

    private fun getClassLoader(): DexClassLoader? {
        return PoiJarLoader.dexClassLoader
    }

    /**
     * Writes one td element and returns true when the cell counts as blank. A cell is blank when
     * it is null, when its type matches none of the branches, or when its trimmed text is empty.
     * appendRow relies on this result to find the last column that has content.
     */
    private fun appendCell(cell: Any?, buf: StringBuilder, range: Any?): Boolean {
        buf.append("<td ")
        if (cell == null) {
            buf.append("></td>\n")
            return true
        }
        val style = ReflectUtils.invokeMethod(cell, "getCellStyle")
        buf.append("style=\"")
        buf.append(buildStyle(ReflectUtils.invokeMethod(ReflectUtils.invokeMethod(ReflectUtils.invokeMethod(cell, "getRow"), "getSheet"), "getWorkbook"), style))
        buf.append("\" ")
        // range is the merged region the cell anchors. A region spanning columns 2 to 4 gives
        // colspan="3", and a single-row region adds no rowspan.
        range?.let {
            val firstColumn = ReflectUtils.invokeMethod(range, "getFirstColumn") as Int? ?: 0
            val lastColumn = ReflectUtils.invokeMethod(range, "getLastColumn") as Int? ?: 0
            if (firstColumn != lastColumn) {
                buf.append("colspan=\"${lastColumn - firstColumn + 1}\" ")
            }
            val firstRow = ReflectUtils.invokeMethod(range, "getFirstRow") as Int? ?: 0
            val lastRow = ReflectUtils.invokeMethod(range, "getLastRow") as Int? ?: 0
            if (firstRow != lastRow) {
                buf.append("rowspan=\"${lastRow - firstRow + 1}\" ")
            }
        }
        buf.append(">")
        val cellType = ReflectUtils.invokeMethod(cell, "getCellType") as Int? ?: 0
        // The type constants are read from the loaded Cell class rather than compiled in. Because
        // of that, the when below compares them in order, and the first constant equal to the cell
        // type wins.
        val cellTypeNumeric = ReflectUtils.getStaticFieldValue(lookupClassName("Cell"), getClassLoader(), "CELL_TYPE_NUMERIC") as Int? ?: 0
        val cellTypeString = ReflectUtils.getStaticFieldValue(lookupClassName("Cell"), getClassLoader(), "CELL_TYPE_STRING") as Int? ?: 0
        val cellTypeFormula = ReflectUtils.getStaticFieldValue(lookupClassName("Cell"), getClassLoader(), "CELL_TYPE_FORMULA") as Int? ?: 0
        val cellTypeBlank = ReflectUtils.getStaticFieldValue(lookupClassName("Cell"), getClassLoader(), "CELL_TYPE_BLANK") as Int? ?: 0
        val cellTypeBoolean = ReflectUtils.getStaticFieldValue(lookupClassName("Cell"), getClassLoader(), "CELL_TYPE_BOOLEAN") as Int? ?: 0
        val cellTypeError = ReflectUtils.getStaticFieldValue(lookupClassName("Cell"), getClassLoader(), "CELL_TYPE_ERROR") as Int? ?: 0
        val text: String
        val cachedFormulaResultType: Int
        when (cellType) {
            cellTypeNumeric -> {
                val formatter = ReflectUtils.findConstructor(getClassLoader(), lookupClassName("HSSFDataFormatter"))?.newInstance()
                text = ReflectUtils.invokeMethod(formatter, "formatCellValue", cell) as String? ?: ""
            }
            cellTypeString -> {
                val richStringCellValue = ReflectUtils.invokeMethod(cell, "getRichStringCellValue")
                val string = ReflectUtils.invokeMethod(richStringCellValue, "getString") as String?
                text = string ?: ""
            }
            // Formula cells are shown by their cached result type and value, so the formula is not
            // evaluated here.
            cellTypeFormula -> {
                cachedFormulaResultType = ReflectUtils.invokeMethod(cell, "getCachedFormulaResultType") as Int? ?: 0
                when (cachedFormulaResultType) {
                    cellTypeNumeric -> {
                        val instance = ReflectUtils.findConstructor(getClassLoader(), lookupClassName("HSSFDataFormatter"))?.newInstance()
                        val value = ReflectUtils.invokeMethod(cell, "getNumericCellValue") as Double? ?: 0.0
                        val numberFormat: Short = ReflectUtils.invokeMethod(style, "getDataFormat") as Short? ?: 0
                        val formatString = ReflectUtils.invokeMethod(style, "getDataFormatString") as String? ?: ""
                        // The cached number is formatted with the cell style's format index and
                        // format string, so a formula result displays in the same number format as
                        // a plain numeric cell.
                        text = ReflectUtils.invokeMethod(instance, "formatRawCellContents", value, numberFormat.toInt(), formatString) as String? ?: ""
                    }
                    cellTypeString -> {
                        val str = ReflectUtils.invokeMethod(cell, "getStringCellValue") as String?
                        text = str ?: ""
                    }
                    cellTypeBoolean -> {
                        val value = ReflectUtils.invokeMethod(cell, "getBooleanCellValue") as Boolean? ?: false
                        text = value.toString()
                    }
                    cellTypeError -> {
                        val errorCode: Byte = ReflectUtils.invokeMethod(cell, "getErrorCellValue") as Byte? ?: 0
                        text = ReflectUtils.invokeStaticMethodByName(lookupClassName("ErrorEval"), getClassLoader(), "getText", errorCode.toInt()) as String? ?: ""
                    }
                    else -> text = ""
                }
            }
            cellTypeBlank -> text = ""
            cellTypeBoolean -> {
                val value = ReflectUtils.invokeMethod(cell, "getBooleanCellValue") as Boolean? ?: false
                text = value.toString()
            }
            cellTypeError -> {
                val errorCode: Byte = ReflectUtils.invokeMethod(cell, "getErrorCellValue") as Byte? ?: 0
                text = ReflectUtils.invokeStaticMethodByName(lookupClassName("ErrorEval"), getClassLoader(), "getText", errorCode.toInt()) as String? ?: ""
            }
            else -> return true
        }
        // Trimming removes every character at or below a space from both ends, so spaces and
        // control characters are trimmed. The text is HTML-escaped before it goes into the page.
        val trimmedText = text.trim { it <= ' ' }
        buf.append(TextUtils.htmlEncode(trimmedText))
        buf.append("</td>\n")
        return TextUtils.isEmpty(trimmedText)
    }

    /**
     * Writes a colgroup whose width attribute is the sum of the pixel widths of the first
     * maxColumns columns, followed by one col element per column. For example, widths 64 and 80
     * give width="144".
     */
    private fun appendColGroup(sheet: Any?, maxColumns: Int, sb: StringBuilder) {
        sb.append("<colgroup ")
        val temp = StringBuilder()
        var tableWidth = 0
        for (i in 0 until maxColumns) {
            tableWidth += columnWidth(sheet, i)
            temp.append(
                """
                <col width="${columnWidth(sheet, i)}">

                """.trimIndent()
            )
        }
        sb.append("""width="$tableWidth">""").append("\n")
        sb.append(temp)
        sb.append("</colgroup>\n")
    }

    /**
     * Writes one table row and returns the number of columns it needs: the index of its last
     * non-blank written cell plus one. Non-blank cells at columns 0 and 3 give 4, and a row with
     * no text gives 1.
     */
    private fun appendRow(mergedRanges: Any?, row: Any?, sb: StringBuilder): Int {
        val height: Short = ReflectUtils.invokeMethod(row, "getHeight") as Short? ?: 0
        // Row height is divided by 20 to give points, so a height of 300 becomes 15.0pt.
        sb.append("<tr style=\"height:${height / 20.0f}pt;\">\n")
        val lastCellNum: Short = ReflectUtils.invokeMethod(row, "getLastCellNum") as Short? ?: 0
        var maxColumn = 0
        for (j in 0 until lastCellNum) {
            // Only a column reported as not hidden is written. A null answer is treated like a
            // hidden column.
            val isColumnHidden = ReflectUtils.invokeMethod(ReflectUtils.invokeMethod(row, "getSheet"), "isColumnHidden", j) as Boolean?
            if (isColumnHidden == false) {
                val rowNum = ReflectUtils.invokeMethod(row, "getRowNum") as Int?
                val range = ReflectUtils.invokeStaticMethodByName(
                    lookupClassName("AbstractExcelUtils"),
                    getClassLoader(),
                    "getMergedRange",
                    mergedRanges,
                    rowNum,
                    j
                )
                val firstColumn = ReflectUtils.invokeMethod(range, "getFirstColumn") as Int?
                val firstRow = ReflectUtils.invokeMethod(range, "getFirstRow") as Int?
                if (range == null || (firstColumn == j && firstRow == rowNum)) {
                    val cell = ReflectUtils.invokeMethod(row, "getCell", j)
                    val isBlankCell = appendCell(cell, sb, range)
                    if (!isBlankCell) {
                        maxColumn = j
                    }
                }
            }
        }
        sb.append("</tr>\n")
        return maxColumn + 1
    }

    /**
     * Builds the full page for one sheet and appends it to the file for page index number. It
     * returns true only when the write and flush succeed. The onPartComplete callback is posted
     * only in that case.
     */
    private fun writeSheet(sheet: Any?, number: Int): Boolean {
        val totalWidth = findTotalTableWidth(sheet)
        var screenWidth = ScreenUtils.getScreenWidth(BaseApplication.getInstance())
        val screenHeight = ScreenUtils.getScreenHeight(BaseApplication.getInstance())
        // The larger screen dimension is used, so the page is sized for the wider orientation
        // whichever way the device is held.
        if (screenHeight > screenWidth) {
            screenWidth = screenHeight
        }
        val density = DeviceInfoUtils.getDensity()
        val ratio = 0.3
        // keep the page at least as wide as the screen at the initial scale
        val currentScaleWidth = totalWidth * density * ratio
        // At initial-scale 0.3 the table takes totalWidth * density * 0.3 physical pixels. For
        // example, totalWidth 1000 and density 3 give 900. If this is below a screen width of
        // 2400, the div is widened to 2400 / 3 / 0.3, about 2666 CSS pixels, so the page still
        // fills the screen. Otherwise the table width is used unchanged.
        val maxWidth = if (currentScaleWidth < screenWidth) {
            (screenWidth / density / ratio).toInt()
        } else {
            totalWidth
        }
        val htmlValue = StringBuilder()
        htmlValue.append(getDocumentHead())
        val sheetName = ReflectUtils.invokeMethod(sheet, "getSheetName") as String?
        val encodedSheetName = sheetName?.let { TextUtils.htmlEncode(it) }
        htmlValue.append("<div id=\"${encodedSheetName}\" style=\"display:block; position:relative; width:${maxWidth}px\">\n")
        htmlValue.append("<table border=\"1\" style=\"border-collapse:collapse;border-spacing:0;\" width=\"$totalWidth\">\n")
        val rowsHtml = StringBuilder("<tbody>\n")
        val clazz = ReflectUtils.loadClassSafely(lookupClassName("ExcelToHtmlUtils"), getClassLoader())
        // Built once per sheet so that appendRow can look up the merged region of every cell.
        val mergedRangesMap = ReflectUtils.invokeStaticMethod(clazz, "buildMergedRangesMap", sheet)
        var maxClumns = 1
        val firstRow = ReflectUtils.invokeMethod(sheet, "getFirstRowNum") as Int? ?: 0
        val lastRowNum = ReflectUtils.invokeMethod(sheet, "getLastRowNum") as Int? ?: 0
        for (j in firstRow..lastRowNum) {
            val row = ReflectUtils.invokeMethod(sheet, "getRow", j)
            // A row whose zero-height answer is null is treated as hidden, and so is a missing
            // row.
            val zeroHeight = ReflectUtils.invokeMethod(row, "getZeroHeight") as Boolean? ?: true
            if (row == null || zeroHeight) {
                continue
            } else {
                maxClumns = Math.max(appendRow(mergedRangesMap, row, rowsHtml), maxClumns)
            }
        }
        rowsHtml.append("</tbody>\n")
        // The colgroup is written before the tbody, but only after every row has been walked,
        // because its column count is known only then.
        appendColGroup(sheet, maxClumns, htmlValue)
        htmlValue.append(rowsHtml)
        try {
            // Pictures are positioned absolutely inside the relatively positioned div by their CSS
            // position. Any exception here is swallowed, so a bad picture does not stop the page
            // from being written.
            this.pictures?.forEach {
                if (ReflectUtils.invokeMethod(it.sheet, "getSheetName") as String? == ReflectUtils.invokeMethod(sheet, "getSheetName") as String?) {
                    htmlValue.append("<img src=\"123\" ")
                    htmlValue.append("""
                        style="position:absolute;${it.getCssPosition()}">

                    """.trimIndent())
                }
            }
        } catch (e: Exception) {
            e.message
        }
        htmlValue.append("</table>\n").append("</div>\n").append("</body>\n</html>")
        var writer: OutputStreamWriter? = null
        var success = false
        try {
            // The file is opened in append mode, so content already at that path is kept and this
            // page is written after it.
            val file = OfficeConstants.getConvertedFilePath(mLocalFile.getUriString(), number, "xls")
            val outputStream = FileOutputStream(file, true)
            writer = OutputStreamWriter(outputStream)
            writer.write(htmlValue.toString())
            writer.flush()
            success = true
            // The callback runs on the main thread after the write has succeeded. It uses
            // sheetCount as set by convert.
            Handler(Looper.getMainLooper()).post {
                this.mCallback.onPartComplete(number, sheetCount)
            }
        } catch (e: FileNotFoundException) {
            e.message
        } catch (e: IOException) {
            e.message
        } finally {
            // Closing the writer also closes the underlying FileOutputStream. A failure on close
            // is ignored and does not change the returned result.
            writer?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    e.message
                }
            }
        }
        return success
    }

    /**
     * Adds bold when the bold weight is 700, then the palette colour for the font's colour index.
     * It also adds the point size when it is non-zero and italic when it is set.
     */
    fun appendFont(workbook: Any?, style: StringBuilder, font: Any?) {
        val boldWeight = ReflectUtils.invokeMethod(font, "getBoldweight") as Short?
        if (boldWeight != null && boldWeight.toInt() == 700) {
            style.append("font-weight:bold;")
        }
        val palette = ReflectUtils.invokeMethod(workbook, "getCustomPalette")
        val fontColorValue = ReflectUtils.invokeMethod(font, "getColor")
        val color = ReflectUtils.invokeMethod(palette, "getColor", fontColorValue)
        color?.let {
            val utilsClass = getClassLoader()?.loadClass(lookupClassName("AbstractExcelUtils"))
            // getColor is resolved by its colour-class parameter type through the dex loader, then
            // called statically with a null receiver.
            val getColorMethod = utilsClass?.getMethod("getColor", getClassLoader()?.loadClass(("org.apache.poi.hssf.util.HSSFColor")))
            val colorValue = getColorMethod?.invoke(null, it)
            style.append("color: $colorValue; ")
        }
        val fontSize = ReflectUtils.invokeMethod(font, "getFontHeightInPoints") as Short?
        if (fontSize != null && fontSize.toInt() != 0) {
            style.append("font-size:${fontSize}pt;")
        }
        val italic = ReflectUtils.invokeMethod(font, "getItalic") as Boolean?
        italic?.let {
            if (it) {
                style.append("font-style:italic;")
            }
        }
    }

    /**
     * Returns the table width in pixels as the sum of the column widths over the widest row. It
     * scans from row 0 to the last row and skips missing rows. A row's count is the index of its
     * last non-null cell plus one, so a row with one cell at column 5 counts as 6 columns. Unlike
     * appendRow, this counts cells whether or not they hold text.
     */
    fun findTotalTableWidth(sheet: Any?): Int {
        var tableWidth = 0
        val lastRowNum = ReflectUtils.invokeMethod(sheet, "getLastRowNum") as Int? ?: 0
        var maxClumns = 0
        for (i in 0..lastRowNum) {
            val row = ReflectUtils.invokeMethod(sheet, "getRow", i) ?: continue
            val rowColNum: Short = ReflectUtils.invokeMethod(row, "getLastCellNum") as Short? ?: 0
            var currentRowColCount = 0
            for (j in 0 until rowColNum) {
                val checkForBlankCell = ReflectUtils.invokeMethod(row, "getCell", j)
                if (checkForBlankCell != null) {
                    currentRowColCount = j
                }
            }
            // A row with no cells still counts as one column.
            currentRowColCount++
            if (currentRowColCount > maxClumns) {
                maxClumns = currentRowColCount
            }
        }
        for (i in 0 until maxClumns) {
            tableWidth += columnWidth(sheet, i)
        }
        return tableWidth
    }

    /**
     * Records the sheet count, then writes sheets in index order. It returns false at the first
     * sheet that fails to write, after earlier sheets have already been written and reported. A
     * workbook with zero sheets returns true.
     */
    fun convert(workbook: Any?): Boolean {
        val numberOfSheets = ReflectUtils.invokeMethod(workbook, "getNumberOfSheets") as Int? ?: 0
        this.sheetCount = numberOfSheets
        for (i in 0 until numberOfSheets) {
            val sheet = ReflectUtils.invokeMethod(workbook, "getSheetAt", i)
            if (!writeSheet(sheet, i)) {
                return false
            }
        }
        return true
    }

    /**
     * Must be called before convert, because writeSheet reads this list while building each page.
     */
    fun setPictures(pictures: List<PictureData>?) {
        this.pictures = pictures
    }
}
