/*
 * Declares the calls the base module serves. BaseModuleContext casts the registry's context to
 * this interface and forwards each static call to the method of the same name.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_base_module

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.lanbevo.context.RouteActions

@ModelMarker
@Keep
public interface BaseModuleRouteActions : RouteActions {
	/**
	 * This is the only method here with a result, and it may return null.
	 */
	public fun statKeyIgnoreHotOpenAdPv(): String?

	public fun statOnRequestDialogOkClicked(
		mType: Int,
	)

	public fun statOnResultDialogCancelClicked(
		mType: Int,
	)

	public fun statOnResultDialogOkClicked(
		mType: Int,
	)

	public fun statShowPermissionRequestDialog(
		mType: Int,
	)

	public fun statShowPermissionResultDialog(
		mType: Int,
	)

	public fun statSuccessAddDozeWhiteList()

	public fun statsMultiFieldsUpdateCount(
		op: String,
		other: Array<String>?,
	)
}
