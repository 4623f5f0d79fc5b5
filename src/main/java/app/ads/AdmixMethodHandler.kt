/*
 * Routes Flutter method-channel calls to payment handling when mode is not 0, and to AdMix splash,
 * reward and interstitial ads when mode is 0. In ad mode, every method except setPersonalizedState
 * first needs the privacy consent stored in Flutter's shared preferences; refusals still answer
 * with a neutral value. The show methods depend on start, because they check AdMix.isReady or
 * InterstitialSdk.initialized, which the start path sets. Each show method stores its pending
 * Flutter result and a timeout task in AdState or InterstitialAdState, and the ad callbacks later
 * finish the request through those shared objects. A stored result also acts as a busy flag that
 * rejects overlapping calls.
 */
package app.ads

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import com.admix.AdMix
import com.admix.AdMixConfig
import com.admix.api.RewardAd
import com.admix.api.SplashAd
import com.admix.config.ConfigManager
import com.jchl.wad.MainActivity

import countdown.CountdownTask
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import loading.InterstitialLoadTask
import results.ResultTask
import tasks.DelayedTask
import tasks.TimeoutTask

import kotlin.jvm.internal.Ref

/**
 * Flutter channel 处理器：mode 为 0 时处理 AdMix 广告，其余处理支付宝支付。
 *
 * 各 method 的状态见 [AdState]（开屏 / 激励）与 [InterstitialAdState]（插屏）。
 */
