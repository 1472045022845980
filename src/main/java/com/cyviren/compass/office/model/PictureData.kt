/*
 * Computes where a picture anchored in an HSSF sheet sits and returns it as a CSS position string.
 * It keeps the picture data, its client anchor and its sheet, and reads them all by reflection.
 * getCssPosition sums column widths and row heights up to the anchor's start and end cells and
 * adds the in-cell offsets dx and dy. Column widths are in 1/256 of a character and are scaled at
 * 7 per character. Row heights are in twips and are divided by 20.
 */
package com.cyviren.compass.office.model

import com.cyviren.compass.document.statistics.ReflectUtils
import kotlin.math.roundToInt

class PictureData(private var hssfPictureData: Any?, private var hssFClientAnchor: Any?, private var hssFSheet: Any?) {

    private val classMap: Map<String, String> by lazy {
        mapOf(
            "HSSFClientAnchor" to "org.apache.poi.hssf.usermodel.HSSFClientAnchor",
            "HSSFPictureData" to "org.apache.poi.hssf.usermodel.HSSFPictureData",
            "" to "org.apache.poi.hssf.usermodel.HSSFSheet",
        )
    }

    val sheet: Any?
        get() = hssFSheet

    /**
     * 把图片的坐标转换成 css 位置。
     */
    fun getCssPosition(): String {
        // 获取在excel 的位置
        //获取第一列
        val icol1:Short = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getCol1") as Short?) ?: 0
        // 在开始坐标点列之前的宽度
        var leftoffset = 0
        // 这里就把之前的每一列宽度相加
        for (r in 0..<icol1) {
            val i = (ReflectUtils.invokeMethod(this.hssFSheet,"getColumnWidth",r) as Int?) ?: 0
            leftoffset += i
        }
        //获取第一列偏移的比例
        val j = ReflectUtils.invokeMethod(this.hssFSheet,"getColumnWidth",icol1.toInt()) as Int?
        val k = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getDx1") as Int?) ?: 0
        // dx1 is a fraction of the start column out of 1024: a column width of 2048 with dx1 512
        // adds 1024.
        leftoffset += ((j?.toFloat() ?: 0f) * k.toFloat() / 1024f).toInt()
        // 目前得到的是一串长数字，比如1940,我们要转换成具体px
        // 转换比例是1单位字符宽度=7px，而1单位字符宽度=256（即/256*7）
        // 即达到转换的目的
        val leftoffsetStr = (leftoffset / 256 * 7 +
                // 剩下的除不尽px也要进行转化
                (leftoffset % 256 / 36.57143f).roundToInt())
        // 获取在excel 的位置
        // 这里和上面一样，不过这里是高度，上面是宽度
        val irow1:Int = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getRow1") as Int?) ?: 0
        // 在开始坐标点行之前的高度
        var topoffset = 0
        for (l in 0..<irow1) {
            val row = ReflectUtils.invokeMethod(this.hssFSheet,"getRow",l)
            // Rows that do not exist in the sheet count at the default row height.
            val rowHeight: Short = if (row == null) {
                (ReflectUtils.invokeMethod(this.hssFSheet,"getDefaultRowHeight") as Short?) ?: 0
            } else {
                (ReflectUtils.invokeMethod(row,"getHeight") as Short?) ?: 0
            }
            topoffset += rowHeight
        }
        // dy1 is taken out of 256 of the start row's height; if any step throws, the exception is
        // printed and only the summed row heights are kept.
        try {
            val y = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getDy1") as Int?) ?: 0
            // 比例
            val rowHeight = ReflectUtils.invokeMethod(ReflectUtils.invokeMethod(this.hssFSheet,"getRow",irow1),"getHeight") as Short?
            topoffset += ((rowHeight?.toFloat() ?: 0f) * y.toFloat() / 256).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 将偏移量转成pt
        val toffsetStr = (topoffset / 20f).toInt()
        // 获取在excel 的位置
        // 图片的右边距 = col2的宽度 + （dx2/1024*col2图片宽度）
        //刚才是获取col1,现在获取col2
        val icol2: Short = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getCol2") as Short?) ?: 0
        // 右边界
        var rightoffset = 0
        // 这里就把之前的每一列宽度相加
        for (r in 0..<icol2) {
            val i = (ReflectUtils.invokeMethod(this.hssFSheet,"getColumnWidth",r) as Int?) ?: 0
            rightoffset += i
        }
        //获取col2了
        val col2Width = ReflectUtils.invokeMethod(this.hssFSheet,"getColumnWidth",icol2.toInt()) as Int?
        val dx2 = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getDx2") as Int?) ?: 0
        rightoffset += ((col2Width?.toFloat() ?: 0f) * dx2.toFloat() / 1024).toInt()

        val rightoffsetStr = (rightoffset / 256 * 7 +
                // 剩下的除不尽px也要进行转化
                (rightoffset % 256 / 36.57143f).roundToInt())
        // 获取在excel 的位置
        // 与上面相同
        val irow2 = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getRow2") as Int?) ?: 0
        // 在结束坐标点行之前的高度
        var boffset = 0
        for (l in 0..<irow2) {
            val row = ReflectUtils.invokeMethod(this.hssFSheet,"getRow",l)
            val rowHeight: Short = if (row == null) {
                (ReflectUtils.invokeMethod(this.hssFSheet,"getDefaultRowHeight") as Short?) ?: 0
            } else {
                (ReflectUtils.invokeMethod(row,"getHeight") as Short?) ?: 0
            }
            boffset += rowHeight
        }
        try {
            val y = (ReflectUtils.invokeMethod(this.hssFClientAnchor,"getDy2") as Int?) ?: 0
            // The end offset scales dy2 by the sheet's default row height, not by the height of
            // row irow2.
            val rowHeight = ReflectUtils.invokeMethod(this.hssFSheet,"getDefaultRowHeight") as Short?
            boffset += ((rowHeight?.toFloat() ?: 0f) * y / 256f).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val boffsetStr = (boffset / 20f).toInt()
        // width is right minus left and height is bottom minus top, so left 53 and right 120 give
        // width 67.
        return (("left:" + leftoffsetStr + "pt" + ";" + "top:" + toffsetStr + "pt" + ";"
                + "width:" + (rightoffsetStr - leftoffsetStr) + "pt" + ";"
                + "height:" + (boffsetStr - toffsetStr) + ""))
    }
}
