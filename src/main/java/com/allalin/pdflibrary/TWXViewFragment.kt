/*
 * Hosts the PDF viewer in a fragment, with a sliding side panel that shows either the table of
 * contents or search results, and reads pages aloud with text-to-speech. newInstance packs the
 * reader options and flags into arguments, and onCreateView reads them back, attaches page,
 * gesture and document listeners to the viewer and initializes it. Page changes go from the
 * viewer's listeners to the host listener, the page label, the optional saved read position and
 * the page text used for accessibility and speech. One list serves the side panel, and its adapter
 * is swapped between the TOC adapter and the search adapter. Once speech is enabled, each finished
 * page moves the viewer to the next page and reads that one, until the last page.
 */
package com.allalin.pdflibrary

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.zaltero.sdk.PDFException
import com.zaltero.sdk.pdf.PDFDoc
import com.allalin.pdflibrary.databinding.FragmentPdfReaderBinding
import com.allalin.pdflibrary.handler.TWXPdfPagesHandler
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter
import com.allalin.pdflibrary.models.TWXPdfPageHelper
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.models.TWXPdfSearchItem
import com.allalin.pdflibrary.models.listeners.DocEventListener
import com.allalin.pdflibrary.models.listeners.GestureEventListener
import com.allalin.pdflibrary.models.listeners.PageEventListener

import java.util.Locale

class TWXViewFragment : Fragment() {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so every call on it goes
     * through a null-safe call.
     */
    private var mListener: ViewFragmentListener? = null
    private var options: TWXPdfReaderOptions? = null
    private var isSecureWhenBackground: Boolean = false
    private var isSearchVisible: Boolean = false
    private var isTocVisible: Boolean = false
    private var isSavePdfReadPosition: Boolean = false
    private var isPdfTextExtracted : Boolean = false
    /**
     * Index of the page last reported visible by the viewer; the speech completion handler reads
     * the next page from here.
     */
    var pageNumber = 0
    var pdfDocument: PDFDoc? = null

    /**
     * The host activity must implement this, together with the TOC item and search item callbacks
     * that the two list adapters call directly.
     */
    interface ViewFragmentListener : TWXTocRecyclerViewAdapter.TocItemListener, TWXPdfSearchItemRecyclerViewAdapter.OnSearchItemListener {
        fun onDocumentClicked()
        fun onPageChanged(page: Int)
        fun onOpenTocView()
        fun onCloseTocView()
        fun onOpenSearchView()
        fun onCloseSearchView()
    }

