/*
 * Carries one guide step's highlight shape, texts, position, arrow and first-step flags and button
 * label, flattened for Parcel transport. writeToParcel and createFromParcel must keep the same
 * field order, since a Parcel is read back purely by sequence.
 */
package com.cyviren.compass.business.widget.mask

import android.os.Parcel
import android.os.Parcelable

/**
 * 引导信息
 * [shape] 高亮形状 如果要跟anchor的轮廓一样，传值BaseMaskView.SHAPE_ELLIPSE
 * BaseMaskView.SHAPE_CIRCLE 圆形
 * BaseMaskView.SHAPE_ELLIPSE 椭圆形
 * BaseMaskView.SHAPE_SQUARE 正方形
 * [title] 提示文字标题
 * [titleBg] 是否为标题背景
 * [content] 提示文字内容
 * [position] 提示文字内容参照锚点的相对位置
 * [showArrow] 显示引导箭头
 * [isFirst] 是否为第一步
 * [btnText] 按钮文字
 */
data class GuideData(
    val shape: Int,
    val title: String,
    val titleBg: Boolean = true,
    val content: String,
    val position: Int = 12,
    val showArrow: Boolean = false,
    val isFirst: Boolean = false,
    val btnText: String = ""
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(shape)
        out.writeString(title)
        // Booleans are written as 1 or 0, and any nonzero int reads back as true.
        out.writeInt(if (titleBg) 1 else 0)
        out.writeString(content)
        out.writeInt(position)
        out.writeInt(if (showArrow) 1 else 0)
        out.writeInt(if (isFirst) 1 else 0)
        out.writeString(btnText)
    }

    /**
     * Zero means there are no file descriptors in the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuideData> {
        override fun createFromParcel(parcel: Parcel): GuideData {
            // The strings come from non-null properties, so the reads assert non-null.
            return GuideData(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        /**
         * Entries start null until filled.
         */
        override fun newArray(size: Int): Array<GuideData?> {
            return arrayOfNulls(size)
        }
    }
}
