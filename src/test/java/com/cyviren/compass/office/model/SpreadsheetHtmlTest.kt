package com.cyviren.compass.office.model

import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.w3c.dom.Element

/** What the spreadsheet preview writes for a merged cell and for a chart. */
@RunWith(RobolectricTestRunner::class)
class SpreadsheetHtmlTest {

    private fun xml(text: String): Element =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(text.byteInputStream()).documentElement

    @Test
    fun aTitleMergedAcrossThreeColumnsSpansThreeColumnsOfOneRow() {
        val merges = MergeCells()
        merges.parse(xml("<mergeCells count=\"1\"><mergeCell ref=\"A1:C1\"/></mergeCells>"))
        val cell = SheetCell()
        cell.setMerges(merges)
        cell.parse(xml("<c r=\"A1\" t=\"str\"><v>Title</v></c>"))
        val html = cell.toHtml()
        assertTrue(html, html.contains("rowspan=\"1\" colspan=\"3\""))
    }

    @Test
    fun aPieChartIsDrawnAsAPie() {
        val chart = ChartModel()
        chart.setBaseDir("chart1")
        chart.parseChart(xml(
            "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\"><c:chart><c:plotArea><c:pieChart>" +
                "<c:ser><c:tx><c:strRef><c:strCache><c:pt idx=\"0\"><c:v>Sales</c:v></c:pt></c:strCache></c:strRef></c:tx>" +
                "<c:val><c:numRef><c:numCache><c:pt idx=\"0\"><c:v>5</c:v></c:pt></c:numCache></c:numRef></c:val></c:ser>" +
                "</c:pieChart></c:plotArea></c:chart></c:chartSpace>"))
        val html = chart.toHtml()
        assertTrue(html, html.contains("type:'pie'") && html.contains("['Sales',5.0]"))
    }
}