    companion object {

        const val MESSAGE_COLLECTION_ID = "com.allalin.twixlreader.COLLECTION_ID"

        private const val ARG_TWX_OPTIONS = "com.allalin.ARG_OPTIONS"
        private const val ARG_TWX_SECURE_WHEN_BACKGROUND = "com.allalin.ARG_TWX_SECURE_WHEN_BACKGROUND"

        /**
         * Keys used here must match the ones read back in onCreateView, including the literal
         * "savePdfReadPosition" key.
         */
        fun newInstance(options: TWXPdfReaderOptions?, isSecureWhenBackground: Boolean, isSavePdfReadPosition: Boolean): TWXViewFragment {
            val args = Bundle()
            try {
                args.putParcelable(Companion.ARG_TWX_OPTIONS, options)
                args.putBoolean(ARG_TWX_SECURE_WHEN_BACKGROUND, isSecureWhenBackground)
                args.putBoolean("savePdfReadPosition", isSavePdfReadPosition)
            } catch (ignored: Exception) { }

            val fragment = TWXViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var binding: FragmentPdfReaderBinding? = null
    private var recyclerviewWidth = 0
    private var searchItemRecyclerViewAdapter: TWXPdfSearchItemRecyclerViewAdapter? = null
    private var tocRecyclerViewAdapter: TWXTocRecyclerViewAdapter? = null

    /**
     * Last state shown by showSidePanel; -2 is not a state any caller passes, so after
     * hideSidePanel resets to it the next show always applies its layout and animation.
     */
    private var laststate = -2

    internal lateinit var parentContext: Context
    private var isSpeechToTextEnabled: Boolean = false

    /**
     * Reads a collection id from the result of an activity started by the viewer and forwards it
     * to the host, which must be a TWXPdfViewActivity for the cast to succeed.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val extras = result.data?.extras
        val extra = extras?.getString(MESSAGE_COLLECTION_ID)
        extra?.let { (requireActivity() as TWXPdfViewActivity).goToCollection(it) }
    }

    /**
     * Created on first use; the init callback attaches the progress listener only when the engine
     * reports SUCCESS, so without that no page advancing happens.
     */
    private val textToSpeechEngine: TextToSpeech by lazy {
        try {
            TextToSpeech(requireContext()) {
                if (it == TextToSpeech.SUCCESS) {
                    textToSpeechEngine.setOnUtteranceProgressListener(object :
                        UtteranceProgressListener() {
                        override fun onStart(utteranceId: String) {
                        }

                        // Called off the main thread, so viewer changes are posted to the UI
                        // thread; while a next page exists it turns the page, updates the label
                        // and reads that page, which chains reading through the whole document.
                        override fun onDone(utteranceId: String) {
                            activity?.runOnUiThread {
                                if (pageNumber + 1 < binding!!.pdfviewer.pageCount){
                                    binding!!.pdfviewer.gotoPage(pageNumber+1)
                                    onPageChanged(pdfDocument, pageNumber+1)
                                    playPdfTextToSpeech(null)
                                }
                                else {
                                    textToSpeechEngine.stop()
                                    (parentContext as? TWXPdfViewActivity)?.pauseSpeechConfig()
                                }
                            }
                        }

                        override fun onError(p0: String?) {
                            Log.i("TextToSpeech", "On Error")
                        }
                    })
                }
            }
        } catch (e: Exception) {
            throw IllegalStateException(e.toString())
        }
    }

    /**
     * Returns false only when a mapped language is reported unsupported, after showing a toast; an
     * undetermined ("und") or unmapped code keeps the engine's current language and returns true.
     */
    private fun getLocaleLanguage(language: String):Boolean{
        if (language != "und"){
            val detectLang = when (language) {
                // This branch wins over the fixed codes below: if the device country is "IT", the
                // code "it" maps to null here and the engine language is left unchanged.
                Locale.getDefault().country.lowercase(Locale.getDefault()) -> null
                "it" -> Locale.ITALIAN
                "en" -> Locale.UK
                "fr" -> Locale.FRENCH
                "de" -> Locale.GERMAN
                "ja" -> Locale.JAPANESE

                else -> null
            }
            if (detectLang != null) {
                if (textToSpeechEngine.isLanguageAvailable(detectLang) == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(context, getString(R.string.language_speech_not_suported, language.uppercase(Locale.getDefault())), Toast.LENGTH_LONG).show()
                    return false
                } else {
                    textToSpeechEngine.language = detectLang
                }
            }
        }
        return true
    }

    /**
     * From API 30 the width is the window bounds minus the left and right system bar insets; older
     * versions use the display metrics width.
     */
    private fun getScreenWidth(activity: Activity): Int {
        return if (SDK_INT >= 30) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val outMetrics = DisplayMetrics()
            val display = activity.windowManager.defaultDisplay
            display.getMetrics(outMetrics)
            outMetrics.widthPixels
        }
    }

    /**
     * Resets laststate so that the next showSidePanel call always lays out the panel again; the
     * child views are hidden only once the slide-out animation ends.
     */
    private fun hideSidePanel() {
        binding!!.tocView.visibility = View.GONE
        laststate = -2
        binding!!.tocView.animate().translationX(recyclerviewWidth.toFloat())
                .setInterpolator(AccelerateInterpolator()).withEndAction {
                    binding!!.list.visibility = View.GONE
                    binding!!.nothingFoundText.visibility = View.GONE
                    binding!!.progressBar.visibility = View.GONE
                }
                .start()
    }

    /**
     * The label uses the viewer's current page rather than the page argument: with the viewer on
     * index 0 of a 10 page document it reads "1 of 10".
     */
    fun onPageChanged(doc: PDFDoc?, page: Int) {
        mListener?.onPageChanged(page)
        // May be called from the speech callback, so the label update is posted to the UI thread.
        activity?.runOnUiThread {
            try {
                val label = (binding!!.pdfviewer.currentPage + 1).toString() + " of " + doc?.pageCount
                binding?.pageNumbering?.text = label
            } catch (e: PDFException) {
                e.printStackTrace()
            }
        }

        // Stores the read position only when enabled; the stored value is the page argument.
        if (isSavePdfReadPosition)
            TWXPdfPagesHandler.includePageStatus("${options!!.path}", page, requireContext())

    }

    /**
     * The panel width is the smaller of the TOC item dimension and two thirds of the screen width:
     * on a 1080 px screen with a 900 px dimension it becomes 720 px.
     */
    private fun setWidthOfRecyclerView() {
        recyclerviewWidth =
            binding!!.tocView.resources.getDimension(R.dimen.max_width_toc_item).coerceAtMost(
                    getScreenWidth(binding!!.tocView.context as Activity).toFloat() * 2 / 3
            ).toInt()
        binding!!.tocView.layoutParams.width = recyclerviewWidth
        binding!!.tocView.requestLayout()
        binding!!.tocView.visibility = View.GONE
    }

    /**
     * State is a result count: negative shows the progress bar, zero shows the nothing-found text,
     * and any positive value shows the list.
     */
    private fun showSidePanel(state: Int) {
        binding!!.tocView.visibility = View.VISIBLE
        // Repeating the last state only makes the panel visible again, without resetting its
        // children or animating again.
        if (laststate == state) return
        if (binding == null) return
        if (state < 0) {
            binding!!.progressBar.visibility = View.VISIBLE
            binding!!.nothingFoundText.visibility = View.GONE
            binding!!.list.visibility = View.GONE
        } else if (state == 0) {
            binding!!.progressBar.visibility = View.GONE
            binding!!.nothingFoundText.visibility = View.VISIBLE
            binding!!.list.visibility = View.GONE
        } else {
            binding!!.progressBar.visibility = View.GONE
            binding!!.nothingFoundText.visibility = View.GONE
            binding!!.list.visibility = View.VISIBLE
        }
        // Slides the panel from its hidden offset back to its resting position.
        binding!!.tocView.animate().translationX(0f).setInterpolator(DecelerateInterpolator()).start()
        laststate = state
    }

    private fun speakTextToSpeech(text: String?) {
        // QUEUE_FLUSH drops anything still queued, so only the newest page is read; the fixed
        // utterance id is what the progress listener receives.
        textToSpeechEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts1")
    }


    /**
     * Language identification runs asynchronously, and both of its listeners run on the main
     * thread.
     */
    private fun textToSpeech (text: String?){
        if (text != null) {
            // Identify the language of the text on device, then speak it in that language
            val task = LanguageIdentification.getClient().identifyLanguage(text)

            val onLanguageIdentified: (String?) -> Unit = { language ->
                if (getLocaleLanguage(language!!)){
                    speakTextToSpeech(text)
                }
                else{
                    (parentContext as? TWXPdfViewActivity)?.pauseSpeechConfig()
                }
            }
            val mainExecutor = TaskExecutors.MAIN_THREAD
            task.addOnSuccessListener(mainExecutor) {
                onLanguageIdentified(it)
            }
            // If detection fails, the text is still spoken in whatever language the engine already
            // has.
            task.addOnFailureListener(mainExecutor) { e: Exception ->
                Log.d("Language error", "Error when detecting language")
                speakTextToSpeech(text)
            }
        }

    }

    /**
     * Hides the panel only while search is open and the list still holds the search adapter, so an
     * open TOC is left alone.
     */
    fun closeSearch(notifyListener: Boolean) {
        if (isSearchVisible) {
            if (binding?.list?.adapter is TWXPdfSearchItemRecyclerViewAdapter) {
                isSearchVisible = false
                if (notifyListener) {
                    mListener?.onCloseSearchView()
                }
                hideSidePanel()
            }
        }
    }

    /**
     * Does nothing until the view is created.
     */
    fun goToPage(page: Int) {
        binding?.pdfviewer?.gotoPage(page)
    }


    fun isTocVisible() : Boolean {
        return isTocVisible
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast when the host does not implement the listener interface, since the adapters
        // and page callbacks rely on it.
        if (context is ViewFragmentListener) {

            mListener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // From API 33 the type-safe getParcelable overload is used; older versions use the
        // deprecated generic form.
        options = if (SDK_INT >= 33)
            requireArguments().getParcelable(ARG_TWX_OPTIONS, TWXPdfReaderOptions::class.java)
        else
            requireArguments().getParcelable<TWXPdfReaderOptions>(ARG_TWX_OPTIONS)
        isSecureWhenBackground = requireArguments().getBoolean(ARG_TWX_SECURE_WHEN_BACKGROUND)
        isSavePdfReadPosition = requireArguments().getBoolean("savePdfReadPosition")

        // Inflate the layout for this fragment
        binding = FragmentPdfReaderBinding.inflate(layoutInflater)
        val view = binding!!.root

        // Set up TocRecyclerView
        setWidthOfRecyclerView()
        // Starts the panel at its hidden offset, matching the translation hideSidePanel animates
        // to.
        binding?.tocView?.x = recyclerviewWidth.toFloat()
        val tempArray = ArrayList<TWXPdfSearchItem>()
        // The search adapter starts empty and is filled by onSearchUpdated.
        searchItemRecyclerViewAdapter = TWXPdfSearchItemRecyclerViewAdapter(tempArray, mListener)
        val color = requireContext().getColor(android.R.color.transparent)
        view.background = ColorDrawable(color)

        val doc = options!!.doc
        if (doc != null) {

            // set page number
            try {
                val label = (binding!!.pdfviewer.currentPage + 1).toString() + " of " + doc.pageCount
                binding!!.pageNumbering.text = label
            } catch (e: PDFException) {
                e.printStackTrace()
            }

            binding!!.pdfviewer.registerPageEventListener(object : PageEventListener {
                override fun onPageChanged(prevPageIndex: Int, curPageIndex: Int) {
                    this@TWXViewFragment.onPageChanged(doc, curPageIndex)
                }

                // Each visible page updates the accessibility text and, if speech is on, reads the
                // new page; the flag tells onDocOpened that the text was already extracted.
                override fun onPageVisible(index: Int) {
                    if (pdfDocument != null) {
                        pdfTextAccesibility(pdfDocument, index)
                        if (isSpeechToTextEnabled) {
                            playPdfTextToSpeech(null)
                        }
                        isPdfTextExtracted = true
                        pageNumber = index
                    }
                }
            })

            binding!!.pdfviewer.registerGestureEventListener(object : GestureEventListener {
                // A tap while either panel is open only closes the panels; otherwise it is
                // reported to the host as a document click.
                override fun onSingleTapUp(p0: MotionEvent?): Boolean {
                    if (isSearchVisible || isTocVisible()) {
                        closeSearch(true)
                        setVisibilityToc(mShouldShowTocViewState = false)
                        isSearchVisible = false
                    } else {
                        mListener?.onDocumentClicked()
                    }
                    return false
                }

                override fun onDown(motionEvent: MotionEvent?): Boolean {
                    return true
                }

            })

            binding!!.pdfviewer.registerDocEventListener(object : DocEventListener {
                // Jumps to the starting page, and extracts its text only if no onPageVisible call
                // has done so; clearing the flag afterwards lets a later open extract again.
                override fun onDocOpened(pdfDocument: PDFDoc?, errCode: Int) {
                    this@TWXViewFragment.pdfDocument = pdfDocument
                    binding!!.pdfviewer.gotoPage(options!!.page)

                    if (!isPdfTextExtracted) {
                        pdfTextAccesibility(pdfDocument, options!!.page)
                    }

                    isPdfTextExtracted = false
                }
            })

            // Initialize the page holder
            binding!!.pdfviewer.init(options!!.handler!!, launcher, options!!.isTwoUp, options!!.path, options!!.password!!)

            binding!!.pdfviewer.gotoPage(options!!.page)

            try {
                // The label shows the starting page from the options until the viewer reports its
                // own page changes.
                binding!!.pageNumbering.text = (options!!.page + 1).toString() + " of " + options!!.doc!!.pageCount
            } catch (e: PDFException) {
            }

            binding!!.list.layoutManager = LinearLayoutManager(activity)
            tocRecyclerViewAdapter = TWXTocRecyclerViewAdapter(activity, mListener!!, options!!)
            binding!!.list.adapter = tocRecyclerViewAdapter

        } else {
            Log.e("EMPTY DOCUMENT", "There was no document given to me")

        }
        // Called with a non-null empty string, so language identification runs once on empty text.
        textToSpeech("")
        return view
    }

    override fun onDestroy() {
        binding?.pdfviewer?.onDestroyFragment()
        // Releases the speech engine; since the property is lazy, this creates the engine if it
        // was never used.
        textToSpeechEngine.shutdown()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onPause() {
        // FLAG_SECURE hides the window content in screenshots and the recent apps view while the
        // fragment is in the background.
        if (isSecureWhenBackground) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        binding?.pdfviewer?.onPause()
        super.onPause()
    }

    override fun onResume() {
        if (isSecureWhenBackground) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        binding?.pdfviewer?.onResume()
        super.onResume()
    }

    /**
     * A null list shows the progress bar, an empty list shows the nothing-found text, and 3
     * results call showSidePanel(3), which shows the list.
     */
    fun onSearchUpdated(resultList: List<TWXPdfSearchItem>?) {
        if (binding?.list == null) {
            return
        }
        isSearchVisible = true
        if (resultList == null) {
            showSidePanel(-1)
        } else {
            showSidePanel(resultList.size)
        }

        mListener?.onOpenSearchView()
        if (resultList != null) {
            searchItemRecyclerViewAdapter!!.setData(resultList)
        }
        searchItemRecyclerViewAdapter!!.notifyDataSetChanged()
        // Installing the search adapter is what closeSearch checks for before it hides the panel.
        binding!!.list.adapter = searchItemRecyclerViewAdapter
    }

    override fun onStart() {
        binding?.pdfviewer?.onStart()
        super.onStart()
    }

    override fun onStop() {
        binding?.pdfviewer?.onStop()
        super.onStop()
    }

    /**
     * Puts the page text on the fragment root view as its content description, so accessibility
     * services can read the page; both arguments must be non-null.
     */
    fun pdfTextAccesibility(pdfDocument: PDFDoc?, pageNumber: Int?){
        val pdfText = TWXPdfPageHelper.INSTANCE.getTextFromPdfPage(pdfDocument!!, pageNumber!!)

        if (pdfText != null) {
            this.view?.contentDescription = pdfText
        }

    }

    /**
     * Restarts speech from the viewer's current page; the flag set at the end lets onPageVisible
     * keep reading as pages change.
     */
    fun playPdfTextToSpeech(context: Context?){
        textToSpeechEngine.stop()
        textToSpeech(TWXPdfPageHelper.INSTANCE.getTextFromPdfPage(pdfDocument!!, binding!!.pdfviewer.currentPage))

        // The stored context is later cast to the host activity to reset its speech controls.
        if (context != null){
            parentContext = context
        }

        isSpeechToTextEnabled = true
    }

    fun setVisibilityToc(mShouldShowTocViewState:Boolean){
        if (binding?.list == null) {
            return
        }

        // Hiding happens only while the list holds the TOC adapter, so closing the TOC cannot hide
        // search results.
        isTocVisible = mShouldShowTocViewState
        if (mShouldShowTocViewState) {
            binding!!.list.adapter = tocRecyclerViewAdapter
            // Any positive state shows the list; 2 is used so the TOC list is displayed.
            showSidePanel(2)
            if (mListener != null) {
                mListener!!.onOpenTocView()
            }
        } else {
            if (binding!!.list.adapter is TWXTocRecyclerViewAdapter) {
                hideSidePanel()
                if (mListener != null) {
                    mListener!!.onCloseTocView()
                }
            }
        }
    }

    /**
     * Clearing the flag stops onPageVisible from starting speech on later page changes.
     */
    fun stopTextPageToSpeech(){
        textToSpeechEngine.stop()
        isSpeechToTextEnabled = false
    }
}
