// Stand-in for the Flutter engine (the host, not rebuilt here): its Dart executor carries the one
// binary messenger over which the Dart side and the method channels talk.
package io.flutter.embedding.engine

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
