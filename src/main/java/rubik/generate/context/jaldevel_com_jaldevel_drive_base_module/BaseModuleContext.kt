/*
 * Exposes the base module's statistics calls as static methods. Each companion method fetches the
 * module's route actions from RouteRegistry by URI, casts them to BaseModuleRouteActions and
 * forwards its arguments unchanged. Uris holds one path per call under the same URI, and Toucher
 * attaches a callback to that URI through TouchBinder. No state is kept between calls, so every
 * call repeats the registry lookup.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_base_module

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.registry.RouteRegistry
import app.route.touch.TouchBinder
import com.lanbevo.router.exception.RContextNotFoundException

@ModelMarker
@Keep
public class BaseModuleContext {
	@ModelMarker
	@Keep
	public object Uris {
		/**
		 * Each path is URI plus a fixed suffix, and both parts are constants, so the result is
		 * itself a compile-time constant.
		 */
		public const val STATS_MULTI_FIELDS_UPDATE_COUNT: String = BaseModuleContext.URI + "/stats/multi/fields/update/count"

		public const val STAT_KEY_IGNORE_HOT_OPEN_AD_PV: String = BaseModuleContext.URI + "/stat/key/ignore/hot/open/ad/pv"

		public const val STAT_ON_REQUEST_DIALOG_OK_CLICKED: String = BaseModuleContext.URI + "/stat/on/request/dialog/ok/clicked"

		public const val STAT_ON_RESULT_DIALOG_CANCEL_CLICKED: String = BaseModuleContext.URI + "/stat/on/result/dialog/cancel/clicked"

		public const val STAT_ON_RESULT_DIALOG_OK_CLICKED: String = BaseModuleContext.URI + "/stat/on/result/dialog/ok/clicked"

		public const val STAT_SHOW_PERMISSION_REQUEST_DIALOG: String = BaseModuleContext.URI + "/stat/show/permission/request/dialog"

		public const val STAT_SHOW_PERMISSION_RESULT_DIALOG: String = BaseModuleContext.URI + "/stat/show/permission/result/dialog"

		public const val STAT_SUCCESS_ADD_DOZE_WHITE_LIST: String = BaseModuleContext.URI + "/stat/success/add/doze/white/list"
	}

	@ModelMarker
	@Keep
	public class Toucher internal constructor(
		action: () -> Unit,
	) {
		/**
		 * The action is bound once, when the Toucher is built. The constructor is internal, so
		 * outside code gets a Toucher only through touch.
		 */
		private val holder = TouchBinder.bind(BaseModuleContext.URI, action)

		public fun miss(action: () -> Unit): Unit = this.holder.miss(action)
	}

	@ModelMarker
	@Keep
	public companion object {
		public const val URI: String = "jaldevel://com.jaldevel.drive.base_module"

		// Looks up the registered route actions for this module; fails if none are registered
		private val rubikRouteAction: BaseModuleRouteActions
			get() {
			val rubikRouteContext = RouteRegistry.createAggregatable(BaseModuleContext.URI)
			// A registered context of another type also ends in the exception, because the safe
			// cast yields null rather than failing.
			val rubikRouteAction = rubikRouteContext as? BaseModuleRouteActions
			if (rubikRouteAction == null) {
				throw RContextNotFoundException(BaseModuleContext.URI)
			}
			return rubikRouteAction
		}

		/**
		 * The nullable result is returned straight from the route actions. JvmStatic lets Java
		 * call these methods on the class itself.
		 */
		@JvmStatic
		public fun statKeyIgnoreHotOpenAdPv(): String? = this.rubikRouteAction.statKeyIgnoreHotOpenAdPv()

		@JvmStatic
		public fun statOnRequestDialogOkClicked(mType: Int) {
			this.rubikRouteAction.statOnRequestDialogOkClicked(mType)
		}

		@JvmStatic
		public fun statOnResultDialogCancelClicked(mType: Int) {
			this.rubikRouteAction.statOnResultDialogCancelClicked(mType)
		}

		@JvmStatic
		public fun statOnResultDialogOkClicked(mType: Int) {
			this.rubikRouteAction.statOnResultDialogOkClicked(mType)
		}

		@JvmStatic
		public fun statShowPermissionRequestDialog(mType: Int) {
			this.rubikRouteAction.statShowPermissionRequestDialog(mType)
		}

		@JvmStatic
		public fun statShowPermissionResultDialog(mType: Int) {
			this.rubikRouteAction.statShowPermissionResultDialog(mType)
		}

		@JvmStatic
		public fun statSuccessAddDozeWhiteList() {
			this.rubikRouteAction.statSuccessAddDozeWhiteList()
		}

		/**
		 * A null other array is forwarded as is, with no default put in its place.
		 */
		@JvmStatic
		public fun statsMultiFieldsUpdateCount(op: String, other: Array<String>?) {
			this.rubikRouteAction.statsMultiFieldsUpdateCount(op, other)
		}

		@JvmStatic
		public fun touch(action: () -> Unit): BaseModuleContext.Toucher = BaseModuleContext.Toucher(action)
	}
}
