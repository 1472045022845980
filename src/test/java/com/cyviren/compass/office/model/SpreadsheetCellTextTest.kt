package com.cyviren.compass.office.model

import org.junit.Assert.assertEquals
import org.junit.Test

/** What the spreadsheet preview writes into a cell: a shared text read whole, a number with all its digits. */
class SpreadsheetCellTextTest {

    @Test
    fun aTextOfSeveralRunsReadsWholeAndANumberKeepsItsDigits() {
        // the second cell's text has a word in bold, so it is kept as two runs, as spreadsheet apps write it
        SharedStrings.load("<sst><si><t>Total</t></si><si><r><t>Hel</t></r><r><rPr><b/></rPr><t>lo</t></r></si></sst>".byteInputStream())
        assertEquals("Total", SharedStrings.getString("0"))
        assertEquals("Hello", SharedStrings.getString("1"))

        // a general-format number of nine digits
        assertEquals("123456789.00", CellNumberFormat.formatValue("123456789", 0))
    }
}
