// Stand-in for the AdMix ad SDK (an ad service, not rebuilt here): init keeps the context, the
// config comes from a JSON asset, and start succeeds only when that config holds an ADN.
package com.admix

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.admix.config.ConfigManager

import org.json.JSONObject

object AdMix {
    interface InitListener {
        fun onSuccess()
        fun onFail(e: AdError)
    }

    private val main = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var ready = false

    fun init(context: Context, appId: String, appSecret: String, config: AdMixConfig) {
        this.context = context
    }

    fun loadConfigAsset(name: String) {
        val ctx = checkNotNull(context) { "AdMix.init first" }
        ConfigManager.load(JSONObject(ctx.assets.open(name).bufferedReader().use { it.readText() }))
    }

    fun start(listener: InitListener) {
        main.post {
            if (ConfigManager.hasAdns()) {
                ready = true
                listener.onSuccess()
            } else {
                listener.onFail(AdError(1001, "no ADN configured"))
            }
        }
    }

    fun isReady(): Boolean = ready
}

class AdError(val code: Int, val message: String)

/** The settings have no effect on the stand-in's ads. */
class AdMixConfig private constructor() {
    class Builder {
        fun limitPersonalAds(limit: Boolean) = this
        fun channel(name: String) = this
        fun debug(on: Boolean) = this
        fun build() = AdMixConfig()
    }
}
