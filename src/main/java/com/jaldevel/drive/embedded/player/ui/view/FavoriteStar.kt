/*
 * Shows a favorite checkbox for one item and toggles it through FavoriteViewModel, swapping the
 * checkbox for a progress spinner while a request runs. setPid must be called before any click: it
 * gets the view model from the activity, mirrors the stored favorite state into the checkbox, and
 * observes the two result LiveData objects that are handed to the view model on add and remove.
 * onClick hides the checkbox, shows the spinner and asks for removal or addition based on the
 * checkbox's current state. The matching observer then restores the checkbox and shows a success
 * or failure toast.
 */
package com.jaldevel.drive.embedded.player.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.R
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.embedded.player.viewmodel.FavoriteViewModel
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.setGone
import com.torsavio.united.widget.setInvisible
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.toast.ToastManager

@Tag("FavoriteStar")
class FavoriteStar @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null) : RelativeLayout(context, attrs),
    View.OnClickListener {
    // The layout has to be inflated before the child views are looked up
    init {
        LayoutInflater.from(context).inflate(2131951921, this)
    }

    private val checkbox: CheckBox = findViewById(R.id.checkbox)
    private val loading: ProgressBar = findViewById(2131691108)
    private lateinit var viewModel: FavoriteViewModel
    /**
     * Result holders passed to the view model; true means success, while false or null counts as
     * failure.
     */
    private val addState = MutableLiveData<Boolean>()
    private val removeState = MutableLiveData<Boolean>()
    /**
     * Set only in setPid; a click before setPid throws UninitializedPropertyAccessException on
     * viewModel.
     */
    private lateinit var pid: String
    private lateinit var from: String
    private var isBlack: Boolean = false

    /**
     * Runs after the field initializers, so the child views are bound; isBlack is still false
     * here, so initView takes the else branch.
     */
    init {
        initView()
        setOnClickListener(this)
    }

    /**
     * The flag is only read by initView, so the drawables are swapped here directly.
     */
    fun setIsBlack() {
        isBlack = true
        checkbox.setButtonDrawable(2131559248)
        loading.indeterminateDrawable = resources.getDrawable(2131559256)
    }

    fun setIsWhite() {
        isBlack = false
        checkbox.setButtonDrawable(2131559249)
        loading.indeterminateDrawable = resources.getDrawable(2131559257)
    }

    private fun initView() {
        setGone(loading)
        setVisible(checkbox)
        checkbox.background = null
        if (isBlack) {
            checkbox.setButtonDrawable(2131559248)
            loading.indeterminateDrawable = resources.getDrawable(2131559256)
        } else {
            checkbox.setButtonDrawable(2131559249)
            loading.indeterminateDrawable = resources.getDrawable(2131559257)
        }
    }

    fun setPid(activity: FragmentActivity, pid: String, from: String) {
        "set pid !".d()
        val app = activity.application
        // Fails with IllegalStateException when the application is not a BaseApplication, because
        // the view-model factory needs one.
        check(app is BaseApplication) { "curApplication($app) is not BaseApplication" }
        // Scoped to the activity, so every star in the same activity shares one FavoriteViewModel.
        viewModel = ViewModelProvider(
            activity,
            ViewModelFactories.provideFactory(app)
        ).get(FavoriteViewModel::class.java)
        this.pid = pid
        this.from = from
        val stateLiveData = viewModel.checkFavorite(pid)
        // A null state shows as unchecked.
        stateLiveData.observe(activity) { t -> checkbox.isChecked = t ?: false }
        addState.observe(activity) { t ->
            setGone(loading)
            setVisible(checkbox)
            // Only success changes the checkbox; on failure it keeps its earlier state and only
            // the toast differs.
            if (t == true) {
                checkbox.isChecked = true
                ToastManager.show(activity, 2132280167, Toast.LENGTH_SHORT)
            } else {
                ToastManager.show(activity, 2132280166, Toast.LENGTH_SHORT)
            }
        }
        removeState.observe(activity) { t ->
            setGone(loading)
            setVisible(checkbox)
            if (t == true) {
                checkbox.isChecked = false
                ToastManager.show(activity, 2132280169, Toast.LENGTH_SHORT)
            } else {
                ToastManager.show(activity, 2132280168, Toast.LENGTH_SHORT)
            }
        }
    }

    override fun onClick(v: View?) {
        "onClick()".d()
        setVisible(loading)
        setInvisible(checkbox)
        // The checkbox state decides the request: checked removes, unchecked adds with the stored
        // source.
        if (checkbox.isChecked) {
            viewModel.removeFavorite(pid, removeState)
        } else {
            viewModel.addFavorite(pid, from, addState)
        }
    }

    /**
     * Touches never reach the checkbox, so taps land on this layout's click listener and the
     * checkbox changes only from code.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }
}
