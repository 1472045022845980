/*
 * Supplies a shuffled play order: data maps each step position to a track index. The order is
 * rebuilt whenever setRange is called or playback wraps around. setRange must run before next,
 * previous or removeValue, because data is lateinit.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

internal class ShuffleAudioHelper : AbstractPlayOrder() {
    private lateinit var data: IntArray

    /**
     * For example, endIndex 2500 gives a rangeCount of 3 and the blocks [1,1001), [1001,2001) and
     * [2001,2500). Tracks are only shuffled within their own block.
     */
    private fun reshuffle() {
        data = IntArray(endIndex)
        for (i in data.indices) {
            data[i] = i
        }
        val rangeCount: Int
        rangeCount = if (endIndex > 1000) {
            val ri = endIndex / 1000
            if (endIndex % 1000 > 0) ri + 1 else ri
        } else {
            1
        }
        // shuffle in blocks of 1000 entries, index 0 stays in place
        for (i in 0 until rangeCount) {
            val endRange = (i + 1) * 1000 + 1
            val startRange = i * 1000 + 1
            shuffleRange(data, startRange, if (endRange < endIndex) endRange else endIndex)
        }
    }

    /**
     * Swaps each slot with a random slot in [startIndex, endIndex), using addition and subtraction
     * instead of a temporary variable.
     */
    private fun shuffleRange(arr: IntArray?, startIndex: Int, endIndex: Int) {
        if (arr == null) {
            return
        }
        for (i in startIndex until endIndex - 1) {
            val position = ((endIndex - startIndex) * Math.random()).toInt() + startIndex
            if (i != position) {
                arr[i] += arr[position]
                arr[position] = arr[i] - arr[position]
                arr[i] -= arr[position]
            }
        }
    }

    /**
     * Moves currentIndex to the step whose value equals value. If no step matches, currentIndex is
     * left unchanged.
     */
    override fun removeValue(value: Int) {
        notifyChanged()
        for (i in data.indices) {
            if (data[i] == value) {
                currentIndex = i
                break
            }
        }
    }

    override fun setRange(startIndex: Int, endIndex: Int) {
        super.setRange(startIndex, endIndex)
        reshuffle()
    }

    /**
     * Going past the last step wraps back to startIndex and reshuffles, so each lap plays in a new
     * order.
     */
    override fun next(): Int {
        notifyChanged()
        if (currentIndex + 1 >= endIndex) {
            currentIndex = startIndex
            reshuffle()
            return data[currentIndex]
        }
        currentIndex = currentIndex + 1
        return data[currentIndex]
    }

    /**
     * Going back below startIndex wraps to the last step and reshuffles.
     */
    override fun previous(): Int {
        notifyChanged()
        if (currentIndex - 1 < 0) {
            return currentIndex
        }
        if (currentIndex - 1 < startIndex) {
            currentIndex = endIndex - 1
            reshuffle()
            return data[currentIndex]
        }

        currentIndex -= 1
        return data[currentIndex]
    }
}
