/*
 * Serves Picasso image requests whose URIs name PDF pages or tiles of JPG and PNG images. Query
 * parameters set the page, scale, tile and password. Both canHandleRequest and load parse the
 * request URI with Path. load sends paths ending in .pdf to loadPdf and paths ending in .jpg or
 * .png to loadImage. loadPdf gets document bytes from assets, a Downloader or the file system,
 * keeps them per thread so a repeat request for the same path skips rereading, then loads, parses
 * and renders the page through the native PDF SDK. One shared instance comes from
 * Companion.getInstance, and setDownloader must be called before any http or www path is loaded.
 */
package com.allalin.pdflibrary.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;
import android.util.LongSparseArray;

import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.Renderer;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.CacheControl;
import okhttp3.ResponseBody;

public final class TWXPicassoHandler extends RequestHandler {
    public static final Companion Companion = new Companion(null);

    static {
        // Runs once when the class is initialized, so the native rdk library is loaded before the
        // constructor calls Library.initialize.
        System.loadLibrary("rdk");
    }

    /**
     * Single instance handed out by getInstance; it stays null until the first call.
     */
    private static TWXPicassoHandler handler;
    private final Context appContext;
    /**
     * One options object shared by every region decode in loadImage.
     */
    private final BitmapFactory.Options bitmapOptions;
    /**
     * Null until setDownloader is called; only the network branch of loadPdf reads it.
     */
    private Downloader downloader;
    // Last loaded document, kept per thread id
    private final LongSparseArray<TWXPDFInfo> pdfDocs;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Maps the network policy flags onto a Cache-Control header
        private final okhttp3.Request createRequest(String url, int networkPolicy) {
            CacheControl cacheControl;
            // Zero means no flags, so no header is added; bit 1 adds no-cache and bit 2 adds
            // no-store, so a policy of 3 yields both directives.
            if (networkPolicy != 0) {
                CacheControl.Builder cacheBuilder = new CacheControl.Builder();
                if ((networkPolicy & 1) != 0) {
                    cacheBuilder.noCache();
                }
                if ((networkPolicy & 2) != 0) {
                    cacheBuilder.noStore();
                }
                cacheControl = cacheBuilder.build();
            } else {
                cacheControl = null;
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            if (cacheControl != null) {
                String headerValue = cacheControl.toString();
                // An empty directive string removes the header instead of sending an empty value.
                if (headerValue.length() == 0) {
                    builder.removeHeader("Cache-Control");
                } else {
                    builder.header("Cache-Control", headerValue);
                }
            }
            return builder.build();
        }

        /**
         * Creates the instance on the first call and keeps that call's context; later calls return
         * the same object and ignore their context argument.
         */
        public final TWXPicassoHandler getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (TWXPicassoHandler.handler == null) {
                TWXPicassoHandler.handler = new TWXPicassoHandler(context, null);
            }
            return TWXPicassoHandler.handler;
        }
    }

    /**
     * Splits a request URI into a path and its query pairs; the constructor does all parsing, and
     * getParam returns null for an absent key.
     */
    public static final class Path {
        private Map<String, String> parameters;
        private String path;

        public Path(String uri) {
            Intrinsics.checkNotNullParameter(uri, "uri");
            // "%20" becomes a space and "%2B" a "+".
            String decoded = uri.replace("%20", " ").replace("%2B", "+");
            this.parameters = new HashMap();
            // Without a '?', the whole decoded string becomes the path and parameters stays an
            // empty HashMap.
            if (decoded.indexOf('?') != -1) {
                String pathPart = decoded.substring(0, decoded.indexOf('?'));
                Intrinsics.checkNotNullExpressionValue(pathPart, "substring(...)");
                this.path = pathPart;
                int index = decoded.indexOf('?') + 1;
                this.parameters = new ArrayMap();
                // index becomes 0 once no further '&' is found
                while (index > 0) {
                    try {
                        // Each pass reads the key up to the next '=' and the value up to the next
                        // '&' or the end; for "doc.pdf?page=2&scale=1.5" the passes store page=2,
                        // then scale=1.5, after which no '&' remains and index becomes 0.
                        String key = decoded.substring(index, decoded.indexOf("=", index));
                        Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
                        String value = decoded.indexOf('&', index) != -1 ? decoded.substring(decoded.indexOf("=", index) + 1, decoded.indexOf('&', index)) : decoded.substring(decoded.indexOf("=", index) + 1);
                        Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
                        index = decoded.indexOf('&', index) + 1;
                        // A repeated key keeps its last value because put overwrites the earlier
                        // one.
                        this.parameters.put(key, value);
                    } catch (Exception e) {
                        // A pair with no '=' makes substring throw; parsing stops there and keeps
                        // the pairs already stored.
                        return;
                    }
                }
            } else {
                this.path = decoded;
            }
        }

        public final String getParam(String param) {
            Intrinsics.checkNotNullParameter(param, "param");
            return this.parameters.get(param);
        }

        public final Map<String, String> getParameters() {
            return this.parameters;
        }

        public final String getPath() {
            return this.path;
        }

        public final void setParameters(Map<String, String> map) {
            Intrinsics.checkNotNullParameter(map, "<set-?>");
            this.parameters = map;
        }

        public final void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Holds document bytes together with the path they came from; loadPdf compares that path to
     * decide whether a thread's cached bytes can be reused.
     */
    public static final class TWXPDFInfo {
        private final byte[] bytes;
        private final String path;

        public TWXPDFInfo(byte[] bytes, String path) {
            Intrinsics.checkNotNullParameter(bytes, "bytes");
            this.bytes = bytes;
            this.path = path;
        }

        public final byte[] getBytes() {
            return this.bytes;
        }

        public final String getPath() {
            return this.path;
        }
    }

    public /* synthetic */ TWXPicassoHandler(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * Library.initialize must return 0; any other result, or any exception it throws, fails
     * construction with a RuntimeException.
     */
    private TWXPicassoHandler(Context context) {
        this.bitmapOptions = new BitmapFactory.Options();
        this.pdfDocs = new LongSparseArray<>();
        try {
            if (Library.initialize("YOUR_ZALTERO_SN", "YOUR_ZALTERO_KEY") != 0) {
                throw new Exception("FAILED TO LOAD LIBRARY");
            }
            this.appContext = context;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cuts an image file into a grid of horizontalTimes columns by verticalTimes rows and decodes
     * only cell (x, y), where x and y default to 0; for a 1000x600 image with 4 columns and 3
     * rows, cell x=1, y=2 is the rectangle from 250,400 to 500,600.
     */
    private final RequestHandler.Result loadImage(Path path) {
        int x;
        int y;
        int verticalTimes = 0;
        if (path.getParam("x") != null) {
            String param = path.getParam("x");
            Intrinsics.checkNotNull(param);
            x = Integer.parseInt(param);
        } else {
            x = 0;
        }
        if (path.getParam("y") != null) {
            String param = path.getParam("y");
            Intrinsics.checkNotNull(param);
            y = Integer.parseInt(param);
        } else {
            y = 0;
        }
        int horizontalTimes = path.getParam("horizontalTimes") != null ? Integer.parseInt(path.getParam("horizontalTimes")) : 0;
        if (path.getParam("verticalTimes") != null) {
            verticalTimes = Integer.parseInt(path.getParam("verticalTimes"));
        }
        try {
            // API 31 and later use the overload without the isShareable flag, while earlier
            // versions pass true; the path is read as a file system path.
            BitmapRegionDecoder decoder = Build.VERSION.SDK_INT >= 31 ? BitmapRegionDecoder.newInstance(path.getPath()) : BitmapRegionDecoder.newInstance(path.getPath(), true);
            Intrinsics.checkNotNull(decoder);
            // Integer division drops remainder pixels, so any strip past the last full cell on the
            // right or bottom is not part of any cell.
            int tileHeight = decoder.getHeight() / verticalTimes;
            int tileWidth = decoder.getWidth() / horizontalTimes;
            int left = x * tileWidth;
            int top = y * tileHeight;
            Bitmap tile = decoder.decodeRegion(new Rect(left, top, left + tileWidth, top + tileHeight), this.bitmapOptions);
            return new RequestHandler.Result(tile, Picasso.LoadedFrom.DISK);
        } catch (Exception e) {
            Log.e("PICASSO ERROR", "PICASSO ERROR", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Renders one page of a PDF, or one tile of it, into a bitmap. It returns null when the file
     * is missing or unreadable, when the document or page fails to load, or when the size works
     * out to zero. Any other exception is logged and rethrown as a RuntimeException.
     */
    private final RequestHandler.Result loadPdf(Path path, Request request, int networkPolicy) {
        try {
            Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.DISK;
            // getId() names the thread (threadId(), its API 36 name, is not in Java 17).
            long threadId = Thread.currentThread().getId();
            // An empty password is used when the query has none.
            String password = "";
            int pageIndex = path.getParam("page") != null ? Integer.parseInt(path.getParam("page")) : 0;
            if (path.getParam("password") != null) {
                password = path.getParam("password");
            }
            // splitwidth and splitheight, multiplied by scale, give the tile step in pixels; x and
            // y pick the tile, and verticalTimes gives the number of rows the page is split into.
            int splitWidth = path.getParam("splitwidth") != null ? Integer.parseInt(path.getParam("splitwidth")) : 0;
            int splitHeight = path.getParam("splitheight") != null ? Integer.parseInt(path.getParam("splitheight")) : 0;
            double scale = path.getParam("scale") != null ? Double.parseDouble(path.getParam("scale")) : 1.0d;
            int x = path.getParam("x") != null ? Integer.parseInt(path.getParam("x")) : 0;
            int y = path.getParam("y") != null ? Integer.parseInt(path.getParam("y")) : 0;
            int verticalTimes = path.getParam("verticalTimes") != null ? Integer.parseInt(path.getParam("verticalTimes")) : 0;
            // Only the exact value "true" selects the assets branch.
            boolean fromAssets = path.getParam("assets") != null ? Intrinsics.areEqual(path.getParam("assets"), "true") : false;
            TWXPDFInfo pdfInfo;
            // Reuses this thread's cached bytes only when the cached path equals the requested
            // one; a different path drops the entry, so each thread holds at most one document.
            synchronized (this.pdfDocs) {
                pdfInfo = this.pdfDocs.get(threadId);
                if (pdfInfo != null) {
                    if (pdfInfo.getPath() != null && !Intrinsics.areEqual(pdfInfo.getPath(), path.getPath())) {
                        this.pdfDocs.remove(threadId);
                        pdfInfo = null;
                    }
                } else {
                    this.pdfDocs.remove(threadId);
                    pdfInfo = null;
                }
            }
            if (pdfInfo == null) {
                if (fromAssets) {
                    InputStream stream;
                    try {
                        stream = this.appContext.getResources().getAssets().open(path.getPath());
                    } catch (Exception e) {
                        stream = null;
                    }
                    // An asset that cannot be opened leaves stream null, so this check throws into
                    // the outer catch.
                    Intrinsics.checkNotNull(stream);
                    // The buffer is sized from available() and filled with a single read call.
                    byte[] assetBytes = new byte[stream.available()];
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
                    bufferedInputStream.read(assetBytes, 0, assetBytes.length);
                    bufferedInputStream.close();
                    stream.close();
                    pdfInfo = new TWXPDFInfo(assetBytes, path.getPath());
                } else if (path.getPath().startsWith("www.") || path.getPath().startsWith("http")
                        || (path.getPath().startsWith("https") && this.downloader != null)) {
                    Companion companion = Companion;
                    String url = path.getPath();
                    Intrinsics.checkNotNull(url);
                    okhttp3.Request downloadRequest = companion.createRequest(url, networkPolicy);
                    Downloader downloader = this.downloader;
                    // Requires setDownloader to have been called first; without a downloader this
                    // check throws and loadPdf rethrows the error.
                    Intrinsics.checkNotNull(downloader);
                    okhttp3.Response response = downloader.load(downloadRequest);
                    ResponseBody body = response.body();
                    if (response.isSuccessful()) {
                        // loadedFrom becomes NETWORK only when the response has no cache response;
                        // otherwise it stays DISK.
                        if (response.cacheResponse() == null) {
                            loadedFrom = Picasso.LoadedFrom.NETWORK;
                        }
                        Intrinsics.checkNotNull(body);
                        pdfInfo = new TWXPDFInfo(body.bytes(), path.getPath());
                        body.close();
                    } else {
                        Intrinsics.checkNotNull(body);
                        body.close();
                        // An unsuccessful response closes its body before failing.
                        throw new RuntimeException("SOMETHING WHENT WRONG IN DOWNLOAD");
                    }
                } else {
                    String filePath = path.getPath();
                    Intrinsics.checkNotNull(filePath);
                    File file = new File(filePath);
                    // The buffer is sized from the file length and filled with one read; a missing
                    // file or a read error returns null instead of throwing.
                    byte[] fileBytes = new byte[(int) file.length()];
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                        bufferedInputStream.read(fileBytes, 0, fileBytes.length);
                        bufferedInputStream.close();
                        pdfInfo = new TWXPDFInfo(fileBytes, path.getPath());
                    } catch (FileNotFoundException e) {
                        String message = e.getMessage();
                        Intrinsics.checkNotNull(message);
                        Log.e("\"💥\" ERROR", message);
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            synchronized (this.pdfDocs) {
                // Stores the bytes under this thread even when they were reused, replacing any
                // earlier entry.
                this.pdfDocs.remove(threadId);
                this.pdfDocs.put(threadId, pdfInfo);
            }
            PDFDoc pdfDoc = new PDFDoc(pdfInfo.getBytes());
            Intrinsics.checkNotNull(password);
            byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(passwordBytes, "getBytes(...)");
            // Loading, parsing and rendering each call resume repeatedly until the state leaves 1.
            Progressive loadProgress = pdfDoc.startLoad(passwordBytes, true, null);
            // State 1 means still in progress, 0 means failed
            int loadState = 1;
            while (loadState == 1) {
                loadState = loadProgress.resume();
            }
            if (loadState == 0) {
                return null;
            }
            // The page index defaults to 0, the first page.
            PDFPage page = pdfDoc.getPage(pageIndex);
            // Pages that are empty or already parsed skip parsing and go straight to sizing.
            if (!page.isEmpty() && !page.isParsed()) {
                Progressive parseProgress = page.startParse(0, null, false);
                Intrinsics.checkNotNullExpressionValue(parseProgress, "startParse(...)");
                int parseState = 1;
                while (parseState == 1) {
                    parseState = parseProgress.resume();
                }
                if (parseState == 0) {
                    return null;
                }
            }
            int targetHeight = request.targetHeight;
            Bitmap.Config config = request.config;
            // A request target size of 0 falls back to the page's own size in that dimension.
            double height = targetHeight == 0 ? page.getHeight() : targetHeight;
            int targetWidth = request.targetWidth;
            double width = targetWidth == 0 ? page.getWidth() : targetWidth;
            if (width == 0.0d || height == 0.0d) {
                return null;
            }
            Bitmap bitmap;
            Matrix2D displayMatrix;
            // Takes the smaller of width and height as the side, then scales the page so it covers
            // that square. A 300x500 target with a 600x800 page gives side 300 and scales of 0.5
            // and 0.375; the larger, 0.5, wins, so the bitmap is 300x400.
            if (request.centerCrop) {
                if (!(width > height)) {
                    height = width;
                }
                double pageWidth = page.getWidth();
                double pageHeight = page.getHeight();
                double widthScale = height / pageWidth;
                double heightScale = height / pageHeight;
                if (!(widthScale > heightScale)) {
                    widthScale = heightScale;
                }
                double scaledWidth = pageWidth * widthScale;
                double scaledHeight = pageHeight * widthScale;
                bitmap = Bitmap.createBitmap((int) Math.rint(scaledWidth), (int) Math.rint(scaledHeight), Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                // Each tile step is splitWidth*scale rounded, and the negative offset shifts the
                // page so tile (x, y) lands at the bitmap origin; splitWidth 200, scale 1.5 and x
                // 2 give offsetX -600.
                int offsetX = (int) Math.rint(splitWidth * scale) * x * -1;
                int offsetY = (int) Math.rint(splitHeight * scale) * y * -1;
                displayMatrix = page.getDisplayMatrix(offsetX, offsetY, (int) Math.ceil(scaledWidth), (int) Math.ceil(scaledHeight), 0);
                Intrinsics.checkNotNullExpressionValue(displayMatrix, "getDisplayMatrix(...)");
            } else {
                int renderWidth = 0;
                int renderHeight = 0;
                boolean hasParentSize = false;
                // parentWidth and parentHeight, when both are present and numeric, set the
                // rendered page size, rounded up; a parse failure leaves them unused.
                if (path.getParameters().get("parentWidth") != null && path.getParameters().get("parentHeight") != null) {
                    try {
                        String parentWidth = path.getParameters().get("parentWidth");
                        Intrinsics.checkNotNull(parentWidth);
                        int parsedWidth = (int) Math.ceil(Double.parseDouble(parentWidth));
                        String parentHeight = path.getParameters().get("parentHeight");
                        Intrinsics.checkNotNull(parentHeight);
                        renderHeight = (int) Math.ceil(Double.parseDouble(parentHeight));
                        renderWidth = parsedWidth;
                        hasParentSize = true;
                    } catch (Exception e) {
                        // falls back to the page proportions below
                    }
                }
                if (!hasParentSize) {
                    // Otherwise the page is sized to the target width at its own aspect ratio, so
                    // width 300 on a 600x800 page gives 300x400.
                    renderHeight = (int) Math.ceil(width / page.getWidth() * (double) page.getHeight());
                    renderWidth = (int) Math.ceil(width);
                }
                int offsetX = (int) Math.rint(splitWidth * scale) * x * -1;
                int splitOffsetY = (int) Math.rint(splitHeight * scale) * y;
                // Only the last row of a split with more than one row is cut to the height left
                // after the earlier rows: renderHeight 400, splitOffsetY 300 and y 2 of 3 rows
                // give 100. Every other tile uses the full target height.
                double bitmapHeight = verticalTimes > 1 && verticalTimes == y + 1 ? renderHeight - splitOffsetY : height;
                bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(bitmapHeight), Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                if (path.getParam("color") != null) {
                    // The color parameter is parsed as a decimal int and fills the bitmap before
                    // rendering, so it shows behind the page.
                    bitmap.eraseColor(Integer.parseInt(path.getParam("color")));
                }
                displayMatrix = page.getDisplayMatrix(offsetX, splitOffsetY * -1, renderWidth, renderHeight, 0);
                Intrinsics.checkNotNullExpressionValue(displayMatrix, "getDisplayMatrix(...)");
            }
            Progressive renderProgress = new Renderer(bitmap, true).startRender(page, displayMatrix, null);
            int renderState = 1;
            while (renderState == 1) {
                renderState = renderProgress.resume();
            }
            // A request for ARGB_8888, or one with no config, gets the rendered bitmap directly;
            // any other config gets a copy drawn onto a new bitmap of that config.
            if (Bitmap.Config.ARGB_8888 == config) {
                return new RequestHandler.Result(bitmap, loadedFrom);
            }
            if (config != null) {
                Bitmap converted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                Intrinsics.checkNotNull(converted);
                Canvas canvas = new Canvas(converted);
                // RGB_565 has no alpha, so the copy is filled white first and transparent parts of
                // the render come out white.
                if (config == Bitmap.Config.RGB_565) {
                    canvas.drawARGB(255, 255, 255, 255);
                }
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
                return new RequestHandler.Result(converted, loadedFrom);
            }
            return new RequestHandler.Result(bitmap, loadedFrom);
        } catch (Exception e) {
            String message = e.getMessage();
            Intrinsics.checkNotNull(message);
            Log.e("ERROR", message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts a URI whose path contains ".pdf" anywhere, or any other path whose handle_by_twixl
     * parameter is exactly "true". A null URI, or an exception while parsing, yields false.
     */
    @Override
    public boolean canHandleRequest(Request data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Uri uri = data.uri;
        if (uri != null) {
            try {
                String uriString = uri.toString();
                Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
                Path path = new Path(uriString);
                String pathValue = path.getPath();
                Intrinsics.checkNotNull(pathValue);
                if (!pathValue.contains(".pdf")) {
                    String param = path.getParam("handle_by_twixl");
                    if (param == null) {
                        return false;
                    }
                    if (!param.equals("true")) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                Log.e("TWXPicassoHandler", "PICASSO CRASH:" + uri + " CRASHED", e);
            }
        }
        return false;
    }

    public final void destroyLast() {
    }

    /**
     * Routes on the path's ending: .pdf goes to loadPdf, .jpg or .png to loadImage, and anything
     * else returns null. This includes a path that canHandleRequest accepted only because it
     * contains ".pdf" somewhere else.
     */
    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) {
        Intrinsics.checkNotNullParameter(request, "request");
        String uriString = request.uri.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
        Path path = new Path(uriString);
        if (path.getPath().endsWith(".pdf")) {
            return loadPdf(path, request, networkPolicy);
        }
        if (!path.getPath().endsWith(".jpg") && !path.getPath().endsWith(".png")) {
            return null;
        }
        return loadImage(path);
    }

    /**
     * Only the http and www paths in loadPdf use this downloader, so it must be set before such
     * requests arrive.
     */
    public final void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
}
