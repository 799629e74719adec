package com.allalin.pdflibrary.views

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.activity.result.ActivityResultLauncher
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.allalin.pdflibrary.models.listeners.DocEventListener
import com.allalin.pdflibrary.models.listeners.GestureEventListener
import com.allalin.pdflibrary.models.listeners.PageEventListener
import com.zaltero.sdk.PDFException
import com.zaltero.sdk.PDFViewCtrl
import com.zaltero.sdk.common.Progressive
import com.zaltero.sdk.common.Renderer
import com.zaltero.sdk.pdf.PDFDoc
import com.zaltero.sdk.pdf.PDFPage
import com.zaltero.sdk.rms.RmsSecurityHandler

/**
 * The reader's page view: opens the document (a rights-protected one through the rights service),
 * shows its current page (with the other page of its spread in two-up mode), tells its listeners
 * of the document, page and touch events, turns the page on a swipe, and hands a tapped link to the
 * app's handler.
 */
class TWXPdfViewCtrl(context: Context, attrs: AttributeSet?) : PDFViewCtrl(context, attrs) {
    private val pageListeners = ArrayList<PageEventListener>()
    private val gestureListeners = ArrayList<GestureEventListener>()
    private val docListeners = ArrayList<DocEventListener>()
    private var pdfHandler: TWXPdfIHandler? = null
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var twoUp = false
    private var doc: PDFDoc? = null
    private var rmsHandler: RmsSecurityHandler? = null
    private var pageBitmap: Bitmap? = null

    var currentPage = 0
        private set

