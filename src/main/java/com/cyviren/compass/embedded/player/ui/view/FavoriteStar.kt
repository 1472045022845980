/*
 * Shows a favourite toggle: a star checkbox that, when clicked, swaps to a spinner and asks
 * FavoriteViewModel to add or remove the item identified by pid. setPid must run before any click.
 * It creates the activity-scoped view model, stores pid and from, and starts observing. Results
 * arrive through addState or removeState, which restore the star and show a success or failure
 * toast. The checked state also follows the view model's favourite LiveData for pid.
 */
package com.cyviren.compass.embedded.player.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.toast.ToastUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.embedded.player.viewmodel.FavoriteViewModel
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("FavoriteStar")
class FavoriteStar : RelativeLayout, View.OnClickListener {

    private lateinit var pid: String
    private lateinit var from: String

    /**
     * Only read by initView; setIsBlack and setIsWhite apply their drawables directly.
     */
    private var isBlack = false

    private val checkbox: CheckBox
    private val loading: ProgressBar

    /**
     * Passed to the view model as result channels. Only true counts as success; false or null is
     * treated as failure.
     */
    private var addState = MutableLiveData<Boolean>()
    private var removeState = MutableLiveData<Boolean>()

    private lateinit var viewModel: FavoriteViewModel


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.embedded_player_widget_favorite_star, this)
        checkbox = inflate.findViewById(R.id.checkbox)
        loading = inflate.findViewById(R.id.loading)

        // isBlack is still false at this point, so the star always starts with the white
        // drawables.
        initView()
        setOnClickListener(this)
    }

    private fun initView() {
        ViewUtils.hide(loading)
        ViewUtils.show(checkbox)
        checkbox.background = null
        if (isBlack) {
            checkbox.setButtonDrawable(R.drawable.embedded_player_favorite_star_black)
            loading.indeterminateDrawable =
                resources.getDrawable(R.drawable.embedded_player_loading_favorite_black)
        } else {
            checkbox.setButtonDrawable(R.drawable.embedded_player_favorite_star_white)
            loading.indeterminateDrawable =
                resources.getDrawable(R.drawable.embedded_player_loading_favorite_white)
        }

    }

    /**
     * Children never receive touches, so taps anywhere in the layout reach this view's own onClick
     * rather than toggling the checkbox directly.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 拦截触摸事件，防止穿透
        return true
    }

    /**
     * Chooses add or remove from the current checked state. If the star is checked it is already a
     * favourite, so loadFavorite is called with removeState; otherwise checkFavorite is called
     * with addState. This throws if setPid has not run, because viewModel and pid are lateinit.
     */
    override fun onClick(v: View?) {
        "onClick()".d()
        ViewUtils.show(loading)
        ViewUtils.invisible(checkbox)
        if (checkbox.isChecked) {
            viewModel.loadFavorite(pid, removeState)
        } else {
            viewModel.checkFavorite(pid, from, addState)
        }
    }

    /**
     * 黑色的时候调用
     */
    fun setIsBlack() {
        isBlack = true
        checkbox.setButtonDrawable(R.drawable.embedded_player_favorite_star_black)
        loading.indeterminateDrawable =
            resources.getDrawable(R.drawable.embedded_player_loading_favorite_black)
    }

    /**
     * 白色的时候调用
     */
    fun setIsWhite() {
        isBlack = false
        checkbox.setButtonDrawable(R.drawable.embedded_player_favorite_star_white)
        loading.indeterminateDrawable =
            resources.getDrawable(R.drawable.embedded_player_loading_favorite_white)
    }

    fun setPid(activity: FragmentActivity, pid: String, from: String) {
        "set pid !".d()
        val curApplication = activity.application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        // Scoped to the activity, so every star in that activity shares one FavoriteViewModel.
        viewModel = ViewModelProvider(activity, AppViewModelFactory.getInstance(curApplication)).get(
            FavoriteViewModel::class.java
        )
        this.pid = pid
        this.from = from

        // A null value unchecks the star.
        viewModel.createFavoriteLiveData(pid).observe(activity) { aBoolean: Boolean? ->
            checkbox.isChecked = aBoolean == true
        }
        addState.observe(activity) { state: Boolean? ->
            ViewUtils.hide(loading)
            ViewUtils.show(checkbox)
            // Only a true result checks the star; otherwise its state is left unchanged and the
            // failure toast is shown.
            if (state?.equals(true) == true) {
                checkbox.isChecked = true
                ToastUtils.showToastRes(activity, R.string.embedded_player_favorite_success, 0)
            } else {
                ToastUtils.showToastRes(activity, R.string.embedded_player_favorite_failure, 0)
            }
        }
        removeState.observe(activity) { state: Boolean? ->
            ViewUtils.hide(loading)
            ViewUtils.show(checkbox)
            // Only a true result unchecks the star; otherwise it stays checked and the failure
            // toast is shown.
            if (state?.equals(true) == true) {
                checkbox.isChecked = false
                ToastUtils.showToastRes(activity, R.string.embedded_player_cancel_favorite_success, 0)
            } else {
                ToastUtils.showToastRes(activity, R.string.embedded_player_cancel_favorite_failure, 0)
            }
        }
    }
}
