package rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.google.gson.annotations.SerializedName

/**
 * Picture size of a shared resource, as the route context hands it across modules; the same
 * fields as the module's ShareResourceDataItem.PicSize, so the route mapping copies it by name.
 */
@ModelMarker
@Keep
data class PicSize(
    @SerializedName("width") val width: Int = 0,
    @SerializedName("height") val height: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(width)
        out.writeInt(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PicSize> = object : Parcelable.Creator<PicSize> {
            override fun createFromParcel(input: Parcel): PicSize = PicSize(input.readInt(), input.readInt())

            override fun newArray(size: Int): Array<PicSize?> = arrayOfNulls(size)
        }
    }
}
