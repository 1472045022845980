/*
 * Makes a blocking deque act as a stack. add, offer and put insert at the head, and peek, poll,
 * remove and take read from the head, so the newest element always comes out first. take blocks
 * until an element is available.
 */
package com.cyviren.compass.business.widget.paging

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

class PagingTaskStack<T> : LinkedBlockingDeque<T>() {

    /**
     * addFirst throws rather than returning false when the deque is full, so this always returns
     * true when it returns at all.
     */
    override fun add(element: T): Boolean {
        super.addFirst(element)
        return true
    }

    override val size: Int
        get() = super.size

    override fun offer(element: T): Boolean {
        return super.offerFirst(element)
    }

    override fun offer(element: T, timeout: Long, unit: TimeUnit): Boolean {
        return super.offerFirst(element, timeout, unit)
    }

    override fun peek(): T? {
        return super.peekFirst()
    }

    override fun poll(): T? {
        return super.pollFirst()
    }

    override fun put(element: T) {
        super.putFirst(element)
    }

    override fun remove(): T? {
        return super.removeFirst()
    }

    override fun take(): T? {
        return super.takeFirst()
    }

}
