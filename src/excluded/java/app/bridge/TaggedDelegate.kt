/*
 * Implements a set of unrelated callback interfaces in one class and serves each call by casting
 * target to the type that call needs, so calling a method on an instance built for another target
 * fails with ClassCastException. kind is fixed at construction; it chooses which target
 * createTarget builds and which branch h runs. The primary constructor passes the instance itself
 * to the target factory, so targets such as the tagged holder or the kind 22 object can refer back
 * to their owner. Template loading runs loadTemplate, then parseSections, which recurses once per
 * section tag and calls flushBuilder to move literal text into the node list.
 */
package app.bridge

import A0.n0_2
import S2.b4_2
import S2.i2_2
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.S_2
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.material.behavior.SwipeDismissBehavior
import g.L_2
import io.sentry.I0_2
import io.sentry.ILogger
import io.sentry.R1_2
import io.sentry.V0_2
import io.sentry.W
import io.sentry.android.core.B_2
import io.sentry.android.core.F_2
import io.sentry.l2_2
import io.sentry.t1_2
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.net.URI
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import l.D_2
import m.H0_2
import m.Z_2
import t1.B1_2
import t1.Y0_2
import t1.x1_2

// One object serving many small callbacks: kind selects the behavior, target holds the state it works on.
class TaggedDelegate private constructor(targetFactory: (TaggedDelegate) -> Any?, val kind: Int) :
    d.b_2, P.p_2, l.j_2, i3.a_2, t1_2, H0_2, l.w_2, Z_2, p2.b_2, v5.c_2, x0.b_2 {

    /**
     * Computed while the object is still being constructed, so a factory that reads target from
     * its owner argument would see null.
     */
    val target: Any? = targetFactory(this)

    constructor(kind: Int, target: Any?) : this({ target }, kind)
    /**
     * Uses kind 5; target becomes the SharedPreferences returned by createAppIdPrefs, which may
     * clear them first.
     */
    constructor(context: Context) : this({ createAppIdPrefs(it, context) }, 5)
    constructor(view: TextView) : this({ c0.g_2(view) }, 3)
    /**
     * Uses kind 19; target is the AudioAttributes built by createAttributes.
     */
    constructor(builder: m0.c_2) : this({ createAttributes() }, 19)
    constructor(flag: Boolean) : this({ createTagged(it, flag) }, 23)
    /**
     * Kinds 12, 13, 14, 21, 22 and 28 get a dedicated target; any other kind gets the default
     * Y1.k_2 from createTarget.
     */
    constructor(kind: Int) : this({ createTarget(kind, it) }, kind)

    /**
     * Forwards the close to the presenter's callback e when one is set; for a D_2 submenu,
     * z.k().c(false) is called on it before forwarding.
     */
    override fun a(menu: l.l_2, flag: Boolean) {
        if (menu is D_2) {
            menu.z.k().c(false)
        }
        (target as m.k_2).e?.a(menu, flag)
    }

    /**
     * Handles the activity result: the billing response code is taken from the result intent, sent
     * to the receiver e with the intent's extras (null when there is no intent), and target is
     * finished on every path.
     */
    override fun b(result: Any) {
        target as ProxyBillingActivityV2
        result as d.a_2
        val intent = result.b
        val billingResultCode = com.google.android.gms.internal.play_billing.u_2.e(intent, "ProxyBillingActivityV2").a
        val receiver = target.e
        receiver?.send(billingResultCode, intent?.extras)

        val resultCode = result.a
        // Logs unless both codes mean success; -1 is Android's RESULT_OK, so a cancelled result
        // (0) with billing code 0 is still logged.
        if (resultCode != -1 || billingResultCode != 0) {
            com.google.android.gms.internal.play_billing.u_2.h("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " + billingResultCode)
        }
        target.finish()
    }

    override fun c(menu: l.l_2, item: MenuItem) {
        target as l.f_2
        // Cancels only the runnables that l posted with this menu as the token.
        target.f.removeCallbacksAndMessages(menu)
    }

    override fun d(value: Int) {}

    override fun e(value: Int) {}

    /**
     * Lets the swipe behavior decide through r(view); when it accepts, the view is moved one full
     * width off-screen and made transparent, and true tells the caller the view was handled.
     */
    override fun f(view: View): Boolean {
        target as SwipeDismissBehavior<*>
        if (target.r(view)) {
            val rtl = view.layoutDirection == 1
            val swipeDirection = target.d
            // layoutDirection 1 is right-to-left. Direction 0 in RTL or direction 1 in LTR shifts
            // left by the width; for example, direction 0 in LTR on a 300 px view moves it 300 px
            // right.
            view.offsetLeftAndRight(if (swipeDirection == 0 && rtl || swipeDirection == 1 && !rtl) -view.width else view.width)
            view.alpha = 0.0f
            return true
        }
        return false
    }

    override fun g(menu: l.l_2): Boolean {
        val presenter = target as m.k_2
        // The presenter's own root menu c is never passed on to the callback.
        if (menu === presenter.c) {
            return false
        }
        // Any menu other than c must be a D_2 submenu, or this cast throws.
        val subMenu = menu as D_2
        subMenu.A
        return presenter.e?.g(menu) ?: false
    }

    /**
     * Provides the package name of the Context that target yields; a null name becomes the
     * NullPointerException below instead of a null result.
     */
    override fun get(): Any {
        target as S4.a_2
        val context = target.get() as Context
        return context.packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    override fun h(menu: l.l_2) {
        // Kind 8 drives a panel callback with feature id 108; every other kind treats target as a
        // Toolbar.
        when (kind) {
            8 -> {
                target as L_2
                val callback = target.b
                // When target.a.a.p() is true the panel is reported closed; otherwise the menu is
                // reported open only if onPreparePanel with id 0 returns true.
                if (target.a.a.p()) {
                    callback.onPanelClosed(108, menu)
                } else if (callback.onPreparePanel(0, null, menu)) {
                    callback.onMenuOpened(108, menu)
                }
            }
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.a.t
                // Menu providers prepare the menu unless a presenter exists and its k() returns
                // true; the Toolbar's O_3 callback is notified in both cases.
                if (presenter == null || !presenter.k()) {
                    for (provider in toolbar.G.b as CopyOnWriteArrayList<O.p_2>) {
                        provider.onPrepareMenu(menu)
                    }
                }
                val callback = toolbar.O_3
                callback?.h(menu)
            }
        }
    }

    /**
     * Builds the outbox sender for Sentry; both arguments must be non-null, or i2_2.f fails with
     * the given message.
     */
    override fun i(scopes: W, options: l2_2): C0.d_2? {
        i2_2.f(scopes, "Scopes are required")
        i2_2.f(options, "SentryOptions is required")
        val outboxPath = (target as io.sentry.android.core.l_2).a.outboxPath
        // Returns a sender only when the outbox path is set and passes t1_2.s; in every other case
        // the ERROR entry below is logged and null is returned.
        if (outboxPath != null && t1_2.s(outboxPath, options.logger)) {
            // The processor takes its reader, serializer, logger, flush timeout and queue limit
            // from options, so changing them there changes this sender.
            val processor = V0_2(scopes, options.envelopeReader, options.serializer, options.logger,
                options.flushTimeoutMillis, options.maxQueueSize)
            val logger: ILogger = options.logger
            val file = File(outboxPath)
            return C0.d_2(logger, processor, file, outboxPath)
        }
        options.logger.j(R1_2.ERROR, "No outbox dir path is defined in options.")
        return null
    }

    override fun k(value: Int, offset: Float) {}

    /**
     * Cancels every pending message on the handler, finds the entry whose b is this menu, and 200
     * ms later runs b4_2 with the entry that follows it.
     */
    override fun l(menu: l.l_2, item: l.n_2) {
        val menuHelper = target as l.f_2
        val handler = menuHelper.f
        // A null token removes all callbacks and messages, including ones posted earlier for other
        // menus.
        handler.removeCallbacksAndMessages(null)
        val infos = menuHelper.h
        val size = infos.size
        var index = 0
        // Linear scan; index becomes -1 when no entry holds this menu, and the method then returns
        // without posting.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (infos[index] as l.e_2).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val next: l.e_2? = if (index < infos.size) infos[index] as l.e_2 else null
        // Posted with the menu as token so that c can cancel it before it runs.
        handler.postAtTime(b4_2(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    fun resetCallback() {
        val delegate = target as Y1.k_2
        (delegate.a as b3.p_2).o(null)
    }

    /**
     * Returns false for kind 8 and for every other kind.
     */
    override fun n(menu: l.l_2, item: MenuItem): Boolean {
        return when (kind) {
            8 -> false
            else -> false
        }
    }

    fun checkGrantUriPermission(provider: F_2) {
        target as B_2
        // Applies only on API 28 and below; there a null caller or any caller whose package
        // differs from this app's gets a SecurityException, and newer releases skip the check.
        if (Build.VERSION.SDK_INT <= 28) {
            val callingPackage = provider.callingPackage
            val packageName = provider.context.packageName
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    // Reads template text and mustache tags, recursing into sections until the closing tag of [tag] or the end of input.
    fun parseSections(
        reader: Reader,
        tag: String?,
        currentLine: AtomicInteger,
        file: String?,
        startMustache: String,
        endMustache: String,
        startOfLine: Boolean
    ): f2.c_2 {
        // target must be the e2.c_2 factory; each call, nested ones included, starts its own
        // e2.g_2 node list.
        val factory = target as e2.c_2
        // mark and reset are needed to peek one character ahead, so a reader without mark support
        // is wrapped.
        val input: Reader = if (reader.markSupported()) reader else BufferedReader(reader)
        try {
            // Line where this call began, used in the error for an unclosed section.
            val startLine = currentLine.get()
            val content = e2.g_2(factory)
            val list = content.a
            // A nonzero counter means this is a nested call; on the section tag's own line, a
            // newline that follows only whitespace is then dropped. In "{{#a}}\nx" the inner call
            // drops that first newline.
            var iterable = currentLine.get() != 0
            // Only the top-level call, which starts with 0, sets the counter to 1; nested calls
            // keep their count.
            currentLine.compareAndSet(0, 1)
            var out = StringBuilder()
            var sm = startMustache
            var em = endMustache
            var atLineStart = startOfLine
            var onlyWhitespace = true
            var position = 0
            // A carriage return is held back and written only as part of CRLF; a CR followed by
            // any other character is not written.
            var sawCR = false
            try {
                while (true) {
                    val c = input.read()
                    if (c == -1) {
                        break
                    }
                    position++
                    if (c == '\r'.code) {
                        sawCR = true
                        continue
                    }
                    if (c == '\n'.code) {
                        currentLine.incrementAndGet()
                        // The newline is kept unless the line has only whitespace and still
                        // follows a section or the start of a nested call.
                        if (!iterable || !onlyWhitespace) {
                            if (sawCR) {
                                out.append("\r")
                            }
                            out.append("\n")
                        }
                        // The text flush is stamped with the start-of-line state of the line that
                        // just ended, and then a fresh line begins.
                        out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                        atLineStart = true
                        position = 0
                        iterable = false
                        onlyWhitespace = true
                        continue
                    }
                    if (c == sm[0].code) {
                        // Marks before peeking at the second delimiter character so that a
                        // non-match can be unread.
                        input.mark(1)
                        // With a one-character start delimiter no peek is needed. A failed second
                        // character falls through to the reset below, and c becomes text.
                        if (sm.length == 1 || input.read() == sm[1].code) {
                            // Capture the tag up to the end mustache
                            val command = StringBuilder()
                            input.mark(1)
                            val next = input.read()
                            // A tag opening with '=' changes the delimiters. Up to the next '=',
                            // every character is tag text, so "{{=<% %>=}}" gives the command "=<%
                            // %>".
                            var delimiter = next == '='.code
                            if (delimiter) {
                                command.append(next.toChar())
                                position++
                            } else {
                                input.reset()
                            }
                            // Stays -1 only when the input ends before the end delimiter; only the
                            // plain-variable branch checks it.
                            var last = -1
                            while (true) {
                                last = input.read()
                                if (last == -1) {
                                    break
                                }
                                // Marks before each character so that a failed match on the second
                                // end-delimiter character can be unread.
                                input.mark(1)
                                if (delimiter) {
                                    if (last == '='.code) {
                                        delimiter = false
                                    } else {
                                        command.append(last.toChar())
                                    }
                                    position++
                                    continue
                                }
                                if (last != em[0].code) {
                                    position++
                                    command.append(last.toChar())
                                    continue
                                }
                                if (em.length <= 1) {
                                    position++
                                    break
                                }
                                // A lone first end character stays in the tag: with "}}",
                                // "{{a}b}}" yields the command "a}b".
                                if (input.read() != em[1].code) {
                                    input.reset()
                                    command.append(last.toChar())
                                    continue
                                }
                                // position counts consumed characters on this line and is used
                                // only as the column in the error for an improperly closed
                                // variable.
                                position += 2
                                break
                            }

                            val tagText = command.toString()
                            // "{{}}" yields an empty command and is rejected.
                            if (tagText.isEmpty()) {
                                throw e2.i(e2.k_2(sm, em, file, currentLine.get(), atLineStart), "Empty mustache")
                            }
                            val type = tagText[0]
                            // The first character selects the tag type; the rest, trimmed of
                            // characters up to space, is the name. The plain-variable branch uses
                            // the whole tag instead.
                            var variable = tagText.substring(1).trim { it <= ' ' }
                            when (type) {
                                '!' -> {
                                    // A comment tag is recorded as a node with no nested section.
                                    list.add(f2.a_2(e2.k_2(sm, em, file, currentLine.get(), atLineStart), content.c, null, variable, "!"))
                                    out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                }
                                '/' -> {
                                    // Pending indentation is dropped when the closing tag is alone
                                    // on a whitespace-only line; any other text is flushed.
                                    if (!atLineStart || !onlyWhitespace) {
                                        flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                    }
                                    // The top-level call has a null tag, so any closing tag
                                    // reaching it is reported as mismatched.
                                    if (variable != tag) {
                                        throw e2.i(
                                            e2.k_2(sm, em, file, currentLine.get(), atLineStart),
                                            "Mismatched start/end tags: " + tag + " != " + variable + " in " + file + ":" + currentLine
                                        )
                                    }
                                    // Returns without closing the reader, because the caller keeps
                                    // reading from it.
                                    return content.a(e2.k_2(sm, em, file, 0, atLineStart))
                                }
                                '^', '#', '$', '<', '?' -> {
                                    // wasLineStart keeps the real start-of-line state for flushing
                                    // the text before the tag, while the nested call receives it
                                    // only if the line holds just whitespace.
                                    val wasLineStart = atLineStart
                                    atLineStart = atLineStart && onlyWhitespace
                                    val line = currentLine.get()
                                    // The nested call shares the reader, the line counter and the
                                    // current delimiters, so reading resumes right after its
                                    // closing tag.
                                    val section = parseSections(input, variable, currentLine, file, sm, em, atLineStart)
                                    // Counts newlines inside the section. "  {{#a}}\nx\n{{/a}}"
                                    // gives lines = 2 with only whitespace before the tag, so the
                                    // two spaces are discarded.
                                    val lines = currentLine.get() - line
                                    if (!onlyWhitespace || lines == 0) {
                                        flushBuilder(content, out, file, currentLine.toInt(), wasLineStart)
                                    }
                                    out = StringBuilder()
                                    // The node records the line where the section opened, not the
                                    // line where it closed.
                                    val context = e2.k_2(sm, em, file, line, atLineStart)
                                    when (type) {
                                        '#' -> list.add(e2.d_2(context, content.c, section, variable, "#"))
                                        '$' -> list.add(f2.i(context, content.c, section, variable, "\$"))
                                        '<' -> list.add(f2.h(context, content.c, section, variable))
                                        '?' -> list.add(f2.g_2(context, content.c, section, variable, "\$"))
                                        '^' -> list.add(f2.j_2(context, content.c, section, variable, "^"))
                                    }
                                    // After a section spanning lines, a whitespace-only rest of
                                    // line drops its newline; a one-line section keeps it.
                                    iterable = lines != 0
                                }
                                '{' -> {
                                    out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                    // With a delimiter whose second character is not '}', the
                                    // third brace was read into the name and is cut off here; with
                                    // "}}" the next character must be '}', or an error is thrown.
                                    // em must have two characters here.
                                    if (em[1] != '}') {
                                        variable = variable.substring(0, variable.length - 1)
                                    } else if (input.read() != '}'.code) {
                                        throw e2.i(
                                            e2.k_2(sm, em, file, currentLine.get(), atLineStart),
                                            "Improperly closed variable: " + variable + " in " + file + ":" + currentLine + "@" + (position + 1)
                                        )
                                    }
                                    // Uses the same node with false as the '&' branch; the
                                    // plain-variable branch passes true.
                                    list.add(f2.l_2(e2.k_2(sm, em, file, currentLine.get(), false), content.c, variable, false))
                                }
                                '%' -> {
                                    out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                    val space = variable.indexOf(" ")
                                    if (space != -1) {
                                        val name = variable.substring(0, space)
                                        variable.substring(space + 1)
                                        variable = name
                                    }
                                    currentLine.get()
                                    if (content.b.get(variable.lowercase(Locale.getDefault())) == null) {
                                        e2.g_2.e.warning("Unimplemented pragma: " + variable)
                                    } else {
                                        list.add(f2.b_2())
                                    }
                                }
                                '&' -> {
                                    out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                    list.add(f2.l_2(e2.k_2(sm, em, file, currentLine.get(), false), content.c, variable, false))
                                }
                                '=' -> {
                                    out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                    // "<% %>" splits into "<%" and "%>". Anything but two parts is
                                    // an error.
                                    val delimiters = tagText.substring(1).trim { it <= ' ' }
                                    val split = delimiters.split("\\s+".toRegex())
                                    if (split.size != 2) {
                                        throw e2.i(e2.k_2(sm, em, file, currentLine.get(), atLineStart), "Invalid delimiter string: " + delimiters)
                                    }
                                    // New delimiters apply to the rest of this call and to
                                    // sections nested in it, but are not returned to the caller.
                                    sm = split[0]
                                    em = split[1]
                                }
                                '>' -> {
                                    out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                    atLineStart = atLineStart && onlyWhitespace
                                    if (variable.trim { it <= ' ' }.startsWith("*")) {
                                        // Partials always record "{{" and "}}" as delimiters,
                                        // whatever is current. A name starting with '*' is kept
                                        // with all spaces removed: "* item" becomes "*item".
                                        list.add(f2.f_2(e2.k_2("{{", "}}", file, currentLine.get(), atLineStart), content.c, variable.replace(" ", "")))
                                    } else {
                                        list.add(f2.k_2(e2.k_2("{{", "}}", file, currentLine.get(), atLineStart), content.c, variable))
                                    }
                                }
                                else -> {
                                    // Input that ended before an end delimiter only fails here; in
                                    // the other branches the partial tag is still used.
                                    if (last == -1) {
                                        throw e2.i(e2.k_2(sm, em, file, currentLine.get(), atLineStart), "Improperly closed variable")
                                    }
                                    out = flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                                    list.add(f2.l_2(e2.k_2(sm, em, file, currentLine.get(), false), content.c, tagText.trim { it <= ' ' }, true))
                                }
                            }
                            // Any tag other than a closing one means the rest of the line no
                            // longer starts a line.
                            atLineStart = false
                            sawCR = false
                            continue
                        }
                        // Not a start delimiter after all: the peeked character is unread and c is
                        // handled as text.
                        input.reset()
                    }
                    // Tracks whether the line so far has only spaces, tabs or carriage returns;
                    // this decides whether indentation and newlines around standalone tags are
                    // dropped.
                    onlyWhitespace = onlyWhitespace && (c == ' '.code || c == '\t'.code || c == '\r'.code)
                    out.append(c.toChar())
                    sawCR = false
                }
                // At end of input, leftover text is flushed. A non-null tag means the section was
                // never closed, reported at startLine.
                flushBuilder(content, out, file, currentLine.toInt(), atLineStart)
                if (tag != null) {
                    throw e2.i(e2.k_2(sm, em, file, startLine, atLineStart), "Failed to close '" + tag + "' tag")
                }
                input.close()
            } catch (e: IOException) {
                // Read failures become e2.i with the current line.
                throw e2.i(e2.k_2(sm, em, file, currentLine.get(), atLineStart), "Failed to read")
            }
            currentLine.get()
            // Appends e2.g_2.f after the last node, once input ends without an error.
            list.add(e2.g_2.f)
            return content.a(e2.k_2(sm, em, file, 0, atLineStart))
        } catch (e: e2.i) {
            try {
                input.close()
            } catch (ignored: IOException) {
            }
            throw e
        }
    }

    fun loadTemplate(name: String): f2.c_2 {
        ((target as e2.c_2).e as Y1.k_2).a
        val classLoader = Thread.currentThread().contextClassLoader
        // Normalizing removes "." and ".." segments before the classpath lookup; a name that is
        // not valid URI syntax makes URI.create throw.
        val path = URI.create(name).normalize().path
        var resource: URL? = classLoader.getResource(path)
        var bufferedReader: BufferedReader? = null
        var isDirectory = false

        if (resource != null) {
            // For a jar entry, a name ending in "/" or one that resolves with "/" appended counts
            // as a directory; for a file URL the file system decides, and other protocols never
            // count.
            isDirectory = if (resource.protocol == "jar") {
                path.endsWith("/") || classLoader.getResource(path + "/") != null
            } else {
                resource.protocol == "file" && File(resource.path).isDirectory
            }
        } else {
            // Falls back to the class loader of i2.a_2 when the context loader finds nothing.
            resource = i2.a_2::class.java.classLoader.getResource(path)
        }

        if (!isDirectory && resource != null) {
            try {
                val stream = resource.openStream()
                bufferedReader = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8))
            } catch (e: IOException) {
                // An open failure is not thrown; the file and URL lookups below still run.
                bufferedReader = null
            }
        }

        var templateReader: Reader? = bufferedReader
        if (bufferedReader == null) {
            // Fall back to a file under the working directory, then to a URL
            val file = File(name)
            var fileStream: FileInputStream? = null
            if (file.exists() && file.isFile) {
                try {
                    // Climbs from the canonical file toward the working directory. With working
                    // directory /app, /app/t/a.mustache stops at /app; /etc/x climbs past / to
                    // null and is rejected.
                    val root = File("").canonicalFile
                    var parent: File? = file.canonicalFile
                    do {
                        parent = parent?.parentFile
                    } while (parent != null && parent != root)
                    if (parent == null) {
                        throw e2.i("File not under root: " + root.absolutePath)
                    }
                    fileStream = FileInputStream(file)
                } catch (e: IOException) {
                    throw e2.i("Found file, could not open: " + file, e)
                }
            }
            if (fileStream != null) {
                bufferedReader = BufferedReader(InputStreamReader(fileStream, StandardCharsets.UTF_8))
            }
            if (bufferedReader == null) {
                // Last resort is name read as a URL; any failure is swallowed and leaves
                // templateReader null.
                try {
                    val urlStream: InputStream = URI(name).toURL().openStream()
                    templateReader = InputStreamReader(urlStream, "UTF-8")
                } catch (e: Exception) {
                }
            } else {
                templateReader = bufferedReader
            }
        }

        // Reaching here with no reader means the classpath, file and URL lookups all failed.
        if (templateReader == null) {
            throw e2.j_2(w1.a_2.q("Template ", name, " not found"))
        }
        // Top-level parse: a null tag, a counter of 0 that parseSections sets to 1, the default
        // "{{" and "}}" delimiters, and start of line.
        return parseSections(templateReader, null, AtomicInteger(0), name, "{{", "}}", true)
    }

    /**
     * Returns target unchanged when no descriptor has tag 134; each one found replaces the result
     * with the entries it lists.
     */
    fun parseCaptionTracks(descriptor: n0_2): List<*> {
        var formats = target as List<*>
        val data = p0.p_2(descriptor.d as ByteArray)
        // Each pass reads a tag and a length and ends at nextPosition through F, so descriptors
        // with other tags are skipped by their length.
        while (data.a() > 0) {
            val descriptorTag = data.t()
            val descriptorLength = data.t()
            val nextPosition = data.b + descriptorLength
            if (descriptorTag == 134) {
                val list = ArrayList<m0.o_2>()
                // The entry count is the low 5 bits of that byte, so at most 31 entries.
                val count = data.t() and 0x1f
                for (index in 0 until count) {
                    val language = data.r(3, StandardCharsets.UTF_8)
                    val typeByte = data.t()
                    // A type byte of 0x85 has the high bit set, giving cea-708 on channel 0x85 and
                    // 0x3f = 5; 0x05 gives cea-608 on channel 1.
                    val isDigital = (typeByte and 0x80) != 0
                    val channel: Int
                    val mimeType: String
                    if (isDigital) {
                        channel = typeByte and 0x3f
                        mimeType = "application/cea-708"
                    } else {
                        mimeType = "application/cea-608"
                        channel = 1
                    }
                    val flags = data.t().toByte()
                    // G(1) runs after the flags byte of every entry, before the next one is read.
                    data.G(1)
                    var initializationData: List<ByteArray>? = null
                    if (isDigital) {
                        val easyReader = (flags.toInt() and 0x40) != 0
                        // Only cea-708 entries get initialization data: one byte, 1 when flag bit
                        // 0x40 is set and 0 when it is clear.
                        initializationData = Collections.singletonList(if (easyReader) byteArrayOf(1) else byteArrayOf(0))
                    }
                    val builder = m0.n_2()
                    builder.m = m0.D_2.m(mimeType)
                    builder.d = language
                    builder.H = channel
                    builder.p = initializationData
                    list.add(m0.o_2(builder))
                }
                formats = list
            }
            data.F(nextPosition)
        }
        return formats
    }

    fun reportSinkError(error: Exception) {
        // Logs first, then reports the error through the renderer's event dispatcher.
        p0.a_2.o("MediaCodecAudioRenderer", "Audio sink error", error)
        val renderer = target as v0.x_2
        val eventDispatcher = renderer.Y0

        val handler = eventDispatcher.a
        // Posted on the dispatcher's handler; with a null handler the error is only logged.
        handler?.post(v0.g_2(eventDispatcher, error, 5))
    }

    /**
     * Collects from the delegate flow through a t1.n_2 wrapper around the caller's collector.
     */
    override suspend fun u(collector: v5.d_2) {
        val delegate = target as v5.c_2
        val trampoline = t1.n_2(collector, 1)
        delegate.u(trampoline)
    }

    /**
     * Runs B1_2 for this item through s5.v_2.e; any other failure propagates.
     */
    suspend fun awaitInvoke(item: Y0_2) {
        try {
            s5.v_2.e(B1_2(this, item, null))
        } catch (e: x1_2) {
            // Only the abort raised for this owner is swallowed
            if (e.a !== this) {
                throw e
            }
        }
    }

    fun getImageFormatSupport(format: m0.o_2): Int {
        val mimeType = format.n
        // A null MIME type, or one that D_2.j rejects, reports support 0.
        if (mimeType != null && m0.D_2.j(mimeType)) {
            val sdkInt = p0.w_2.a
            val supported = when (mimeType) {
                "image/avif" -> sdkInt >= 34
                "image/heic", "image/heif" -> sdkInt >= 26
                "image/jpeg", "image/webp", "image/bmp", "image/png" -> true
                else -> false
            }
            // Supported formats report 4; accepted but unsupported types report 1.
            return t0.d_2.f(if (supported) 4 else 1, 0, 0, 0)
        }
        return t0.d_2.f(0, 0, 0, 0)
    }

    companion object {

        // Appends pending text to the last code block, or starts a new text block, and returns a fresh buffer.
        @JvmStatic
        fun flushBuilder(
            contentSource: e2.g_2,
            buffer: StringBuilder,
            platform: String?,
            events: Int,
            changes: Boolean
        ): StringBuilder {
            // platform is the template file, events the line number and changes the start-of-line
            // flag, all stored in the block context.
            val content = buffer.toString()
            val block = e2.k_2(null, null, platform, events, changes)

            val codes = contentSource.a
            // An empty buffer adds nothing, but a fresh buffer is still returned. Callers that
            // drop the result keep writing to the old buffer.
            if (content.isNotEmpty()) {
                val lastApi = codes.size
                if (lastApi > 0) {
                    // The last node must be an f2.b_2, or this cast throws; the text is added to
                    // that node, not to a new one.
                    val lastApi2 = codes[lastApi - 1] as f2.b_2
                    lastApi2.a(content)
                } else {
                    val context = contentSource.c
                    val newBlock: f2.b_2 = f2.m_2(block, context, null, null, null)
                    newBlock.a(content)
                    codes.add(newBlock)
                }
            }

            return StringBuilder()
        }

        private fun createTarget(kind: Int, owner: TaggedDelegate): Any {
            when (kind) {
                12 -> return B_2(I0_2.a)
                13 -> return Handler(Looper.getMainLooper())
                14 -> return io.sentry.util.d_2(com.allalin.pdflibrary.c_2(19))
                // The third argument true gives access order, so iteration runs from least to most
                // recently accessed entry.
                21 -> return LinkedHashMap<Any?, Any?>(0, 0.75f, true)
                // The only kind whose target receives its owning TaggedDelegate.
                22 -> return com.google.firebase.messaging.t_2(owner)
                28 -> return u0.c_2()
                else -> return Y1.k_2(9, false)
            }
        }

        private fun createTagged(owner: TaggedDelegate, flag: Boolean): Any {
            // The holder keeps its owner in b, the flag in a and a fresh A5.e_2 in c.
            val tagged = B4.j_2()
            tagged.b = owner
            tagged.a = flag
            tagged.c = A5.e_2()
            return tagged
        }

        private fun createAttributes(): Any {
            // Media usage with unknown content type and no flags; the calls below change the
            // builder further on API 29 and API 32.
            var builder = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .setFlags(0)
                .setUsage(AudioAttributes.USAGE_MEDIA)

            val sdkInt = p0.w_2.a
            if (sdkInt >= 29) {
                S_2.n(builder)
            }
            if (sdkInt >= 32) {
                C0.m_2.e(builder)
            }

            return builder.build()
        }

        // Clears the stored state when the app was restored from a backup.
        private fun createAppIdPrefs(owner: TaggedDelegate, context: Context): Any {
            val prefs = context.getSharedPreferences("com.google.android.gms.appid", 0)

            // The no-backup directory is excluded from Android backups, so an existing preferences
            // file without this marker means the data came from a restore.
            val filesDir = context.getNoBackupFilesDir()
            val file = File(filesDir, "com.google.android.gms.appid-no-backup")

            if (!file.exists()) {
                try {
                    // Only when this call creates the marker: on a first install the preferences
                    // are empty and stay untouched; after a restore they are non-empty and get
                    // cleared.
                    if (file.createNewFile()) {
                        val empty = synchronized(owner) { prefs.all.isEmpty() }
                        if (!empty) {
                            Log.i("FirebaseMessaging", "App restored, clearing state")
                            synchronized(owner) {
                                // commit writes synchronously; both the emptiness check and the
                                // clear are locked on the owner.
                                prefs.edit().clear().commit()
                            }
                        }
                    }
                } catch (e: IOException) {
                    // A failure to create the marker is logged only at debug level, and the
                    // preferences are returned without clearing.
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d("FirebaseMessaging", "Error creating file in no backup dir: ${e.message}")
                    }
                }
            }
            return prefs
        }
    }
}
