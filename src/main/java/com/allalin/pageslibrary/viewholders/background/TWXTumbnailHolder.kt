/*
 * Shows the slice of a page's thumbnail image that lies behind one element. On each bind, a
 * coroutine on the IO dispatcher asks the adapter's listener for the thumbnail file. It maps the
 * element's frame from layout units onto the image's pixels, decodes only that region at reduced
 * size and posts the bitmap to the view on the main thread. Any earlier decode is cancelled first,
 * and an IOException is reported through the adapter's listener on the main thread. Unbinding
 * clears the bitmap.
 */
package com.allalin.pageslibrary.viewholders.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.Build
import android.widget.ImageView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import java.io.File
import java.io.IOException
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TWXTumbnailHolder(context: Context) : TWXBaseArticleViewHolder<ImageView, TWXTumb>(context, ImageView(context)) {

    /**
     * With a sample size of 2, a 400×300 region decodes to 200×150. RGB_565 keeps no alpha and
     * uses 2 bytes per pixel, so that bitmap is about 60 KB.
     */
    private val bitmapOptions = BitmapFactory.Options().apply {
        inPreferredConfig = Bitmap.Config.RGB_565
        inSampleSize = 2
        inJustDecodeBounds = false
    }

    private var decodeJob: Job? = null

    override fun onBind(obj: TWXTumb?, adapter: TWXArticleRecyclerPageAdapter?, isList: Boolean) {
        super.onBind(obj, adapter, isList)
        // A new scope per bind; the previous bind's decode is cancelled so it cannot overwrite
        // the newer image.
        val ioScope = CoroutineScope(Dispatchers.IO)
        decodeJob?.cancel()
        decodeJob = ioScope.launch {
            try {
                val file = adapter!!.listener.getTumbUrl(obj)
                // Nothing is decoded when the scale is not positive or the file is null or
                // missing, so the view keeps whatever it showed.
                if (adapter.scale > 0 && (file?.exists() == true)) {
                    val decoder: BitmapRegionDecoder? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        BitmapRegionDecoder.newInstance(file.absolutePath)
                    } else {
                        @Suppress("DEPRECATION")
                        BitmapRegionDecoder.newInstance(file.absolutePath, true)
                    }

                    // The region always starts at the image's left edge; only the vertical offset
                    // follows the element.
                    val containerStartX = 0.0
                    val containerStartY = obj!!.getStartY(adapter.scale)
                    val containerHeight = obj.getHeight(adapter.scale)
                    val containerWidth = obj.getWidth(adapter.scale)

                    // Map the element's frame from layout coordinates onto the thumbnail's pixels
                    val targetRatio = decoder!!.height.toDouble() / obj.parent!!.getHeight(adapter.scale)
                    // The ratio comes from heights only and is applied to both axes. For example,
                    // an image 1000 px high and a parent 2000 units high give 0.5. An element at
                    // startY 400, 600 high and 800 wide then maps to the rect (0, 200, 400, 500).
                    val targetHeight = containerHeight * targetRatio
                    val targetWidth = containerWidth * targetRatio
                    val targetX = containerStartX * targetRatio
                    val targetY = containerStartY * targetRatio

                    // Frames of zero size skip decoding. Left and top are truncated while right
                    // and bottom are rounded up with ceil, so fractional edges stay inside the
                    // region.
                    if (targetWidth > 0 && targetHeight > 0) {
                        val bitmap = decoder.decodeRegion(Rect(
                            targetX.toInt(),
                            targetY.toInt(),
                            ceil(targetX + targetWidth).toInt(),
                            ceil(targetY + targetHeight).toInt()
                        ), bitmapOptions)

                        // The bitmap is set on the main thread because views may only be changed
                        // there.
                        withContext(Dispatchers.Main) {
                            baseView!!.setImageBitmap(bitmap)
                        }
                    }
                }
            } catch (e: IOException) {
                // The error is handed to the listener on the main thread, like the bitmap.
                withContext(Dispatchers.Main) {
                    adapter!!.listener.onArticlePageException(e)
                }
            }
        }
    }

    /**
     * These lifecycle hooks do nothing for a thumbnail.
     */
    override fun onStartRescale() {}
    override fun onEndRescale() {}
    override fun onBackgroundIsLoaded() {}
    override fun getId(): String = "thumb"
    override fun onReset(hasOrientationChanged: Boolean, isConfigChanged: Any?) {}
    override fun onPause() {}
    override fun onResume() {}
    override fun onUnBind() {
        baseView!!.setImageBitmap(null)
    }

    override fun onDestroy() {
        baseView!!.setImageDrawable(null)
    }

    /**
     * A null or missing file leaves the view unchanged.
     */
    interface Listener {
        fun getTumbUrl(tumb: TWXTumb?): File?
    }


    /**
     * FIT_XY stretches the sampled region to fill the view's bounds. The negative elevation draws
     * it beneath siblings with higher elevation.
     */
    init {
        baseView!!.scaleType = ImageView.ScaleType.FIT_XY
        baseView.elevation = -10f
    }
}
