/*
 * A LottieAnimationView whose two setAnimation overrides load the composition themselves and catch
 * any exception, so a missing or malformed animation is only logged instead of thrown. Each
 * override reads the asset or raw resource stream synchronously and parses it as JSON under its
 * own cache key. It then closes the stream and applies the composition only when parsing produced
 * one.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import java.io.InputStream
import java.util.zip.ZipInputStream
import tv.athena.klog.api.KLog

class SafetyLottieView : LottieAnimationView {

    companion object {
        const val TAG = "SafetyLottieView"
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr)

    /**
     * We need to catch the exception
     */
    override fun setAnimation(assetName: String) {
        try {
            KLog.info(TAG, "Load Animation Begin! $assetName")
            val context: Context = getContext();

            var `is`: InputStream = context.getAssets().open(assetName);
            // For a .zip asset only the first entry is read, so the archive must hold the
            // animation JSON as its first entry.
            if (assetName.endsWith(".zip", ignoreCase = true)) {
                `is` = ZipInputStream(`is`).also { it.nextEntry }
            }
            val composition: LottieResult<LottieComposition> =
                LottieCompositionFactory.fromJsonInputStreamSync(`is`, "key_asset_$assetName");
            // The close has its own guard so that a close failure still lets the parsed
            // composition be applied.
            try {
                `is`.close();
            } catch (e: Exception) {
                e.printStackTrace();
            }

            // A failed parse leaves value null, and the view keeps whatever composition it already
            // had.
            composition.value?.let {
                setComposition(it);
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    override fun setAnimation(@RawRes rawRes: Int) {
        try {
            val context: Context = getContext();
            val `is`: InputStream = context.resources.openRawResource(rawRes);
            val compositionResult: LottieResult<LottieComposition> =
                LottieCompositionFactory.fromJsonInputStreamSync(`is`, "key_raw_$rawRes");
            try {
                `is`.close();
            } catch (e: Exception) {
                e.printStackTrace();
            }
            compositionResult.value?.let {
                setComposition(it);
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
