/*
 * On engine setup, puts an AdmixMethodHandler on each of the two Flutter channels, both bound to
 * this activity: mode 0 serves ads and mode 1 serves Alipay.
 */
package com.jchl.wad

import app.ads.AdmixMethodHandler

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, ADS_CHANNEL).setMethodCallHandler(AdmixMethodHandler(this, 0))
        MethodChannel(messenger, ALIPAY_CHANNEL).setMethodCallHandler(AdmixMethodHandler(this, 1))
    }

    companion object {
        /**
         * These names must match the channel names the Dart side uses.
         */
        const val ADS_CHANNEL = "wanaan/admix"
        const val ALIPAY_CHANNEL = "wanaan/alipay"
    }
}
