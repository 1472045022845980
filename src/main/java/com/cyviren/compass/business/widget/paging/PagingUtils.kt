/*
 * Maps view positions in a sectioned list, where each section takes one header slot before its
 * items, to data positions. countItems gives the total view size. mapViewToDataPos walks the
 * sections once, in order. It subtracts the headers passed so far to turn the view bounds into a
 * data range. It also records which section owns each data offset in that range.
 */
package com.cyviren.compass.business.widget.paging

import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DevelopException
import kotlin.math.max
import kotlin.math.min

@Tag("PagingUtils")
class PagingUtils {
    /**
     * Adds one header slot per section to the summed item counts: counts 3 and 4 give 9, and an
     * empty list gives 0.
     */
    fun countItems(sections: List<PagingSection>): Int = sections.sumOf {
        it.getItemCount()
    } + sections.size

    /**
     * 把视图位置区间 [start]..[end] 映射为数据位置，每个 section 在视图中额外占一个 header 位置
     */
    fun <T : PagingSection> mapViewToDataPos(
        start: Int,
        end: Int,
        sections: List<T>
    ): ViewPosToDataPosResult<T> {
        // The view span bounds how many data offsets the gap filling below may write.
        val count = end - start
        val sectionsWithDataIndex = mutableMapOf<Int, T>()
        val dataIndexWithSection = mutableMapOf<Int, T>()
        var left = -1
        var right = -1
        for (i in sections.indices) {
            val section = sections[i]
            if (left == -1 && section.dataStart >= start) {
                // Subtracts the i headers that come before this section, so start 5 at section 2
                // gives left 3.
                left = start - i
            } else if (left == -1 && i == sections.lastIndex) {
                // start lies inside the last section's data, after all i + 1 headers
                left = start - i - 1
            }
            if (left != -1) {
                // 该 index 可能为占位 header
                if (i > 0) {
                    val section1 = sections[i - 1]
                    val index = min(section.dataStart - i - left, count)
                    // Filling starts at the current map size, so the keys stay contiguous from 0;
                    // each new key is assigned to the section before this one.
                    for (ii in dataIndexWithSection.size..<index) {
                        dataIndexWithSection[ii] = section1
                    }
                }
                if (right == -1 && section.dataStart >= start) {
                    sectionsWithDataIndex[section.dataStart - left - i] = section
                }
            }
            if (right == -1 && section.viewEnd >= end) {
                // Subtracts i headers plus this section's own header, so end 10 at section 1 gives
                // right 8.
                right = end - i - 1
            }
            if (left != -1 && right != -1) {
                // Assigns every offset still unfilled up to right - left to the current section,
                // then stops the walk.
                for (ii in dataIndexWithSection.size..right - left) {
                    dataIndexWithSection[ii] = section
                }
                break
            }
        }
        // If no section matched, for example with an empty list, the -1 markers are clamped to 0.
        left = max(left, 0)
        right = max(right, 0)
        // The exception is thrown only while logging is enabled; otherwise a result with right <
        // left is returned as it is.
        if (right < left && Logger.enable) {
            throw DevelopException("end pos error")
        }
        return ViewPosToDataPosResult(left, right, dataIndexWithSection, sectionsWithDataIndex)
    }

}