class AdmixMethodHandler(private val activity: MainActivity, private val mode: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Mode is fixed at construction. Only 0 falls through to the ad code below; the payment
        // branch returns before reaching it.
        when (mode) {
            0 -> { /* 以下逐个处理 */ }
            else -> {
                when (call.method) {
                    "isInstalled" -> {
                        // Probes for the Alipay client by package name. getPackageInfo throws
                        // NameNotFoundException when the package is absent, and that maps to
                        // false.
                        val ok = try { activity.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0); true } catch (e: PackageManager.NameNotFoundException) { false }
                        result.success(ok)
                    }
                    "pay" -> {
                        // A missing or whitespace-only orderInfo becomes an empty string after
                        // trim and orEmpty, and it is rejected before any other check.
                        val orderInfo = call.argument<String>("orderInfo")?.trim().orEmpty()
                        if (orderInfo.isEmpty()) {
                            result.error("ALIPAY_EMPTY_ORDER", "支付参数为空", null)
                            return
                        }
                        // Installation is checked again here, so pay fails with
                        // ALIPAY_NOT_INSTALLED even when the caller skipped isInstalled.
                        val installed = try { activity.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0); true } catch (e: PackageManager.NameNotFoundException) { false }
                        if (!installed) {
                            result.error("ALIPAY_NOT_INSTALLED", "未检测到支付宝客户端", null)
                            return
                        }
                        if (AlipayState.inProgress) {
                            result.error("ALIPAY_BUSY", "上一笔支付宝支付还在处理中", null)
                            return
                        }
                        // The flag is raised before the task is queued, so a second pay arriving
                        // while this one is pending gets ALIPAY_BUSY. The Flutter result is handed
                        // to the task run on AlipayState.executor.
                        AlipayState.inProgress = true
                        AlipayState.executor.execute(ResultTask(activity, orderInfo, result, 6))
                    }
                    else -> result.notImplemented()
                }
                return
            }
        }
        // Flutter's shared_preferences plugin keeps its values in the FlutterSharedPreferences
        // file with a "flutter." key prefix, which is why both the file name and the prefix appear
        // here. A missing key counts as not agreed.
        val privacyKey = "flutter.wanaan.privacy.agreed"
        // setPersonalizedState is the only method allowed before consent, since it only logs.
        val allowAlways = call.method == "setPersonalizedState"
        if (!allowAlways && !activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean(privacyKey, false)) {
            Log.w("AdmixChannel", "隐私政策未同意，拒绝 ${call.method}")
            // Without consent, each ad method is answered with a value that reads as no ad (false,
            // no_fill, failed or closed) rather than an error, so Flutter callers carry on
            // normally. Unknown methods still get notImplemented.
            when (call.method) {
                "start" -> result.success(false)
                "preloadInterstitialAd" -> result.success(false)
                "showSplashAd" -> result.success("no_fill")
                "showInterstitialAd" -> result.success("failed")
                "showRewardAd" -> result.success("closed")
                else -> result.notImplemented()
            }
            return
        }
        when (call.method) {
            "start" -> {
                // 先确保 SDK 已 init（已 init 直接复用）；凭证为空或 init 异常时无广告降级，不抛出
                val ready: Boolean = synchronized(AdState.lock) {
                    // Holding AdState.lock stops two overlapping start calls from both running
                    // AdMix.init. Once initialized is true, later calls reuse the SDK.
                    if (AdState.initialized) true else {
                        val appId = "YOUR_ADMIX_APP_ID".trim()
                        val secret = "YOUR_ADMIX_APP_SECRET".trim()
                        // Credentials are trimmed, so blank values end here with false and no init
                        // call. initialized stays false, so a later start tries again.
                        if (appId.isEmpty() || secret.isEmpty()) {
                            Log.w("AdmixChannel", "AdMix 凭证缺失：本次会话无广告")
                            false
                        } else try {
                            // 个性化偏好从 Flutter 的 SharedPreferences 读取
                            val personalized = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                                .getBoolean("flutter.wanaan.ad.personalized", true)
                            val channel = "wanaan".trim().ifEmpty { "wanaan" }
                            // An unset preference defaults to personalized = true, so
                            // limitPersonalAds receives false; a stored false gives
                            // limitPersonalAds(true). The choice is fixed at init, which is why
                            // setPersonalizedState cannot apply it mid-session.
                            AdMix.init(
                                activity.applicationContext, appId, secret,
                                AdMixConfig.Builder()
                                    .limitPersonalAds(!personalized)
                                    .channel(channel)
                                    .debug(false)
                                    .build()
                            )
                            // Both flags are set only after init returns without throwing. If init
                            // throws, they stay false and this call answers false.
                            AdState.initialized = true
                            // 插屏侧据此标记判断 SDK 是否已初始化
                            InterstitialSdk.initialized = true
                            Log.i("AdmixChannel", "AdMix init 完成（limitPersonalAds=${!personalized}）")
                            true
                        } catch (t: Throwable) {
                            Log.e("AdmixChannel", "AdMix init 异常，无广告降级", t)
                            false
                        }
                    }
                }
                if (!ready) {
                    // SDK 未成功初始化：无广告降级
                    AdState.reply(result, false)
                    return
                }
                // 聚合配置为空时用 assets 里的 admix_config.json 兜底
                if (AdState.initialized) {
                    // A failure while backfilling the asset config is only logged, and the flow
                    // still goes on to start the SDK.
                    try {
                        if (!ConfigManager.hasAdns()) {
                            Log.w("AdmixChannel", "聚合配置为空，回填 assets 兜底配置")
                            AdMix.loadConfigAsset("admix_config.json")
                            Log.i("AdmixChannel", "兜底配置回填完成 ADN: ${ConfigManager.adnTypes()} 广告位数量: ${ConfigManager.unitIds().size}")
                        }
                    } catch (t: Throwable) {
                        Log.w("AdmixChannel", "兜底配置回填失败（本次会话可能无广告）", t)
                    }
                }
                // If the SDK is already ready, the call answers true at once. Otherwise
                // AdInitCallback answers later via AdState.handler, using a fresh replied flag per
                // call that is shared with the task it posts.
                if (AdMix.isReady()) {
                    AdState.reply(result, true)
                } else {
                    val replied = Ref.BooleanRef()
                    try {
                        AdMix.start(AdInitCallback(replied, result))
                    } catch (t: Throwable) {
                        Log.e("AdmixChannel", "AdMix start 异常，无广告降级", t)
                        // If start itself throws, this catch answers false so the Flutter call is
                        // not left pending.
                        AdState.reply(result, false)
                    }
                }
            }
            "preloadInterstitialAd" -> {
                // Only the first call schedules the preload. preloadStarted is not reset in this
                // handler, so later calls skip scheduling and still answer true.
                if (!InterstitialAdState.preloadStarted) {
                    InterstitialAdState.preloadStarted = true
                    // 等 ADN 初始化（4s）后再请求插屏
                    Log.i("InterstitialAds", "预热调度：4000ms 后开始（等 ADN 初始化）")
                    val task = PreloadTask(activity, 0)
                    InterstitialAdState.handler.postDelayed(task, 4000L)
                    InterstitialAdState.preloadTask = task
                }
                result.success(true)
            }
            "showSplashAd" -> {
                // 单飞：已有开屏在展示或 SDK 未就绪时直接放行
                if (AdState.splashOverlay != null || !AdMix.isReady()) {
                    Log.w("AdmixChannel", "showSplashAd: 未就绪或正在展示，放行")
                    AdState.reply(result, "failed")
                    return
                }
                // A finishing or destroyed activity cannot host the overlay, so the request fails
                // before any view is added.
                if (activity.isFinishing || activity.isDestroyed) {
                    AdState.reply(result, "failed")
                    return
                }
                // The overlay and its controls are added directly to the window decor view, which
                // must be a FrameLayout; otherwise the call fails.
                val decor = activity.window.decorView as? FrameLayout
                if (decor == null) {
                    AdState.reply(result, "failed")
                    return
                }
                val overlay = FrameLayout(activity).apply {
                    // The ARGB literal is larger than Int.MAX_VALUE, so Kotlin types it as Long.
                    // toInt keeps the same 32 bits, giving an opaque background color.
                    setBackgroundColor(0xFF111C3A.toInt())
                    layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }
                // State is written before any SDK call. A non-null splashOverlay is what makes a
                // second showSplashAd fail, and splashDone and splashClicked are reset from any
                // earlier splash.
                AdState.splashOverlay = overlay
                AdState.splashResult = result
                AdState.splashDone = false
                AdState.splashClicked = false
                decor.addView(overlay)
                // Sizes below are in dp scaled by density. At a density of 3.0, the skip button
                // sits 58 * 3 = 174 px from the top and 12 * 3 = 36 px from the end.
                val d = decor.resources.displayMetrics.density
                // 跳过按钮：最顶层 + 半透明圆角 + 白描边
                val skip = TextView(decor.context).apply {
                    text = "跳过 5s"
                    textSize = 13f
                    setTextColor(Color.WHITE)
                    setTypeface(null, Typeface.BOLD)
                    gravity = Gravity.CENTER
                    isClickable = true
                    isFocusable = true
                    // An elevation of d * 100 lifts the button above overlay content drawn at
                    // lower elevation. SplashAdCallback also brings it to the front once the ad
                    // loads and again when it shows.
                    elevation = d * 100f
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = 18f * d
                        setColor(0x66000000)
                        setStroke((1 * d).toInt(), Color.WHITE)
                    }
                    setPadding((16 * d).toInt(), (9 * d).toInt(), (16 * d).toInt(), (9 * d).toInt())
                }
                val spLp = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END).apply {
                    topMargin = (58 * d).toInt()
                    marginEnd = (12 * d).toInt()
                }
                decor.addView(skip, spLp)
                AdState.skipView = skip
                // The label text and the counter both start at 5, and the first tick is posted one
                // second later. Changing the length means changing the text, the IntRef and the
                // CountdownTask argument together.
                val countdown = Ref.IntRef().apply { element = 5 }
                val ticker = CountdownTask(skip, 5, countdown)
                AdState.handler.postDelayed(ticker, 1000L)
                skip.setOnClickListener(SkipClickListener(1, skip))
                // “广告”角标：左上角
                val ad = TextView(decor.context).apply {
                    text = "广告"
                    textSize = 12f
                    setTextColor(Color.WHITE)
                    setBackgroundColor(0x55000000)
                    setPadding((6 * d).toInt(), (2 * d).toInt(), (6 * d).toInt(), (2 * d).toInt())
                    elevation = d * 100f
                }
                val adLp = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.START).apply {
                    topMargin = (60 * d).toInt()
                    marginStart = (12 * d).toInt()
                }
                decor.addView(ad, adLp)
                AdState.adLabel = ad
                // splash_1 is the ad unit requested. The SplashAd is kept in AdState alongside the
                // overlay.
                val splash = SplashAd("splash_1")
                AdState.splashAd = splash
                // The 8000 ms load timeout is stored in AdState.loadTimeout so that
                // SplashAdCallback.onAdLoaded can remove it once an ad arrives.
                AdState.loadTimeout = TimeoutTask(1)
                AdState.handler.postDelayed(AdState.loadTimeout!!, 8000L)
                try {
                    splash.load(activity, SplashAdCallback(splash, overlay, decor))
                } catch (t: Throwable) {
                    Log.e("AdmixChannel", "splash 请求异常", t)
                    AdState.finishSplash("failed")
                }
            }
            "setPersonalizedState" -> {
                // SDK 已初始化后无法再调 limitPersonalAds，偏好在下次启动时生效
                val limited = call.argument<Boolean>("limited")
                // The argument is only logged and this handler stores nothing. The next init reads
                // flutter.wanaan.ad.personalized instead.
                Log.i("AdmixChannel", "个性化偏好将在下次启动生效（limited=$limited）")
                result.success(null)
            }
            "showRewardAd" -> {
                // A stored rewardResult means a reward request is still open, so an overlapping
                // call fails instead of replacing it.
                if (AdState.rewardResult != null) {
                    AdState.reply(result, "failed")
                    return
                }
                if (!AdMix.isReady() || activity.isFinishing || activity.isDestroyed) {
                    AdState.reply(result, "failed")
                    return
                }
                // The result is stored before load so RewardAdCallback sees the request as open. A
                // RewardState per request is shared by the callback and the timeout task, and its
                // settled flag gates each finishReward call.
                AdState.rewardResult = result
                val ad = RewardAd("reward_1")
                AdState.rewardAd = ad
                val state = RewardState()
                AdState.rewardState = state
                AdState.rewardTimeout = DelayedTask(state, 3, ad)
                // The 12000 ms timeout is removed by RewardAdCallback.onAdShow, so it covers only
                // the load-and-show phase, not playback.
                AdState.handler.postDelayed(AdState.rewardTimeout!!, 12000L)
                try {
                    ad.load(activity, RewardAdCallback(ad, activity, state))
                } catch (t: Throwable) {
                    Log.e("AdmixChannel", "reward 请求异常", t)
                    // Setting settled before finishReward keeps any later callback on this state
                    // from finishing the request a second time.
                    if (!state.settled) {
                        state.settled = true
                        AdState.finishReward(ad, "failed")
                    }
                }
            }
            "showInterstitialAd" -> {
                // InterstitialSdk.initialized is set by the start path after a successful init, so
                // calling show before start answers failed.
                if (!InterstitialSdk.initialized) {
                    Log.w("InterstitialAds", "插屏：SDK 未初始化，直接回 failed")
                    InterstitialAdState.finish(result, "failed")
                    return
                }
                // pendingResult or showing marks an interstitial still in flight. A second request
                // is refused rather than queued.
                if (InterstitialAdState.pendingResult != null || InterstitialAdState.showing) {
                    Log.w("InterstitialAds", "插屏：上一次请求/展示未结束，回 failed")
                    InterstitialAdState.finish(result, "failed")
                    return
                }
                if (activity.isFinishing || activity.isDestroyed) {
                    InterstitialAdState.finish(result, "failed")
                    return
                }
                // cancelPreload runs first, then the result is stored and a 12000 ms timeout is
                // posted. A preloaded ad is shown directly; otherwise a fresh load starts through
                // InterstitialLoadTask.
                InterstitialSdk.cancelPreload()
                InterstitialAdState.pendingResult = result
                InterstitialAdState.timeoutTask = TimeoutTask(4)
                InterstitialAdState.handler.postDelayed(InterstitialAdState.timeoutTask!!, 12000L)
                val preload = InterstitialAdState.preloaded
                if (preload != null) {
                    Log.i("InterstitialAds", "插屏：使用预热素材")
                    InterstitialAdState.showPreloaded(activity, preload)
                } else {
                    InterstitialAdState.loadAd(InterstitialLoadTask(3), activity)
                }
            }
            else -> result.notImplemented()
        }
    }
}