    val pageCount: Int
        get() = doc?.pageCount ?: 0

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // map calls every listener before any looks at the results, so a true from one never skips
        // the rest; one true claims the gesture.
        override fun onDown(e: MotionEvent) = gestureListeners.map { it.onDown(e) }.any { it }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val url = linkAt(e.x, e.y)
            // A tap on a link goes only to the handler; the gesture listeners don't hear it.
            if (url != null && attachedActivity != null) {
                pdfHandler?.onLinkClicked(attachedActivity, launcher!!, url)
            } else {
                gestureListeners.forEach { it.onSingleTapUp(e) }
            }
            return true
        }

        /** A swipe to the left turns to the next page (in two-up mode the next spread), one to the right to the previous one. */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A mostly vertical fling is left unhandled.
            if (Math.abs(velocityX) <= Math.abs(velocityY)) return false
            val shown = spread(currentPage)
            // Before the first page the target is negative, past the last it is pageCount or more;
            // gotoPage ignores both.
            gotoPage(if (velocityX < 0) shown.last + 1 else spread(shown.first - 1).first)
            return true
        }
    })

    fun registerPageEventListener(listener: PageEventListener) = pageListeners.add(listener)

    fun registerGestureEventListener(listener: GestureEventListener) = gestureListeners.add(listener)

    fun registerDocEventListener(listener: DocEventListener) = docListeners.add(listener)

    /** Opens the document; the listeners hear of it on the main thread once it is open. */
    fun init(handler: TWXPdfIHandler, launcher: ActivityResultLauncher<Intent>, twoUp: Boolean, path: String?, password: String) {
        pdfHandler = handler
        this.launcher = launcher
        this.twoUp = twoUp
        // The document opens on the calling thread; doc is set only on the main thread, where
        // drawing and touches read it.
        val opened = open(path, password.toByteArray()) ?: return
        Handler(Looper.getMainLooper()).post {
            doc = opened
            docListeners.forEach { it.onDocOpened(opened, 0) }
            invalidate()
        }
    }

    private fun load(document: PDFDoc, password: ByteArray): Boolean {
        val loading = document.startLoad(password, true, null)
        var state = Progressive.e_ToBeContinued
        // Resumed until it stops asking to continue; any end other than e_Finished counts as a
        // failure.
        while (state == Progressive.e_ToBeContinued) {
            state = loading.resume()
        }
        return state == Progressive.e_Finished
    }

    /** The loaded document, or null when it cannot be opened or the rights service refuses it. */
    private fun open(path: String?, password: ByteArray): PDFDoc? {
        val document = PDFDoc(path ?: return null)
        if (load(document, password)) return document
        // Only a document that fails a plain load is tried as a rights-protected one; -1 means it
        // is not one.
        val rmsType = RmsSecurityHandler.detectRmsType(document)
        if (rmsType == -1) {
            Log.e("TWXPdfViewCtrl", "Cannot open $path")
            return null
        }
        return try {
            val rms = RmsSecurityHandler(this)
            rmsHandler = rms
            rms.setRmsType(rmsType)
            // A wrapped document is opened through the rights service; an unwrapped one is
            // decrypted as it is.
            val protected = if (document.wrapperType != 0) rms.openDocument(document, path, null, null) else document
            rms.registerDecryption(protected)
            if (load(protected, password)) protected else null
        } catch (e: PDFException) {
            Log.e("TWXPdfViewCtrl", "The rights service refused $path", e)
            null
        }
    }

    fun gotoPage(page: Int) {
        if (page < 0 || page >= pageCount) return
        val previous = currentPage
        currentPage = page
        // Dropped so the next onDraw renders the new page or spread.
        pageBitmap = null
        invalidate()
        pageListeners.forEach {
            it.onPageChanged(previous, page)
            it.onPageVisible(page)
        }
    }

    /** The pages shown with the page: itself, and in two-up mode its spread (0), (1, 2), (3, 4)… */
    private fun spread(page: Int): IntRange {
        // In two-up mode page 0 stands alone and pages pair as (1, 2), (3, 4): page 2 gives 2 - 1
        // + 0 = 1, page 3 gives 3 - 1 + 1 = 3.
        val first = if (!twoUp || page == 0) page else page - 1 + page % 2
        // The pair is cut at the last page: with 4 pages, spread(3) is 3..3.
        val last = if (!twoUp || first == 0) first else minOf(first + 1, pageCount - 1)
        return first..last
    }

    /** The shown pages and where they are: the current page's spread. */
    private fun layoutPages(): List<Pair<PDFPage, Rect>> {
        val document = doc ?: return emptyList()
        val pages = spread(currentPage).map { document.getPage(it) }
        // One scale fits the pages' total width and the tallest height: two 600×800 pages in a
        // 1200×800 view get scale 1.
        val scale = minOf(width / pages.sumOf { it.width.toDouble() }, height / pages.maxOf { it.height.toDouble() })
        var left = ((width - pages.sumOf { it.width * scale }) / 2).toInt()
        return pages.map {
            val rect = Rect(left, ((height - it.height * scale) / 2).toInt(), left + (it.width * scale).toInt(), 0)
            rect.bottom = rect.top + (it.height * scale).toInt()
            left = rect.right
            Pair(it, rect)
        }
    }

    private fun linkAt(x: Float, y: Float): String? {
        val (page, rect) = layoutPages().firstOrNull { it.second.contains(x.toInt(), y.toInt()) } ?: return null
        // PDF y grows upward from the page's bottom, the view's y downward, hence the flip: a tap
        // on the rect's top edge maps to y = page height.
        return page.getLinkAtPoint((x - rect.left) * page.width / rect.width(), page.height - (y - rect.top) * page.height / rect.height())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (doc == null || width == 0 || height == 0) return
        // The rendered bitmap is kept until the view's size changes or gotoPage drops it.
        val bitmap = pageBitmap?.takeIf { it.width == width && it.height == height } ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            for ((page, rect) in layoutPages()) {
                Renderer(bitmap, true).startRender(page, page.getDisplayMatrix(rect.left, rect.top, rect.width(), rect.height(), 0), null)
            }
            pageBitmap = bitmap
        }
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    /**
     * The gesture detector goes first; what it leaves unhandled goes to the SDK view.
     */
    override fun onTouchEvent(event: MotionEvent) = gestures.onTouchEvent(event) || super.onTouchEvent(event)

    /** The view renders only when drawn, so there is nothing to hold or resume between these. */
    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroyFragment() {
        rmsHandler?.release()
        // Afterwards pageCount is 0 and onDraw draws nothing.
        doc?.delete()
        doc = null
    }
}
