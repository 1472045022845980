/*
 * Chooses, loads and shows one full-screen ad per call for a scene. It picks among interstitial,
 * reward and native presenters by configured counts, with a round-robin fallback.
 * showAdIfAvailable resolves a type through resolveMixShowType and adConfigCheck, registers a
 * wrapped completion callback in MixOutRegistry under the activity's toString() and a callback
 * key, records the type in MixOutRegistry.shownTypes, and starts the presenter. Presenter events
 * come back through MixOutRegistry.dispatch with the same two keys. The wrapper drops the entry on
 * close or failure and hands the state to a proxy, which reloads the type, may append a secondary
 * native ad and clears the recorded type.
 */
package com.cyviren.compass.ads.mixout

import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.facebook.ads.AdOptionsView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.torsavio.united.international.ads.init.AdUnitWrapper
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.ads.AdNetworkIds
import com.cyviren.compass.ads.getInterstitialAdUnitList
import com.cyviren.compass.ads.getNativeManualAdUnitList
import com.cyviren.compass.ads.logAd
import com.cyviren.compass.ads.mixout.configs.MixOutConfigs
import com.cyviren.compass.ads.mixout.configs.getAdSecondaryAppendConfig

/**
 * Holds one scene's presenters, each created lazily on first use. sceneConfigKey selects the
 * counts and the secondary-ad flag, placement labels the sources and logs, and remoteSwitch is
 * read on every isMixOutEnabled call.
 */
@Tag("UniversalMixOutAdScene.kt")
class UniversalMixOutAdScene(val sceneConfigKey: String, val placement: String, private val remoteSwitch: () -> Boolean) {
  private fun checkSecondaryAdEnabled(sceneKey: String): Boolean {
    // Only these four scene keys can enable the secondary native ad after a close. Any other key
    // yields false, so getProxyAdCall passes the close straight to the caller.
    val e = when(sceneKey) {
      "share_resource_details_back" -> getAdSecondaryAppendConfig().isShareResourceDetailsBackEnabled()
      "link_video_play_back" -> getAdSecondaryAppendConfig().isLinkVideoPlayBackEnabled()
      "middle_video_paster" -> getAdSecondaryAppendConfig().isMiddleVideoPasterEnabled()
      "front_video_paster" -> getAdSecondaryAppendConfig().isFrontVideoPasterEnabled()
      else -> false
    }
    return e
  }
  
  /**
   * Slot order for every counts array: index 0 is interstitial, 1 is reward and 2 is native.
   * adConfigCheck pads or cuts the counts to this size.
   */
  private val mixShowTypes = arrayOf(MixShowInsertType, MixShowRewardType, MixShowNativeType)
  
  private val interstitialAd = lazy {
    AdSourceFactory().createInterstitialAdSource(placement, getInterstitialAdUnitList()) { true }.apply { setEnabled(true) }
  }
  /**
   * Two presenters, the primary unit and then the backup. getRewardAd and isAdReady take the first
   * one whose check passes, so the primary wins when both qualify.
   */
  private val rewardMixOutAd = lazy {
    arrayOf(
      mixRewardAd(AdNetworkIds.rewardAdUnit()),
      mixRewardAd(AdNetworkIds.backupRewardAdUnit())
    )
  }
  
  private val nativeVerticalFullAd = lazy {
    AdSourceFactory().createNativeAdSource(placement, getNativeManualAdUnitList(), MixOutRegistry.nativeAdOptions(AdOptionsView.Orientation.VERTICAL)) {
      true
    }.apply { setEnabled(true) }
  }
  private val nativeHorizontalFullAd = lazy {
    // This source uses a fixed placement string rather than the scene's placement.
    AdSourceFactory().createNativeAdSource("ad_placement_mix_out_full_native", getNativeManualAdUnitList(), MixOutRegistry.nativeAdOptions(AdOptionsView.Orientation.HORIZONTAL)) {
      true
    }.apply { setEnabled(true) }
  }
  
