/*
 * Turns a publication XML document, delivered as SAX events, into a list of TWXArticle objects
 * plus the publication-wide settings in publicationSettings. startElement dispatches on the
 * element's local name: container elements such as movies or pagelinks open a fresh list, and item
 * elements are built by parse methods, most of which get their geometry through calcItem from the
 * x, y, w and h attributes. endElement hands each finished list to one target: the current state
 * while parsingState is set, else the current scrollable while parsingScrollable is set, else the
 * current landscape or portrait page chosen by addToPortrait. Text content of elements such as
 * name, title and full is collected by characters into buff while buffering is on. When an article
 * closes it is checked against the publication's declared orientations and appended to the result
 * if valid, so getArticle should be read only after parsing has finished.
 */
package com.allalin.articlelibrary.ui.detail.handler

import android.net.Uri
import android.text.TextUtils
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXArticle
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXWebviewer
import java.util.Locale
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * @property dimensions frame size for device on which the application is running
 */
class TWXPublicationXmlHandler(
    private val dimensions: Array<String>,
    private val listener: TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener
) : DefaultHandler() {

    // global navigation elements' settings
    val publicationSettings = TWXPublication()
    /**
     * Valid articles gathered during the parse. Cleared when a publication element starts, and
     * handed out by getArticle as this same list.
     */
    private val articles = ArrayList<TWXArticle>()
    /**
     * Article being filled. It is created when an article element starts and replaced at its end,
     * and the name, landscape and portrait end tags dereference it with !!, so they need an
     * article to be open.
     */
    private var article: TWXArticle? = null

    /**
     * Chooses where page data goes: true sends page, full and container results to portpage and
     * portpages, false to landpage and landpages. The start tags set it directly, and the end tags
     * set it to the other orientation.
     */
    private var addToPortrait = false
    /**
     * Pages of the current article for each orientation. They are handed to the article by
     * reference and replaced, not cleared, when the article ends.
     */
    private var landpages = ArrayList<TWXPage>()
    private var portpages = ArrayList<TWXPage>()
    /**
     * Pages currently being filled. They start as empty-id, zero-sized placeholders and are
     * replaced by parsePage at each page start.
     */
    private var landpage = TWXPage("", 0.0, 0.0, 0.0, 0.0)
    private var portpage = TWXPage("", 0.0, 0.0, 0.0, 0.0)

    /**
     * Layout size in which width always holds the larger side. parsePublication sets it, and
     * parsePage uses it to decide whether a page is long.
     */
    private var height = 0
    private var width = 0
    /**
     * Counter behind getId. It is never reset, so generated ids stay unique across publications
     * parsed by the same handler.
     */
    private var id = 0

    /**
     * Movies of the movies element currently open. Replaced at each movies start and handed by
     * reference to the target at its end.
     */
    private var movies = ArrayList<TWXMovie>()

    /**
     * Shared by multistates and slideshows elements. Both start tags replace it, and
     * parseMultistate adds each finished item to it.
     */
    private var multistates: ArrayList<TWXMultistate> = ArrayList()
    /**
     * Current multistate or slideshow. It starts as a non-null placeholder, so parseState can read
     * its bounds and write isShowFullscreen even before any multistate element has appeared.
     */
    private var multistate: TWXMultistate? = TWXMultistate("", 0.0, 0.0, 0.0, 0.0)

    /**
     * States of the current multistate. parseMultistate replaces the list for each new multistate,
     * so a list handed to one multistate is not refilled by the next.
     */
    private var states: ArrayList<TWXState> = ArrayList()
    /**
     * Current state, created by parseState. While parsingState is set, container end tags attach
     * their lists to it.
     */
    private var state: TWXState? = null

    /**
     * Most recent button-like item, from a pagelink, weblink, weboverlay, button or standalone
     * action. It is never reset to null, so parseAction can borrow its bounds.
     */
    private var button: TWXButton? = null
    /**
     * Set by parseState from the state's validity and read at the state end tag to decide whether
     * the state joins states.
     */
    private var addStateToStates = false
    /**
     * Scrollable receiving container lists while parsingScrollable is set.
     */
    private var scrollable: TWXScrollable? = null

    // text buffering to keep track of title
    private var buff: StringBuffer? = null
    /**
     * True between the start and end of a text element, so characters only records text for those
     * elements.
     */
    private var buffering = false
    /**
     * Text of the latest title element, used as the title of the first page in each orientation
     * when that orientation closes.
     */
    private var mTitle: String? = null

    /**
     * These lists are null until their container start tag creates them. The parse methods use !!,
     * so an item outside its container throws, and startElement catches and logs the exception.
     */
    private var buttonsPagelinks: ArrayList<TWXButton>? = null
    private var buttonsWeboverlays: ArrayList<TWXButton>? = null
    private var buttonsWeblinks: ArrayList<TWXButton>? = null
    private var webviewers: ArrayList<TWXWebviewer>? = null
    private var buttonsActions: ArrayList<TWXButton>? = null
    private var buttons: ArrayList<TWXButton>? = null
    /**
     * Sounds of the current sounds element. parseSound adds a sound only when it is valid and
     * unique in url and position.
     */
    private var sounds: ArrayList<TWXSound> = ArrayList()
    private var sound: TWXSound? = null
    /**
     * Filled by parseImageSequence and assigned to the current page when imagesequences closes.
     */
    private var sequences: ArrayList<TWXImageSequence>? = null
    /**
     * Filled by parseScrollables and assigned to the current page when scrollables closes.
     */
    private var scrollables: ArrayList<TWXScrollable>? = null

    // flags to track current state
    private var parsingState = false
    /**
     * True from a button start to its end, so action elements inside a button attach to that
     * button rather than to new buttons.
     */
    private var parsingButtons = false
    /**
     * Set when a scrollable starts and cleared at its end. Containers closing in between are given
     * to the scrollable unless a state is open, because the state check comes first.
     */
    private var parsingScrollable = false

    /**
     * Pre-increments the shared counter, so the first id handed out is "1".
     */
    private fun getId(): String {
        id++
        return id.toString()
    }

    /**
     * Returns portpage when the flag is true and landpage otherwise. Callers pass addToPortrait.
     */
    private fun getLandOrPortrait(ignore: Boolean): TWXPage {
        return if (ignore) portpage else landpage
    }

    // determines long pages by comparing the page height with the given screen height
    private fun isLongPage(pageHeight: Double, screenHeight: Int): Boolean {
        // The page must exceed the screen height by more than the margin. With a screen height of
        // 768 and a margin of 2, a height of 770 is not long but 771 is.
        return pageHeight > screenHeight + LONGPAGE_DETECTION_MARGIN
    }

    /**
     * Height correction for layouts that are neither phone nor iPad layouts.
     */
    private fun getXmlCorrection(xmlWidth: Int, xmlHeight: Int): Int {
        // Needs publicationSettings.publicationXml, which parsePublication sets only when a layout
        // attribute was read. Otherwise the !! throws, and parsePage catches and logs it.
        val xmlType = TWXPublicationUtil.getPublicationXmlType(publicationSettings.publicationXml!!)
        val phone = TWXPublicationUtil.getPublicationXmlType(publicationSettings.publicationXml!!).isPhone
        // Tested with the handler's normalized width and height, so a 768x1024 layout counts the
        // same as 1024x768.
        val ipad = isiPadXml(xmlWidth, xmlHeight)

        // Result is 0 for iPad sizes or phone types, 96 for a type named "2560x1600", and 48 for
        // any other type. For example, a 1280x800 layout that is not a phone type gets 48.
        return when {
            !ipad && !phone -> {
                if (xmlType.name.equals("2560x1600", ignoreCase = true)) {
                    96
                } else {
                    48
                }
            }
            else -> 0
        }
    }


    @Suppress
    private fun isiPadXml(width: Int, height: Int): Boolean {
        // True only for a width of 1024 with a height of 768 or 748, which parsePublication's
        // defaults and 1024x768 devices meet.
        return width == 1024 && (height == 768 || height == 748)
    }


    /***************************************************************************************
     *
     * SAX
     *
     **************************************************************************************/

    /***
     * Return all found articles from publication
     */
    fun getArticle(): ArrayList<TWXArticle> {
        // Returns the live list rather than a copy. A later publication start clears it.
        return articles
    }

    /***
     * Starts and ends of all elements of the xml file
     */
    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        // Every branch runs inside this try, so a failure in any element is logged and that
        // element is skipped while parsing goes on. Matching uses localName, so the parser has to
        // report local names.
        try {
            when {
                localName.equals("publication", ignoreCase = true) -> {
                    // Clearing here means a second publication element in the same stream discards
                    // the articles collected so far.
                    articles.clear()
                    // new publication may come in to start so empty old articles
                    parsePublication(attributes)
                }
                localName.equals("article", ignoreCase = true) -> {
                    // The new article must exist before parseArticle, which writes to it through
                    // !!.
                    article = TWXArticle()
                    parseArticle(attributes)
                }
                localName.equals("name", ignoreCase = true) -> {
                    // begin text buffering as the current element has sub-element
                    buff = StringBuffer()
                    buffering = true
                }
                // Pages that follow go to landpage and landpages until the orientation flag
                // changes again.
                localName.equals("landscape", ignoreCase = true) -> {
                    addToPortrait = false
                }
                localName.equals("portrait", ignoreCase = true) -> {
                    addToPortrait = true
                }
                localName.equals("title", ignoreCase = true) -> {
                    // begin text
                    buff = StringBuffer()
                    buffering = true
                }
                localName.equals("tagline", ignoreCase = true) -> {
                    // begin text
                    buff = StringBuffer()
                    buffering = true
                }
                localName.equals("articleURL", ignoreCase = true) -> {
                    // begin text buffering as the current element has sub-element
                    buff = StringBuffer()
                    buffering = true
                }
                // A count that is not an integer makes parseInt throw, so the article keeps its
                // previous pagescount.
                localName.equals("pages", ignoreCase = true) -> {
                    // we have the count of pages so set the article var accordingly

                    if (attributes.getValue("count") != null
                    ) {
                        article!!.pagescount = Integer.parseInt(attributes.getValue("count"))
                    }
                }
                localName.equals("page", ignoreCase = true) -> {
                    // parsePage builds the new page object. The page is only added to its
                    // orientation list when its end tag arrives.
                    parsePage(attributes)
                }
                localName.equals("thumb", ignoreCase = true) -> {
                    // The thumb text is buffered but never stored, because endElement has no thumb
                    // branch.
                    buff = StringBuffer()
                    buffering = true
                }
                localName.equals("full", ignoreCase = true) -> {
                    // Its text is written to the current page's full when the full element ends.
                    buff = StringBuffer()
                    buffering = true
                }
                localName.equals("pagelinks", ignoreCase = true) -> {
                    // Each container start opens a fresh list, so items from different containers,
                    // pages or states never share one list.
                    buttonsPagelinks = ArrayList()
                }
                localName.equals("pagelink", ignoreCase = true) -> {
                    parsePagelinks(attributes)
                }
                localName.equals("weboverlays", ignoreCase = true) -> {
                    buttonsWeboverlays = ArrayList()
                }
                localName.equals("weboverlay", ignoreCase = true) -> {
                    parseWeboverlay(attributes)
                }
                localName.equals("movies", ignoreCase = true) -> {
                    // Replacing the list, not clearing it, keeps the list already given to an
                    // earlier target intact.
                    movies = ArrayList()
                }
                localName.equals("movie", ignoreCase = true) -> {
                    parseMovies(attributes)
                }
                localName.equals("multistates", ignoreCase = true) -> {
                    multistates = ArrayList()
                }
                localName.equals("multistate", ignoreCase = true) -> {
                    parseMultistate(attributes)
                }
                localName.equals("state", ignoreCase = true) -> {
                    parseState(attributes)
                }
                localName.equals("weblinks", ignoreCase = true) -> {
                    buttonsWeblinks = ArrayList()
                }
                localName.equals("weblink", ignoreCase = true) -> {
                    parseWeblinks(attributes)
                }
                localName.equals("webviewers", ignoreCase = true) -> {
                    webviewers = ArrayList()
                }
                localName.equals("webviewer", ignoreCase = true) -> {
                    parseWebviewers(attributes)
                }
                localName.equals("scrollables", ignoreCase = true) -> {
                    scrollables = ArrayList()
                }
                localName.equals("scrollable", ignoreCase = true) -> {
                    parseScrollables(attributes)
                }
                localName.equals("slideshows", ignoreCase = true) -> {
                    // Slideshows reuse the multistate list and parser, so a slideshow is stored as
                    // a TWXMultistate.
                    multistates = ArrayList()
                }
                localName.equals("slideshow", ignoreCase = true) -> {
                    parseMultistate(attributes)
                }
                localName.equals("actions", ignoreCase = true) -> {
                    // Standalone actions are wrapped in buttons by parseAction and collected here.
                    buttonsActions = ArrayList()
                }
                localName.equals("action", ignoreCase = true) -> {
                    parseAction(attributes)
                }
                localName.equals("sounds", ignoreCase = true) -> {
                    // Sounds are checked for duplicates only within this new list.
                    sounds = ArrayList()
                }
                localName.equals("sound", ignoreCase = true) -> {
                    parseSound(attributes)
                }
                localName.equals("imagesequences", ignoreCase = true) -> {
                    sequences = ArrayList()
                }
                localName.equals("imagesequence", ignoreCase = true) -> {
                    parseImageSequence(attributes)
                }
                localName.equals("buttons", ignoreCase = true) -> {
                    // Filled by parseButtons, while nested action elements attach to the current
                    // button.
                    buttons = ArrayList()
                }
                localName.equals("button", ignoreCase = true) -> {
                    parseButtons(attributes)
                }
            }
        } catch (ex: Exception) {
            TWXLogger.error(ex.toString())
        }

    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        // A parser may deliver one text node in several chunks, so the chunks are appended rather
        // than assigned. buff is always created together with buffering being turned on.
        if (buffering) {
            buff!!.append(ch, start, length)
        }
    }

    /**
     * Unlike startElement, nothing here is wrapped in a try, so an exception such as a null list
     * reaching a !! propagates to the parser.
     */
    override fun endElement(uri: String, localName: String, qName: String) {
        when {
            localName.equals("article", ignoreCase = true) -> {

                // bothOrientations is compared exactly, so "both", "landscape" and "portrait" must
                // match in case. Any other value skips validation.
                if (publicationSettings.bothOrientations.equals("both")) {
                    if (!article!!.hasLandscapePages() && !article!!.hasPortraitPages()) {
                        // we should have portrait/landscape pages
                        publicationSettings.isValidPublication = false
                        // A failure only marks the publication invalid and overwrites the message,
                        // so when several articles fail, the message of the last one remains.
                        publicationSettings.validationError =
                                "Publication is dual orientation, article \"${article!!.name}\" is has no orientations"
                    } else if (!article!!.hasLandscapePages()) {
                        // missing landscape pages
                        publicationSettings.isValidPublication = false
                        publicationSettings.validationError =
                                "Publication is dual orientation, article \"${article!!.name}\" is missing the landscape orientation"
                    } else if (!article!!.hasPortraitPages()) {
                        // missing portrait pages
                        publicationSettings.isValidPublication = false
                        publicationSettings.validationError =
                                "Publication is dual orientation, article \"${article!!.name}\" is missing the portrait orientation"
                    } else if (article!!.portraitPages!!.size != article!!.landscapePages!!.size) {
                        // possible mismatch in page count
                        publicationSettings.isValidPublication = false
                        publicationSettings.validationError =
                                "Publication is dual orientation, article \"${article!!.name}\" is having a different page count for both orientations"
                    }
                } else if (publicationSettings.bothOrientations.equals("landscape")) {
                    if (!article!!.hasLandscapePages()) {
                        publicationSettings.isValidPublication = false
                        publicationSettings.validationError =
                                "Publication is landscape only, article \"${article!!.name}\" is missing the landscape orientation"
                    }
                } else if (publicationSettings.bothOrientations.equals("portrait")) {
                    if (!article!!.hasPortraitPages()) {
                        publicationSettings.isValidPublication = false
                        publicationSettings.validationError =
                                "Publication is portrait only, article \"${article!!.name}\" is missing the portrait orientation"
                    }
                }

                // Whether the article joins the result depends only on its own isValid, not on the
                // publication checks above.
                if (article!!.isValid) {
                    articles.add(article!!)
                }
                // Fresh page lists are needed because the finished article still refers to the old
                // ones, which clearing would empty.
                article = TWXArticle()
                landpages = ArrayList()
                portpages = ArrayList()
            }
            localName.equals("name", ignoreCase = true) -> {
                buffering = false
                // Stores the whole buffered text, including any whitespace around it.
                article!!.name = buff.toString()
            }
            localName.equals("landscape", ignoreCase = true) -> {
                // After a landscape block, pages go to portrait until a landscape start sets the
                // flag again.
                addToPortrait = true

                // An empty landscape block leaves the article's landscape pages unset. mTitle is
                // the latest title seen, so the title element has to come before this end tag to
                // be used.
                if (landpages.size != 0) {
                    // set title for thumbnail
                    landpages.get(0).title = mTitle
                    article!!.landscapePages = landpages
                }
            }
            localName.equals("portrait", ignoreCase = true) -> {
                addToPortrait = false

                // Same as landscape: the article gets the list and its first page gets the latest
                // title only when at least one portrait page was added.
                if (portpages.size != 0) {
                    // set title for thumbnail
                    portpages.get(0).title = mTitle
                    article!!.portraitPages = portpages
                }
            }
            localName.equals("title", ignoreCase = true) -> {
                buffering = false
                // Stored only in mTitle. It reaches a page when the current orientation block
                // closes.
                mTitle = buff.toString()
            }
            localName.equals("tagline", ignoreCase = true) -> {
                // Tagline and articleURL text is buffered but dropped, since only buffering is
                // switched off here.
                buffering = false
            }
            localName.equals("articleURL", ignoreCase = true) -> {
                buffering = false
            }
            localName.equals("page", ignoreCase = true) -> {
                // The page is appended only when valid, so an invalid page still receives
                // container results during parsing but never reaches the article.
                if (!addToPortrait) {
                    if (landpage.isValid) {
                        landpages.add(landpage)
                    }
                } else {
                    if (portpage.isValid) {
                        portpages.add(portpage)
                    }
                }
            }
            localName.equals("full", ignoreCase = true) -> {
                buffering = false
                // The text goes to the page of the current orientation, landpage or portpage.
                getLandOrPortrait(addToPortrait).full = buff.toString()
            }
            localName.equals("pagelinks", ignoreCase = true) -> {

                // Every container end uses the same routing, checked in order: an open state
                // first, then an open scrollable, then the current page.
                if (parsingState) {
                    state!!.addButtons(buttonsPagelinks)
                } else if (parsingScrollable) {
                    scrollable!!.addButtons(buttonsPagelinks)
                } else {
                    getLandOrPortrait(addToPortrait).addButtons(buttonsPagelinks)
                }
            }
            localName.equals("weboverlays", ignoreCase = true) -> {
                if (parsingState) {
                    state!!.addButtons(buttonsWeboverlays)
                } else if (parsingScrollable) {
                    scrollable!!.addButtons(buttonsWeboverlays)
                } else {
                    getLandOrPortrait(addToPortrait).addButtons(buttonsWeboverlays)
                }
            }
            // The target gets this list by reference, so later movie elements before the next
            // movies start would still join it.
            localName.equals("movies", ignoreCase = true) -> {
                if (parsingState) {
                    state!!.movies = movies
                } else if (parsingScrollable) {
                    scrollable!!.movies = movies
                } else {
                    getLandOrPortrait(addToPortrait).movies = movies
                }
            }
            // Unlike slideshows, an empty multistates list is not handed to the page.
            localName.equals("multistates", ignoreCase = true) -> {
                if (multistates.size > 0) {
                    getLandOrPortrait(addToPortrait).multistates = multistates
                }
            }
            localName.equals("multistate", ignoreCase = true) -> {
                // A multistate needs to be valid and have at least one state. Otherwise it is
                // dropped along with its states.
                if (multistate!!.isValid && states.size > 0) {
                    multistate!!.states = states
                    multistates.add(multistate!!)
                }
            }
            localName.equals("state", ignoreCase = true) -> {
                // Only states that parseState judged valid are collected.
                if (addStateToStates) {
                    states.add(state!!)
                }

                // Clearing this sends later containers back to the scrollable or the page.
                parsingState = false
            }
            localName.equals("weblinks", ignoreCase = true) -> {
                if (parsingState) {
                    state!!.addButtons(buttonsWeblinks)
                } else if (parsingScrollable) {
                    scrollable!!.addButtons(buttonsWeblinks)
                } else {
                    getLandOrPortrait(addToPortrait).addButtons(buttonsWeblinks)
                }
            }
            localName.equals("webviewers", ignoreCase = true) -> {
                if (parsingState) {
                    // The !! requires a webviewers start tag to have created the list.
                    state!!.webviewers = webviewers!!
                } else if (parsingScrollable) {
                    scrollable!!.webviewers = webviewers!!
                } else {
                    getLandOrPortrait(addToPortrait).webviewers = webviewers!!
                }
            }
            localName.equals("scrollables", ignoreCase = true) -> {
                // Scrollables always go to the page, never to a state or another scrollable.
                getLandOrPortrait(addToPortrait).scrollables = scrollables!!
            }
            localName.equals("scrollable", ignoreCase = true) -> {
                // The scrollable is already in scrollables if it was valid. Only routing ends
                // here.
                parsingScrollable = false
            }
            localName.equals("slideshows", ignoreCase = true) -> {
                // Assigned even when empty, unlike the multistates branch.
                getLandOrPortrait(addToPortrait).multistates = multistates
            }
            localName.equals("slideshow", ignoreCase = true) -> {
                // Same rule as the multistate branch: a valid slideshow with at least one state is
                // added to multistates.
                if (multistate!!.isValid && states.size > 0) {
                    multistate!!.states = states
                    multistates.add(multistate!!)
                }
            }
            localName.equals("actions", ignoreCase = true) -> {
                if (parsingState) {
                    state!!.addButtons(buttonsActions)
                } else if (parsingScrollable) {
                    scrollable!!.addButtons(buttonsActions)
                } else {
                    getLandOrPortrait(addToPortrait).addButtons(buttonsActions)
                }
            }
            localName.equals("sounds", ignoreCase = true) -> {
                if (parsingState) {
                    state!!.sounds = sounds
                } else if (parsingScrollable) {
                    scrollable!!.sounds = sounds
                } else {
                    getLandOrPortrait(addToPortrait).sounds = sounds
                }
            }
            localName.equals("imagesequences", ignoreCase = true) -> {
                getLandOrPortrait(addToPortrait).imagessequences = sequences!!
            }
            localName.equals("button", ignoreCase = true) -> {
                // Later actions outside any button are wrapped in their own buttons by
                // parseAction.
                parsingButtons = false
            }
            localName.equals("buttons", ignoreCase = true) -> {
                if (parsingState) {
                    state!!.addButtons(buttons)
                } else if (parsingScrollable) {
                    scrollable!!.addButtons(buttons)
                } else {
                    getLandOrPortrait(addToPortrait).addButtons(buttons)
                }
            }
        }
    }

    /****************************************************************************************
     *
     * Xml element parsing method after xml element name check
     *
     ****************************************************************************************/

    /***
     * <publication name="..." number="..." orientations="both" layout="1024x768" version="4.0">
     */
    private fun parsePublication(atts: Attributes) {
        // default dimensions, overwritten by the layout attribute
        width = 1024
        height = 768

        // Each attribute is checked against every name in turn, and the value is stored when one
        // matches.
        for (i in 0 until atts.length) {
            val name = atts.getLocalName(i)

            if (name.equals("orientations", ignoreCase = true)) {
                publicationSettings.bothOrientations = atts.getValue(i)
            }
            if (name.equals("number", ignoreCase = true)) {
                publicationSettings.number = atts.getValue(i)
            }
            if (name.equals("name", ignoreCase = true)) {
                publicationSettings.name = atts.getValue(i)
            }
            if (name.equals("horizontalOnly", ignoreCase = true)) {
                // parseBoolean treats only "yes" as true in any case, so "true" gives false.
                publicationSettings.isHorizontalOnly =
                        parseBoolean(atts.getValue(i)!!)
            }

            // supposed we are ok when publication is opened
            // checks will follow to invalidate
            publicationSettings.isValidPublication = true
            // These two resets run once per attribute inside the loop, so a publication element
            // with no attributes keeps the previous validity and error.
            publicationSettings.validationError = ""

            if (name.equals("showStatusBar", ignoreCase = true)) {
                publicationSettings.isShowStatusBar = parseBoolean(atts.getValue(i)!!)
            }
            if (name.equals("scrubber", ignoreCase = true)) {
                publicationSettings.isScrubber = parseBoolean(atts.getValue(i)!!)
            }
            if (name.equals("scrollEnabled", ignoreCase = true)) {
                publicationSettings.isScrollEnabled = parseBoolean(atts.getValue(i)!!)
            }
            if (name.equals("layout", ignoreCase = true)) {
                // the layout follows the dimensions of the device when two are given
                val xmlWitdh: String
                val xmlHeight: String
                // The layout attribute's own value is not read. Two device dimensions are used as
                // given, and anything else falls back to 1024 by 768.
                if (dimensions.size == 2) {
                    xmlWitdh = dimensions[0]
                    xmlHeight = dimensions[1]
                } else {
                    xmlHeight = "768"
                    xmlWitdh = "1024"
                }

                // Matching is exact and ordered as width then height. So ["1280","800"] gives
                // TABLET_ANDROID10, while ["800","1280"] and ["320","568"] fall through to
                // TABLET_IPAD.
                if (xmlWitdh == "568" && xmlHeight == "320") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_S
                } else if (xmlWitdh == "667" && xmlHeight == "375") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_M
                } else if (xmlWitdh == "736" && xmlHeight == "414") {
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.PHONE_L
                } else if (xmlWitdh == "1024" && xmlHeight == "600") {
                    // android 7 format
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_ANDROID7
                } else if (xmlWitdh == "1280" && xmlHeight == "800") {
                    // android 10 format
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_ANDROID10
                } else {
                    // iPad formats
                    publicationSettings.publicationXml = TWXPublicationUtil.XmlTypes.TABLET_IPAD
                }

                // The listener receives the dimensions in their given order, before the swap
                // below. A non-numeric value throws here, after publicationXml is set but before
                // width and height change, and startElement catches it, so later attributes are
                // skipped.
                listener.setDimensions(Integer.parseInt(xmlWitdh), Integer.parseInt(xmlHeight))

                // width always holds the larger dimension
                if (Integer.parseInt(xmlWitdh) > Integer.parseInt(xmlHeight)) {
                    width = Integer.parseInt(xmlWitdh)
                    height = Integer.parseInt(xmlHeight)
                } else {
                    width = Integer.parseInt(xmlHeight)
                    height = Integer.parseInt(xmlWitdh)
                }
            }

            if (name.equals("version", ignoreCase = true)) {
                publicationSettings.version = atts.getValue(i)
            }
            if (name.equals("readingStyle", ignoreCase = true)) {
                publicationSettings.readingStyle = atts.getValue(i)
            }
        }
    }

    /**
     * Only the background music playlist is read. A missing attribute leaves the article's
     * default.
     */
    private fun parseArticle(atts: Attributes) {

        if (atts.getValue("backgroundMusicPlaylist") != null) {
            article!!.backgroundMusicPlaylist = atts.getValue("backgroundMusicPlaylist")
        }
    }

    /**
     * Page geometry is taken from the width and height attributes only. The page sits at top 0 and
     * left 0 with bottom h and right w, in the (id, top, bottom, left, right) order that calcItem
     * also uses.
     */
    private fun parsePage(atts: Attributes) {
        try {
            var w: Double
            var h: Double

            if (!addToPortrait) {

                // landscape
                w = width(atts)
                h = height(atts)

                // The page number attribute is passed as read, and may be null when missing.
                landpage = TWXPage(getId(), 0.0, h, 0.0, w)

                landpage.setNumber(atts.getValue("number"))

                // Landscape pages are compared with the layout height minus the correction.
                // Example: layout 1280x800 of a non-phone type gives a correction of 48, so the
                // screen height is 752 and a page counts as long when its height is above 754.
                val correcty = getXmlCorrection(width, height)
                val isLong = isLongPage(landpage.height, height - correcty)
                landpage.isLongPage = isLong


            } else {
                // portrait
                w = width(atts)
                h = height(atts)

                portpage = TWXPage(getId(), 0.0, h, 0.0, w)

                portpage.setNumber(atts.getValue("number"))

                // Portrait pages are compared with width, the larger layout side, and get no
                // correction. With width 1024, a page counts as long when its height is above
                // 1026.
                val isLong = isLongPage(portpage.height, width)
                portpage.isLongPage = isLong

            }

        } catch (ex: Exception) {
            // If reading the size fails, landpage or portpage stays the previous page object, and
            // the page end tag sees that object.
            TWXLogger.error("Error parsing a page ", ex)
        }

    }

    /***
     *  <pagelink   x="20.0" y="265.0"
     *  w="49.0"    h="75.0"
     *  page="23"   (page number)
     *  article="1" />  (article number)
     */
    private fun parsePagelinks(atts: Attributes) {
        try {
            // The button's bounds come from x, y, w and h. The action copies the button's id and
            // bounds.
            button = calcItem(TWXButton::class.java, atts) as TWXButton?
            val action = TWXAction(button!!.id, button!!.top, button!!.bottom, button!!.left, button!!.right)
            action.actionWidget = "pagelink"

            for (i in 0 until atts.length) {
                // Attribute names are lowercased, so Page or ARTICLE also match.
                val name = atts.getLocalName(i).lowercase(Locale.ENGLISH)

                if (name == "page") {
                    action.page = atts.getValue(i)
                }
                if (name == "article") {
                    action.article = atts.getValue(i)
                }
            }

            // add buttons
            button!!.addAction(action)

            if (button!!.isValid) {
                // The !! needs an open pagelinks container. An invalid button is still kept in
                // button for later actions to borrow.
                buttonsPagelinks!!.add(button!!)
            }

        } catch (ex: Exception) {
            TWXLogger.error("Error parsing a pagelink ", ex)

        }

    }

    /***
     * <weblink x="215.0" y="203.0" w="90.0" h="106.0" url="..." />
     */
    private fun parseWeblinks(atts: Attributes) {
        try {

            // Same construction as pagelinks, but the action carries a url instead of a page and
            // article.
            button = calcItem(TWXButton::class.java, atts) as TWXButton?

            // add the web action
            val action =
                TWXAction(button!!.id, button!!.top, button!!.bottom, button!!.left, button!!.right)
            action.actionWidget = "weblink"

            for (i in 0 until atts.length) {
                if (atts.getLocalName(i).equals("url", ignoreCase = true)) {
                    var url = atts.getValue(i)!!
                    // The url is normalized by parseUrl, so scheme-less values get an http prefix.
                    url = parseUrl(url)
                    action.url = url
                }
            }

            if (button!!.isValid) {
                // The action is attached after the button is listed. This still reaches the listed
                // entry, because the list holds the same button object.
                buttonsWeblinks!!.add(button!!)
            }

            button!!.addAction(action)

        } catch (ex: Exception) {
            TWXLogger.error("Error when parsing a weblink element ", ex)
        }

    }

    private fun parseUrl(_url: String): String {
        var url = _url
        if ((!url.startsWith("goto_")) && (!url.startsWith("go_to_"))) {

            if (Uri.parse(url).scheme == null) {
                url = "http://$url"
            }
        }
        return url
    }

    /***
     * <webviewer x="10.0" y="261.0" w="99.0" h="79.0" url="..." userInteractionAllowed="yes" />
     */
    private fun parseWebviewers(atts: Attributes) {
        try {
            // Geometry comes from calcItem, and the url and flags from attributes. The webviewer
            // is added to the open webviewers list only when valid.
            val webviewer = calcItem(TWXWebviewer::class.java, atts) as TWXWebviewer?

            for (i in 0 until atts.length) {
                if (atts.getLocalName(i).equals("url", ignoreCase = true)) {
                    var url = atts.getValue(i)!!
                    url = parseUrl(url)
                    webviewer!!.url = url
                }
                if (atts.getLocalName(i).equals("userInteractionAllowed", ignoreCase = true)) {
                    webviewer!!.isUserInteractionAllowed = parseBoolean(atts.getValue(i)!!)
                }
                if (atts.getLocalName(i).equals("transparent", ignoreCase = true)) {
                    webviewer!!.isTransparent = parseBoolean(atts.getValue(i)!!)
                }
                if (atts.getLocalName(i).equals("scaleToFit", ignoreCase = true)) {
                    webviewer!!.isScaleToFit = parseBoolean(atts.getValue(i)!!)
                }
                if (atts.getLocalName(i).equals("showScrollbars", ignoreCase = true)) {
                    webviewer!!.isShowScrollbars = parseBoolean(atts.getValue(i)!!)
                }
                if (atts.getLocalName(i).equals("openLinksInline", ignoreCase = true)) {
                    webviewer!!.isOpenLinksInline = parseBoolean(atts.getValue(i)!!)
                }
                if (atts.getLocalName(i).equals("showLoadingIndicator", ignoreCase = true)) {
                    webviewer!!.isShowLoadingIndicator = parseBoolean(atts.getValue(i)!!)
                }
            }

            // Needs a webviewers start tag first. Otherwise the !! throws and the webviewer is
            // lost.
            if (webviewer!!.isValid) {
                webviewers!!.add(webviewer)
            }
        } catch (ex: Exception) {
            TWXLogger.error("Error when parsing a webviewer element ", ex)
        }

    }

    /***
     * <button x="39.0" y="29.0" w="152.0" h="61.0"  normal="http://etc.png">
     *        <action url= multistate id= ></action>
     * </button>
     */
    private fun parseButtons(atts: Attributes) {
        // parsingButtons is set before the attributes are read, so nested actions attach to this
        // button even if reading an attribute fails or the button is invalid.
        try {
            button = calcItem(TWXButton::class.java, atts) as TWXButton?
            parsingButtons = true

            for (i in 0..atts.length - 1) {
                val name = atts.getLocalName(i)

                if (name.equals("normal", ignoreCase = true)) {
                    // normal is stored as given, while click is passed through
                    // getQualifiedFilename with the publication type.
                    button!!.normal = atts.getValue(i)
                }
                if (name.equals("click", ignoreCase = true)) {
                    button!!.click =
                        TWXPublicationUtil.getQualifiedFilename(atts.getValue(i)!!, publicationSettings.publicationXml)
                }
            }

            if (button!!.isValid) {
                buttons!!.add(button!!)
            }
        } catch (ex: Exception) {
            // This failure is logged at debug level, where the other parse methods log errors.
            TWXLogger.debug("Error when parsing a button element ", ex)
        }

    }

    /***
     *  <movie x="148.0" y="86.0" w="102.0" h="71.0" id="" movie="" poster="" auto="yes" delay="0.0" loop="yes" controls="no"  />
     */
    private fun parseMovies(atts: Attributes) {
        try {
            // The cast is not nullable, so a failed calcItem ends the method through the catch and
            // no movie is added.
            val movie = calcItem(TWXMovie::class.java, atts) as TWXMovie

            for (i in 0 until atts.length) {
                val name = atts.getLocalName(i).lowercase(Locale.ENGLISH)
                // Names are already lowercased and then compared ignoring case, so any spelling of
                // each attribute matches. An id attribute replaces the id calcItem generated.
                if (name.equals("id", ignoreCase = true)) {
                    movie.id = atts.getValue(i)
                }
                if (name.equals("movie", ignoreCase = true)) {
                    movie.url = atts.getValue(i)
                }
                if (name.equals("auto", ignoreCase = true)) {
                    movie.isAutoplay = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("controls", ignoreCase = true)) {
                    movie.isShowControls = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("loop", ignoreCase = true)) {
                    movie.isLoop = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("delay", ignoreCase = true)) {
                    // A delay that is not a float throws, and the whole movie is dropped even if
                    // earlier attributes were read.
                    movie.delay = java.lang.Float.parseFloat(atts.getValue(i)!!)
                }
                if (name.equals("fullScreen".lowercase(Locale.ENGLISH), ignoreCase = true)) {
                    movie.isPlayFullscreen = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("returnToPosterFrame".lowercase(Locale.ENGLISH), ignoreCase = true)) {
                    movie.isReturnToPosterFrame = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("analyticsName".lowercase(Locale.ENGLISH), ignoreCase = true)) {
                    movie.analyticsName = atts.getValue(i)
                }
            }

            // add to array
            if (movie.isValid) {
                movies.add(movie)
            }

        } catch (ex: Exception) {
            TWXLogger.error("Error when parsing a movie element ", ex)
        }

    }

    /***
     *  <multistate  x="0" y="0" w="1024" h="768"	scrollviewindicatoropacity="0.6"
     *	showScrollViewIndicator="yes" scrollViewIndicatorActiveColor="#648c4c"
     *	scrollViewIndicatorInactiveColor="#ffffff" scrollViewIndicatorBackgroundColor="#cccccc"
     *	showScrollBars="yes" initialSlide="" transitionStyle="slide" . . .	>
     */
    private fun parseMultistate(atts: Attributes) {
        // The state list is replaced before the try, so even a multistate that fails to parse
        // starts with no states.
        states = ArrayList()

        try {

            // x y w h
            multistate = calcItem(TWXMultistate::class.java, atts) as TWXMultistate?
            multistate!!.id = atts.getValue("id")


            for (i in 0 until atts.length) {
                val name = atts.getLocalName(i).lowercase(Locale.ENGLISH)

                if (name == "showscrollviewindicator".lowercase(Locale.ENGLISH)) {
                    multistate!!.isShowScrollViewIndicator = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "scrollviewindicatoropacity".lowercase(Locale.ENGLISH)) {
                    multistate!!.scrollViewIndicatorOpacity = java.lang.Double.parseDouble(atts.getValue(i)!!)
                }
                if (name == "scrollViewIndicatorActiveColor".lowercase(Locale.ENGLISH)) {
                    multistate!!.scrollViewIndicatorActiveColor = atts.getValue(i)
                }
                if (name == "scrollViewIndicatorInactiveColor".lowercase(Locale.ENGLISH)) {
                    multistate!!.scrollViewIndicatorInactiveColor = atts.getValue(i)
                }
                if (name == "scrollViewIndicatorBackgroundColor".lowercase(Locale.ENGLISH)) {
                    multistate!!.scrollViewIndicatorBackgroundColor = atts.getValue(i)
                }
                if (name == "userInteractionAllowed".lowercase(Locale.ENGLISH)) {
                    multistate!!.isUserInteractionAllowed = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "showScrollBars".lowercase(Locale.ENGLISH)) {
                    multistate!!.isShowScrollBars = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "initialSlide".lowercase(Locale.ENGLISH)) {
                    multistate!!.initialSlide = atts.getValue(i)
                }
                if (name == "transitionStyle".lowercase(Locale.ENGLISH)) {
                    multistate!!.transitionStyle = atts.getValue(i)
                }
                if (name == "autoPlay".lowercase(Locale.ENGLISH)) {
                    multistate!!.isAutoPlay = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "delay".lowercase(Locale.ENGLISH)) {
                    multistate!!.delay = java.lang.Double.parseDouble(atts.getValue(i)!!)
                }
                if (name == "interval".lowercase(Locale.ENGLISH)) {
                    multistate!!.interval = java.lang.Double.parseDouble(atts.getValue(i)!!)
                }
                if (name == "tapPlayPause".lowercase(Locale.ENGLISH)) {
                    multistate!!.isTapPlayPause = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "loop".lowercase(Locale.ENGLISH)) {
                    multistate!!.isLoop = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "analyticsName".lowercase(Locale.ENGLISH)) {
                    multistate!!.analyticsName = atts.getValue(i)
                }
                if (name == "transitionDuration".lowercase(Locale.ENGLISH)) {
                    // Read by attribute name rather than position. A missing or empty value gives
                    // 1000.
                    multistate!!.transitionDuration = parseDoubleAttribute(atts)
                }
                if (name == "allowFullScreen".lowercase(Locale.ENGLISH)) {
                    multistate!!.isShowFullscreen = parseBoolean(atts.getValue(i)!!)
                }
                // Compared ignoring case, while the other names are matched against lowercased
                // literals. Both allow any spelling.
                if (name.equals("fullScreenBackgroundColor", ignoreCase = true)) {
                    multistate!!.fullScreenBackgroundColor = atts.getValue(i)
                }
            }
        } catch (ex: Exception) {
            TWXLogger.error("Error when parsing a multistate element ", ex)

        }

    }

    /***
     * <state x="0.0" y="0.0" w="1024.0" h="768.0" file="dir/filename" scale="0.0"/>
     */
    private fun parseState(atts: Attributes) {

        // A state without usable geometry falls back to the current multistate's bounds, or to
        // zero bounds when there is none, and takes a fresh id.
        try {
            state = calcItem(TWXState::class.java, atts) as TWXState?
        } catch (ex: Exception) {

            if (multistate != null) {
                state = TWXState(getId(), multistate!!.top, multistate!!.bottom, multistate!!.left, multistate!!.right)
            } else {
                state = TWXState(getId(), 0.0, 0.0, 0.0, 0.0)
            }
        }

        // Set before the attributes are read, so container elements inside this state route to it
        // even if its attributes later fail.
        addStateToStates = true
        parsingState = true

        try {

            for (i in 0 until atts.length) {
                val name = atts.getLocalName(i).lowercase(Locale.ENGLISH)

                // file and full are passed through getQualifiedFilename, name is stored as given,
                // and scale must parse as a float or the remaining attributes are skipped.
                when (name) {
                    "file" -> state!!.file =
                            TWXPublicationUtil.getQualifiedFilename(atts.getValue(i)!!, publicationSettings.publicationXml)
                    "full" -> state!!.full =
                            TWXPublicationUtil.getQualifiedFilename(atts.getValue(i)!!, publicationSettings.publicationXml)
                    "name" -> state!!.name = atts.getValue(i)
                    "scale" -> state!!.scale = java.lang.Float.parseFloat(atts.getValue(i)!!)
                }
            }

            // Each state overwrites its multistate's isShowFullscreen, so the last state decides,
            // replacing any allowFullScreen value. A state with a non-empty full turns it on.
            multistate!!.isShowFullscreen = state!!.full != ""
            // An invalid state is still the routing target while open, but the state end tag does
            // not add it to states.
            addStateToStates = state!!.isValid

        } catch (ex: Exception) {
            TWXLogger.error("Error when parsing a State element", ex)
        }

    }

    /***
     * <weboverlay x="414.0"  y="198.0"   w="107.0"   h="107.0"  userInteractionAllowed="yes"
     * analyticsName="WebOverlay" url="..." xpopup="0.0"   ypopup="0.0"
     * wpopup="1024.0" hpopup="768.0" showScrollbars="yes" scaleToFit="no"  showLoadingIndicator="yes"
     * backgroundColor="#ffffff"   backgroundOpacity="0.45" />
     */
    private fun parseWeboverlay(atts: Attributes) {
        try {
            // Bounds come from x, y, w and h. The popup area and display options go on the action,
            // which is tagged "weboverlay".
            button = calcItem(TWXButton::class.java, atts) as TWXButton?
            val action =
                TWXAction(button!!.id, button!!.top, button!!.bottom, button!!.left, button!!.right)
            action.actionWidget = "weboverlay"

            for (i in 0 until atts.length) {
                val name = atts.getLocalName(i).lowercase(Locale.ENGLISH)

                if (name == "url") {
                    // Read by name, not by index. It gets the same scheme normalization as
                    // weblinks.
                    var url = atts.getValue("url")!!
                    url = parseUrl(url)
                    action.url = url
                }
                if (name == "xpopup") {
                    // The popup values pass through getEffectiveDimension like element geometry. A
                    // missing or non-numeric value throws and drops the overlay.
                    action.popupX = TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble())
                }
                if (name == "ypopup") {
                    action.popupY = TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble())
                }
                if (name == "wpopup") {
                    action.popupW = TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble())
                }
                if (name == "hpopup") {
                    action.popupH = TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble())
                }
                if (name == "userInteractionAllowed".lowercase(Locale.ENGLISH)) {
                    action.isUserInteractionAllowed = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "scaleToFit".lowercase(Locale.ENGLISH)) {
                    action.isScaleToFit = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "showScrollbars".lowercase(Locale.ENGLISH)) {
                    action.isShowScrollbars = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "showLoadingIndicator".lowercase(Locale.ENGLISH)) {
                    action.isShowLoadingIndicator = parseBoolean(atts.getValue(i)!!)
                }
                if (name == "backgroundColor".lowercase(Locale.ENGLISH)) {
                    action.backgroundColor = atts.getValue(i)
                }
                if (name == "backgroundOpacity".lowercase(Locale.ENGLISH)) {
                    action.backgroundOpacity = java.lang.Double.parseDouble(atts.getValue(i)!!)
                }
                if (name == "analyticsName".lowercase(Locale.ENGLISH)) {
                    action.analyticsName = atts.getValue(i)
                }
            }

            button!!.addAction(action)

            if (button!!.isValid) {
                buttonsWeboverlays!!.add(button!!)
            }
        } catch (ex: Exception) {
            TWXLogger.error("Error when parsing a weboverlay element ", ex)
        }

    }

    /***
     * 	<sound x="0.0" y="0.0" w="0.0" h="0.0" movie="audio/mp3/19_Mahler.mp3" auto="yes"
     * 	loop="yes" default="no" delay="0.0" class="JAudioSound" analyticsName=""/>
     */
    private fun parseSound(atts: Attributes) {
        try {
            // A failed calcItem leaves the previous sound in place, and the check below then sees
            // that object again.
            sound = calcItem(TWXSound::class.java, atts) as TWXSound?
            sound!!.id = atts.getValue("id")


            for (i in 0..atts.length - 1) {
                val name = atts.getLocalName(i)

                if (name.equals("auto", ignoreCase = true)) {
                    sound!!.isAuto = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("loop", ignoreCase = true)) {
                    sound!!.isLoop = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("delay", ignoreCase = true)) {
                    sound!!.delay = java.lang.Float.parseFloat(atts.getValue(i)!!)
                }
                if (name.equals("movie", ignoreCase = true)) {
                    sound!!.url = atts.getValue(i)
                }
                if (name.equals("analyticsName", ignoreCase = true)) {
                    sound!!.analyticsName = atts.getValue(i)
                }
            }
        } catch (ex: Exception) {
            TWXLogger.error("Error when parsing a sound element ", ex)
        }

        // The check runs after the try, so a sound whose attribute loop failed partway is still
        // added if it is valid and unique.
        if (sound!!.isValid && isUnique(sounds, sound!!)) {
            sounds.add(sound!!)
        }
    }

    // true when no sound with the same url and position was added yet
    private fun isUnique(sounds: ArrayList<TWXSound>, another: TWXSound): Boolean {
        // Two sounds match when their urls are equal ignoring case and their left and top are
        // equal. Sizes are not compared. Example: the same url at (0,0) twice keeps only the
        // first.
        var unique = true
        for (item in sounds) {
            if (item.url.equals(another.url, ignoreCase = true) &&
                item.left == another.left && item.top == another.top) {
                unique = false
                break
            }
        }

        return unique
    }


    /***
     * <action url= multistate id= ></action>
     */
    private fun parseAction(atts: Attributes) {
        try {
            // An action takes the bounds of the most recent button-like item when there is one,
            // even one whose element has already closed. Otherwise it uses its own x, y, w and h,
            // or zero bounds with a fresh id.
            val action: TWXAction = if (button != null) {
                TWXAction(getId(), button!!.top, button!!.bottom, button!!.left, button!!.right)
            } else {

                try {
                    calcItem(TWXAction::class.java, atts) as TWXAction
                } catch (ex: Exception) {
                    TWXAction(getId(), 0.0, 0.0, 0.0, 0.0)
                }

            }

            // movie and sound must parse as numbers. Otherwise the action is lost through the
            // outer catch.
            for (i in 0..atts.length - 1) {
                val name = atts.getLocalName(i)

                if (name.equals("action", ignoreCase = true)) {
                    action.actionWidget = atts.getValue(i)
                }
                if (name.equals("option", ignoreCase = true)) {
                    action.option = atts.getValue(i)
                }
                if (name.equals("slideshow", ignoreCase = true)) {
                    action.slideshow = atts.getValue(i)
                }
                if (name.equals("slide", ignoreCase = true)) {
                    action.slide = atts.getValue(i)
                }
                if (name.equals("movie", ignoreCase = true)) {
                    action.movie = atts.getValue(i).toDouble()
                }
                if (name.equals("loop", ignoreCase = true)) {
                    action.isLoop = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("sound", ignoreCase = true)) {
                    action.sound = atts.getValue(i).toDouble()
                }
                if (name.equals("article", ignoreCase = true)) {
                    action.article = atts.getValue(i)
                }
                if (name.equals("page", ignoreCase = true)) {
                    action.page = atts.getValue(i)
                }
                if (name.equals("url", ignoreCase = true)) {
                    // Unlike weblinks and weboverlays, this url is stored without parseUrl
                    // normalization.
                    action.url = atts.getValue(i)
                }
            }
            if (action.isValid) {
                // Inside a button element the action joins that button. Outside one, it is wrapped
                // in a new button that becomes the current button.
                if (parsingButtons) {
                    button!!.addAction(action)
                } else {

                    // The wrapper's bounds come from the action element's own geometry attributes.
                    // When those are missing, the wrapper copies the action's bounds with a new
                    // id.
                    button = try {
                        calcItem(TWXButton::class.java, atts) as TWXButton?
                    } catch (ex: Exception) {
                        TWXButton(getId(), action.top, action.bottom, action.left, action.right)
                    }

                    button!!.addAction(action)
                    // The !! needs an actions container to be open. A standalone action there
                    // throws, and the wrapper is not listed.
                    buttonsActions!!.add(button!!)
                }
            }
        } catch (ex: Exception) {

            TWXLogger.error("Error when parsing a action element", ex)

        }

    }

    /***
     *  <scrollable x="180" y="220" w="640" h="480" file="assets/scrollables/GS_jumbo_ginger_table_979x659.jpg"
     CONTENTHEIGHT="70" CONTENTWIDTH="70" CONTENTX="1" CONTENTY="1"
     showScrollbars="yes" enablePaging="yes" enableZooming="yes">
     */
    private fun parseScrollables(atts: Attributes) {
        try {
            // parsingScrollable is set right after creation, so containers inside route to this
            // scrollable even if it proves invalid.
            scrollable = calcItem(TWXScrollable::class.java, atts) as TWXScrollable?
            parsingScrollable = true

            for (i in 0 until atts.length) {
                val name = atts.getLocalName(i)

                if (name.equals("file", ignoreCase = true)) {
                    // The file goes through getQualifiedFilename. The content offsets and sizes go
                    // through getEffectiveDimension and are narrowed to Float.
                    scrollable!!.setFile(
                            TWXPublicationUtil.getQualifiedFilename(atts.getValue(i)!!, publicationSettings.publicationXml))
                }
                if (name.equals("contentX", ignoreCase = true)) {
                    scrollable!!.setContentX(TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble()).toFloat())
                }
                if (name.equals("contentY", ignoreCase = true)) {
                    scrollable!!.setContentY(TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble()).toFloat())
                }
                if (name.equals("contentWidth", ignoreCase = true)) {
                    scrollable!!.setContentW(TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble()).toFloat())
                }
                if (name.equals("contentHeight", ignoreCase = true)) {
                    scrollable!!.setContentH(TWXPublicationUtil.getEffectiveDimension(atts.getValue(i).toDouble()).toFloat())
                }
                if (name.equals("showScrollbars", ignoreCase = true)) {
                    scrollable!!.isShowScrollbars = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("enablePaging", ignoreCase = true)) {
                    scrollable!!.isEnablePaging = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("enableZooming", ignoreCase = true)) {
                    scrollable!!.isEnableZooming = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("analyticsName", ignoreCase = true)) {
                    scrollable!!.analyticsName = atts.getValue(i)
                }
            }

            if (scrollable!!.isValid) {
                // The !! requires a scrollables start tag to have created the list.
                scrollables!!.add(scrollable!!)
            }
        } catch (ex: Exception) {

            TWXLogger.error("Error when parsing a scrollable element", ex)

        }

    }

    /***
     * <imagesequence x="0.0" y="0.0" w="1024.0" h="768.0" basepath="assets/sequences" format="Layer%2d.png" count="120" reverse="no" loop="yes" allowSwiping="yes" tapPlayPause="yes" autoPlay="no" interval="0.03" delay="0.0" class="ImageSequence" analyticsName="Rotate"/>
     */
    private fun parseImageSequence(atts: Attributes) {
        try {
            // Looping is switched on by default before the attributes are read, so only loop="no"
            // turns it off.
            val sequence = calcItem(TWXImageSequence::class.java, atts) as TWXImageSequence?
            sequence!!.isLoop = true

            for (i in 0..atts.length - 1) {
                val name = atts.getLocalName(i)
                if (name.equals("basepath", ignoreCase = true)) {
                    sequence.basepath = atts.getValue(i)
                }
                if (name.equals("format", ignoreCase = true)) {
                    sequence.format = atts.getValue(i)
                }
                if (name.equals("count", ignoreCase = true)) {
                    // A non-integer count throws, and the whole sequence is dropped.
                    sequence.count = Integer.parseInt(atts.getValue(i)!!)
                }
                if (name.equals("reverse", ignoreCase = true)) {
                    sequence.isReverse = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("loop", ignoreCase = true)) {
                    sequence.isLoop = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("analyticsName", ignoreCase = true)) {
                    sequence.analyticsName = atts.getValue(i)
                }
                if (name.equals("allowSwiping", ignoreCase = true)) {
                    sequence.isAllowSwiping = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("tapPlayPause", ignoreCase = true)) {
                    sequence.isTapPlayPause = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("autoPlay", ignoreCase = true)) {
                    sequence.isAutoPlay = parseBoolean(atts.getValue(i)!!)
                }
                if (name.equals("interval", ignoreCase = true)) {
                    sequence.interval = java.lang.Float.parseFloat(atts.getValue(i)!!)
                }
                if (name.equals("delay", ignoreCase = true)) {
                    sequence.delay = java.lang.Float.parseFloat(atts.getValue(i)!!)
                }
            }

            if (sequence.isValid) {
                sequences!!.add(sequence)
            }
        } catch (ex: Exception) {

            TWXLogger.error("Error when parsing a imagesequence element ", ex)

        }

    }

    /***
     * Reads the transitionDuration attribute, 1000 when it is missing or empty.
     */

    private fun parseDoubleAttribute(atts: Attributes): Double {
        // TextUtils.isEmpty is true for both null and "", so a missing attribute and an empty one
        // both give 1000.0. Any other non-numeric text throws.
        if (TextUtils.isEmpty(atts.getValue("transitionDuration"))) {
            return 1000.0
        }

        return java.lang.Double.parseDouble(atts.getValue("transitionDuration"))
    }


    /***************************************************************************************
     *
     * Short function
     *
     **************************************************************************************/

    private fun parseBoolean(string: String): Boolean {
        // Example: "YES" and "yes" give true. "no", "true" and "1" give false.
        return string.lowercase(Locale.ENGLISH) == "yes"
    }


    private fun height(atts: Attributes): Double {

        // Prefers the height attribute and falls back to h. The raw number then goes through
        // getEffectiveDimension.
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("height", "h", atts))
    }

    private fun width(atts: Attributes): Double {

        // Same as height, preferring width and falling back to w.
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("width", "w", atts))
    }

    /***
     * Set the x and y points
     */
    private fun readX(atts: Attributes): Double {
        // Tries the lowercase name first, then the uppercase one.
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("x", "X", atts))
    }

    private fun readY(atts: Attributes): Double {
        return TWXPublicationUtil.getEffectiveDimension(caseCheck("y", "Y", atts))
    }

    /***
     * Reads a double attribute by its first name, falling back to the second name
     * when the first one is missing or empty.
     */
    private fun caseCheck(highDuration: String, lowDuration: String, atts: Attributes): Double {
        // Every caller passes non-empty literal names, so this early return of 0.0 is not reached
        // from within this class.
        if (TextUtils.isEmpty(highDuration) && TextUtils.isEmpty(lowDuration)) {
            return 0.0
        }
        if (TextUtils.isEmpty(atts.getValue(highDuration))) {
            return atts.getValue(lowDuration).toDouble()
        }

        return atts.getValue(highDuration).toDouble()
    }

    /**
     * Creates an item of the given class from the x, y, w and h attributes.
     */
    private fun calcItem(c: Class<*>, atts: Attributes): Any {
        // All four values are read before the constructor lookup and before getId, so a missing
        // attribute or a class without a matching constructor uses up no id.
        val x = readX(atts)
        val y = readY(atts)

        val w = width(atts)
        val h = height(atts)

        // The class needs a public constructor taking a String and four primitive doubles.
        // Otherwise getConstructor throws and the caller's catch takes over.
        val constructor = c.getConstructor(
            String::class.java,
            java.lang.Double.TYPE,
            java.lang.Double.TYPE,
            java.lang.Double.TYPE,
            java.lang.Double.TYPE
        )

        // Arguments in order are id, top, bottom, left and right. Example: effective values x=20,
        // y=265, w=49 and h=75 give top 265, bottom 340, left 20 and right 69.
        return constructor.newInstance(getId(), y, y + h, x, x + w)
    }

    /**
     * Holds the margin that isLongPage adds to the screen height before comparing.
     */
    companion object {

        // needs at least that observed difference for long pages
        private const val LONGPAGE_DETECTION_MARGIN = 2
    }

}
