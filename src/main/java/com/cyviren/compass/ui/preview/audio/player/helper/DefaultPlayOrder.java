/*
 * Behaves exactly like LoopPlayOrder and is final, so it cannot be extended further.
 */
package com.cyviren.compass.ui.preview.audio.player.helper;

public final class DefaultPlayOrder extends LoopPlayOrder {
}