  /** A reward presenter of its own mediator over one reward unit. */
  private fun mixRewardAd(unit: AdUnitWrapper): RewardAdPresenter = AdSourceFactory().let {
    it.createRewardAdSource(it.createMediatorRewardSource(listOf(unit)), placement) { true }
  }

  // Available means switched on and an ad loaded; loading and showing go through the presenters'
  // own calls.
  private fun AdController.isAdAvailable(): Boolean = showAd()

  private fun AdController.loadAd() = load()

  private fun RewardAdPresenter.isAdAvailable(): Boolean = showIfAvailable()

  private fun RewardAdPresenter.showAd(activity: FragmentActivity, listener: OnRewardShowListener, placement: String) =
    showRewarded(activity, listener, placement)

  /**
   * Forwards each reward event to MixOutRegistry.dispatch under the same activity toString() key
   * that addCallbacks uses as its tag, so the callback registered for callbackKey receives it.
   */
  private inner class RewardShowListener(
    private val activity: FragmentActivity,
    private val callbackKey: String
  ) : OnRewardShowListener {
    override fun onAdShown() {
      MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdSuccess)
    }
    
    override fun onShowFailed() {
      MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdFail)
    }
    
    override fun onAdClosed() {
      MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdClose)
    }
    
    /**
     * Only the reward is sent here. The close state from onAdClosed is what removes the registry
     * entry and lets the proxy run its close handling.
     */
    override fun onRewardEarned() {
      MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdUserRewarded)
    }
    
    override fun onAdClicked() {
      MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdClick)
    }
  }
  
  
  /**
   * Picks the native source by the top activity's orientation. Portrait gives the vertical source,
   * any other value gives the horizontal one, and with no top activity the vertical one is used.
   * The choice is made on each read, so isAdReady and the launched native screen follow the
   * current orientation.
   */
  val nativeAd: MonitoredAdPresenter get() {
    val activity = ActivityLifecycleManager.getTopActivity()
    if (activity != null) {
      val orientation = activity.resources.configuration.orientation
      return (if (orientation == Configuration.ORIENTATION_PORTRAIT) nativeVerticalFullAd else nativeHorizontalFullAd).value
    }
    return nativeVerticalFullAd.value
  }
  
  fun getRewardAd(): RewardAdPresenter? {
    // Null when neither presenter passes its check at this moment.
    return rewardMixOutAd.value.firstOrNull { it.isAdAvailable() }
  }
  
  
  /**
   * With one of the three types, checks just that kind. With null or any other type, it tries
   * interstitial, reward, then native, and is true on the first ready one.
   */
  fun isAdReady(type: MixShowType? = null): Boolean {
    when (type) {
      MixShowInsertType -> return interstitialAd.value.isAdAvailable()
      MixShowRewardType -> return rewardMixOutAd.value.any { it.isAdAvailable() }
      MixShowNativeType -> return nativeAd.isAdAvailable()
      else -> {
        if (isAdReady(MixShowInsertType)) return true
        if (isAdReady(MixShowRewardType)) return true
        if (isAdReady(MixShowNativeType)) return true
      }
    }
    return false
  }
  
  /**
   * @param type 指定加载谁，不指定的话大家都加载
   */
  fun loadAds(activity: FragmentActivity, type: MixShowType? = null) {
    // Nothing loads while MixOutConfigs reports every type disabled for this scene.
    if (!MixOutConfigs.isAnyEnabled(this)) {
      logAd("[混出广告]所有配置全部关闭。放弃加载 ->$placement")
      return
    }
    logAd("[混出广告]开始加载广告 ->$placement")
    
    fun loadInsert() {
      if (!isAdReady(MixShowInsertType)) {
        logAd("[混出广告]插屏广告开始加载 ->$placement")
        interstitialAd.value.loadAd()
      }
    }
    
    fun loadReward() {
      if (!isAdReady(MixShowRewardType)) {
        // Both reward presenters load when neither is ready, so a later getRewardAd can take
        // whichever one qualifies.
        rewardMixOutAd.value.forEach{ it.loadAd(activity) }
      }
    }
    
    fun loadNative() {
      // Both orientations load independently, so nativeAd can pick either one after a rotation.
      if (!nativeVerticalFullAd.value.isAdAvailable()) {
        nativeVerticalFullAd.value.loadAd()
      }
      if (!nativeHorizontalFullAd.value.isAdAvailable()) {
        nativeHorizontalFullAd.value.loadAd()
      }
    }
    
    if (type == null) {
      loadInsert()
      loadReward()
      loadNative()
    } else {
      when (type) {
        MixShowInsertType -> loadInsert()
        MixShowRewardType -> loadReward()
        MixShowNativeType -> loadNative()
        else -> {}
      }
    }
  }
  
  
  /**
   * Local switch set by setEnabled. isMixOutEnabled needs both this and remoteSwitch to be true.
   */
  private var enabled = true
  
  /**
   * 展示广告接口
   * @return 实际展示的广告类型，没有可展示的广告时返回null
   */
  fun showAdIfAvailable(activity: FragmentActivity, allowSecondaryInterstitialAd: Boolean = false, onComplete: ((MixShowState) -> Unit)? = null): MixShowType? {
    
    val willShowType = resolveMixShowType(activity, allowSecondaryInterstitialAd, onComplete)
    if (willShowType == null) {
      logAd("[混出显示]没有匹配的广告类型。放弃展示 ->$placement")
      return null
    }
    
    // The same onComplete instance always yields the same key, so a repeat call replaces its
    // earlier registry entry. With no onComplete the current millisecond is used, so two such
    // calls in one millisecond share a key.
    val callbackKey = onComplete?.toString() ?: System.currentTimeMillis().toString()
    
    var callBackProxy = getProxyAdCall(activity, sceneConfigKey, willShowType, allowSecondaryInterstitialAd, onComplete)
    
    logAd("[混出显示]已添加完成回调相关逻辑 ->$placement")
    addCallbacks(activity, callbackKey, callBackProxy)
    
    logAd("[混出显示]完成前置准备。实际开始准备显示广告:$willShowType ->$placement")
    
    // Recorded before showing. While it stays set, resolveMixShowType returns this type for the
    // activity again without checking switches or config. Only the close handling in
    // getProxyAdCall clears it.
    MixOutRegistry.shownTypes()[activity.toString()] = willShowType
    
    when (willShowType) {
      MixShowInsertType -> {
        // The interstitial's shown and closed events become Success and Close dispatches for this
        // key.
        interstitialAd.value.showAdIfAvailable(placement, { MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdSuccess) }) {
          MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdClose)
        }
        return MixShowInsertType
      }
      MixShowRewardType -> {
        val rewardAd = getRewardAd()
        if (rewardAd != null) {
          rewardAd.showAd(activity, RewardShowListener(activity, callbackKey), placement)
        } else {
          // No reward presenter qualifies now, so Fail is dispatched at once. That drops the
          // registry entry and reaches onComplete through the proxy.
          MixOutRegistry.dispatch(activity.toString(), callbackKey, MixShowAdFail)
        }
        return MixShowRewardType
      }
      MixShowNativeType -> {
        logAd("[混出显示]展示插屏广告.... ->$placement")
        // The native screen gets callbackKey and the source chosen by orientation.
        MixOutNativeAdActivity.launch(activity, callbackKey, nativeAd)
        return MixShowNativeType
      }
    }

    // Reached only for a MixShowType outside the three handled ones. The callback just added is
    // removed and null is returned.
    removeCallback(activity, callbackKey)
    return null
  }
  
  /**
   * Walks the cumulative counts to the first slot whose running total reaches remainder, and
   * returns that type if it is ready. Otherwise it checks the other slots once around, starting
   * from the next one. Example: counts [2,1,1] with remainder 3 give totals 2 then 3, so reward
   * comes first. If reward is not ready, native and then interstitial are tried. With remainder 0
   * the walk stops at slot 0, and index is used only when the walk ends without stopping.
   */
  private fun fallbackMixShowType(counts: IntArray, index: Int, remainder: Int): MixShowType? {
    var idx = index
    var rate = 0
    for (i in counts.indices) {
      rate += counts[i]
      if (remainder > rate) continue
      val type = mixShowTypes[i]
      if (isAdReady(type)) {
        logAd("[初次检查]直接使用,type=${type.javaClass.simpleName} ->$placement")
        return type
      }
      logAd("[初次检查]第一顺位广告不可用，开始兜底策略,第一顺位：下标=${i}，type=${mixShowTypes[i].javaClass.simpleName} ->$placement")
      idx = i
      break
    }
    if (idx < 0) {
      return null
    }
  
    logAd("广告兜底策略开始,原type下标=${idx},原type=${mixShowTypes[idx]} ->$placement")
    val size = mixShowTypes.size
    // 从原下标的下一个开始，循环检查一圈
    var next = (idx + 1) % size
    // Stops on coming back to the first-choice slot, so each other type is checked once.
    while (next != idx) {
      val type = mixShowTypes[next]
      val isAdReady = isAdReady(type)
      if (isAdReady) {
        logAd("[兜底检查]符合兜底的广告下标=${next},类型:${type.javaClass.simpleName},状态:可用 ->$placement")
        return type
      } else {
        logAd("[兜底检查]准备检查兜底,下标=${next},type=${type.javaClass.simpleName},状态:不可用 ->$placement")
      }
      next = (next + 1) % size
    }
    return null
  }
  
  private inline fun selectFirstAvailable(
    counts: IntArray,
    crossinline onResolveIndex: (Int) -> Unit,
  ): MixShowType? {
    // The last slot with a positive count is the first choice when the remainder is zero.
    // adConfigCheck calls this only when the counts sum above zero, so such a slot exists.
    val lastEnabledIndex =
      counts.indices.lastOrNull { i -> counts[i] > 0 } ?: -1
    val type = mixShowTypes[lastEnabledIndex]
    if (isAdReady(type)) {
      logAd("[初次检查]直接使用,type=${type.javaClass.simpleName} ->$placement")
      onResolveIndex(lastEnabledIndex)
      return type
    }
    
    (ActivityLifecycleManager.getTopActivity() as? FragmentActivity)?.let {
      // When that choice is not ready, a load for that type starts on the top activity, if it is a
      // FragmentActivity, before the fallback runs.
      loadAds(it, type)
    }
    logAd("[初次检查]第一顺位广告不可用，开始兜底策略,第一顺位：下标=${lastEnabledIndex}，type=${mixShowTypes[lastEnabledIndex].javaClass.simpleName} ->$placement")
    // The index is reported even on failure, and adConfigCheck passes it to fallbackMixShowType.
    onResolveIndex(lastEnabledIndex)
    return null
  }
  
  fun isMixOutEnabled(): Boolean {
    return enabled && remoteSwitch()
  }
  
  private fun resolveMixShowType(activity: FragmentActivity, allowSecondaryInterstitialAd: Boolean, onComplete: ((MixShowState) -> Unit)?): MixShowType? {
    logAd("[混出广告-特殊]检查是否有插屏广告->${interstitialAd.value.isAdAvailable()}")
    // A type still recorded for this activity is returned as is, skipping the refresh, switch and
    // readiness checks. The caller then shows that type again.
    val delayShowType = MixOutRegistry.shownTypes()[activity.toString()]
    if (null != delayShowType) {
      logAd("[混出广告]场景广告已经展示。放弃展示中，场景->$placement")
      
      return delayShowType
    }
    
    logAd("[混出广告]调用了展示混出广告方法，配置场景:$sceneConfigKey ->业务场景：$placement")
    
    logAd("[混出广告]当前场景生效配置：${MixOutConfigs.getConfigCounts(this, sceneConfigKey).contentToString()}")
    // Config is refreshed before adConfigCheck reads the counts and the total.
    MixOutConfigs.refresh(sceneConfigKey)
    
    if (!isMixOutEnabled()) {
      logAd("[混出广告]开关已关闭。放弃显示 ->$placement")
      return null
    }
    
    logAd("[混出显示]准备显示广告,配置场景:$sceneConfigKey ->业务场景：$placement")
    
    // When no type is ready, every type is asked to load and this call shows nothing.
    if (!isAdReady()) {
      logAd("[混出显示]无任何可用广告。开始触发加载逻辑 ->$placement")
      loadAds(activity)
      return null
    }
    
    return adConfigCheck(sceneConfigKey)
  }
  
  private fun adConfigCheck(sceneConfigKey: String): MixShowType? {
    // 当前场景的配置
    var counts = MixOutConfigs.getConfigCounts(this, sceneConfigKey)
    val sceneAllCount = MixOutConfigs.getTotalCount(sceneConfigKey)
    logAd("【矫正前参数】当前场景广告总次数=$sceneAllCount,配置=${counts.contentToString()} ->$placement")
    if (counts.size != mixShowTypes.size) {
      // Pads missing slots with 0 and drops extra ones, so the indexes line up with mixShowTypes.
      counts = IntArray(mixShowTypes.size) { i -> if (i < counts.size) counts[i] else 0 }
    }
    logAd("【矫正后参数】当前场景广告总次数=$sceneAllCount,配置=${counts.contentToString()} ->$placement")
    
    if (counts.sum() <= 0) {
      logAd("当前场景配置关闭了所有广告。放弃展示 ->$placement")
      return null
    }
    
    // The scene total modulo the count sum picks a slot. Example: counts [2,1,1] with total 6 give
    // remainder 2, inside interstitial's range of 1 to 2. Total 8 gives 0, which goes to the last
    // positive slot, native.
    var remainder = (sceneAllCount % counts.sum())
    
    if (remainder == 0) {
      var index = -1
      val selectType = selectFirstAvailable(counts) { resolvedIndex ->
        index = resolvedIndex
      }
      if (null != selectType) {
        return selectType
      }
      return fallbackMixShowType(counts, index, remainder)
    }
    
    // 第一顺位：这次余数，落在哪一类广告的概率区间内，就先检查哪一类广告
    return fallbackMixShowType(counts, -1, remainder)
  }
  
  /**
   * 开启或关闭本场景的所有广告
   * @param isEnable 是否开启
   */
  fun setEnabled(isEnable: Boolean) {
    // Reading each value builds any presenter not yet created, so this call builds all five
    // presenters.
    interstitialAd.value.setEnabled(isEnable)
    nativeVerticalFullAd.value.setEnabled(isEnable)
    nativeHorizontalFullAd.value.setEnabled(isEnable)
    rewardMixOutAd.value.forEach {
      it.setEnabled(isEnable)
    }
    enabled = isEnable
  }
  
  private fun activityTag(activity: FragmentActivity): String = activity.toString()
  
  private fun addCallbacks(activity: FragmentActivity, callbackKey: String, callback: (MixShowState) -> Unit) {
    // A destroyed activity gets no observer and no registry entry.
    if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) return
    val tag = activityTag(activity)
    
    // One observer per activity tag. On destroy it forgets the tag and drops every callback stored
    // for that activity.
    if (!MixOutRegistry.observedKeys().contains(tag)) {
      MixOutRegistry.observedKeys().add(tag)
      activity.lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
          MixOutRegistry.observedKeys().remove(tag)
          if (MixOutRegistry.callbacks().containsKey(tag)) {
            MixOutRegistry.callbacks().remove(tag)
          }
        }
      })
    }
    
    // Close and Fail remove this key's entry before the proxy runs. Other states leave it
    // registered for later events.
    val callBack: (MixShowState) -> Unit = {
      logAd("[混出广告]发生回调，当前状态=$it ->${this@UniversalMixOutAdScene.placement}")
      // 关闭或者失败时候，移除
      if (it in arrayOf(MixShowAdClose, MixShowAdFail)) {
        MixOutRegistry.callbacks()[tag]?.let { map ->
          map[callbackKey]?.let { item ->
            item.key?.let { removeKey ->
              map.remove(removeKey)
            }
          }
        }
      }
      callback(it)
    }
    val callbackItem = MixShowCallback(callbackKey, callBack)
    if (MixOutRegistry.callbacks()[tag] == null) {
      MixOutRegistry.callbacks()[tag] = mutableMapOf()
    }
    MixOutRegistry.callbacks()[tag]?.set(callbackKey, callbackItem) // 覆盖旧值
  }
  
  private fun removeCallback(activity: FragmentActivity, callbackKey: String) {
    val tag = activityTag(activity)
    if (MixOutRegistry.callbacks()[tag] == null) return
    MixOutRegistry.callbacks()[tag]?.remove(callbackKey)
  }
  
  private fun getProxyAdCall(activity: FragmentActivity, sceneConfigKey: String, type: MixShowType, enableSecondaryInterstitialAd: Boolean, callBack: ((MixShowState) -> Unit)?): (MixShowState) -> Unit = proxyCall@{ proxyStatus: MixShowState ->
    if (proxyStatus == MixShowAdClose) {
      // Every close reloads the type just shown, before any secondary ad is considered.
      loadAds(activity, type)
    }
    logAd("[代理回调]执行了广告的状态变更了=$proxyStatus")
    when (proxyStatus) {
      MixShowAdClose -> { // 优先展示次选类广告
        logAd("[二次广告]关闭状态。开始检查追加=${proxyStatus}")
        // Each early exit below delivers Close to the caller and clears the activity's recorded
        // type.
        if (!enableSecondaryInterstitialAd) {
          logAd("[二次广告]不允许展示二次广告。放弃展示")
          callBack?.invoke(proxyStatus)
          MixOutRegistry.shownTypes()[activity.toString()] = null
          return@proxyCall
        }
        if (!checkSecondaryAdEnabled(sceneConfigKey)) {
          logAd("[二次广告]二次广告配置为关闭。放弃展示")
          callBack?.invoke(proxyStatus)
          MixOutRegistry.shownTypes()[activity.toString()] = null
          return@proxyCall
        }
        
        if (!MixOutAppendNativeAdActivity.ensureAdReady()) {
          logAd("[二次广告]没有可展示的二次广告。放弃展示")
          callBack?.invoke(proxyStatus)
          MixOutRegistry.shownTypes()[activity.toString()] = null
          return@proxyCall
        }
        
        // The caller's Close is held until the appended native ad closes, and the recorded type is
        // cleared before it is delivered.
        val showStatus = MixOutAppendNativeAdActivity.showAd(activity, activity.toString()) { appendAdState ->
          if (appendAdState == MixShowAdClose) {
            MixOutRegistry.shownTypes()[activity.toString()] = null
            callBack?.invoke(proxyStatus)
          }
        }
        logAd("[二次广告]追加二次全屏Native广告,结果:${showStatus}")
        // If the appended ad fails to show, Close goes to the caller at once.
        if (!showStatus) {
          logAd("[二次广告]二次广告展示失败。直接返回上一级结果")
          MixOutRegistry.shownTypes()[activity.toString()] = null
          callBack?.invoke(MixShowAdClose)
        }
      }
      else -> {
        // Success, Fail, Click and reward states pass through unchanged and leave the recorded
        // type in place.
        callBack?.invoke(proxyStatus)
      }
    }
  }
}
