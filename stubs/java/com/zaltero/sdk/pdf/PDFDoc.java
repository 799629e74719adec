package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.PauseCallback;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.fxcrt.FileReaderCallback;
import com.zaltero.sdk.common.fxcrt.FileWriterCallback;
import com.zaltero.sdk.pdf.objects.PDFDictionary;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the PDF SDK's document (the SDK is proprietary and not served): Apache PDFBox opens
 * it and reads its pages, dictionaries and outline. The stand-in knows no wrapper format of the
 * SDK's and saves nothing: a document is never a wrapper, and saving fails.
 */
public class PDFDoc {
    /** Error codes of the stand-in's PDFException */
    public static final int e_ErrFile = 1;
    public static final int e_ErrFormat = 2;
    public static final int e_ErrPassword = 3;
    public static final int e_ErrNotLoaded = 4;
    public static final int e_ErrSecurityHandler = 5;

    private final String path;
    private final byte[] buffer;
    private PDDocument document;
    private boolean wrongPassword;

    public PDFDoc(String path) {
        this.path = path;
        this.buffer = null;
    }

    public PDFDoc(byte[] buffer) {
        this.path = null;
        this.buffer = buffer;
    }

    public PDFDoc(PDFDoc other) {
        this.path = other.path;
        this.buffer = other.buffer;
    }

    public PDFDoc(FileReaderCallback reader, boolean isDetectCache) {
        this.path = null;
        this.buffer = reader.readBlock(0, reader.getSize());
    }

    /** Finishes at once; a wrong password or an unknown security handler gives e_Error. */
    public Progressive startLoad(byte[] password, boolean isCacheStream, PauseCallback pause) {
        String text = password == null ? "" : new String(password, StandardCharsets.UTF_8);
        wrongPassword = false;
        try {
            delete();
            document = path != null ? PDDocument.load(new File(path), text) : PDDocument.load(buffer, text);
            return new Progressive(Progressive.e_Finished);
        } catch (InvalidPasswordException e) {
            wrongPassword = true;
            return new Progressive(Progressive.e_Error);
        } catch (IOException e) {
            return new Progressive(Progressive.e_Error);
        }
    }

    private PDDocument loaded() {
        if (document == null) {
            throw new PDFException(e_ErrNotLoaded);
        }
        return document;
    }

    public PDDocument getDocument() {
        return loaded();
    }

    public int getPageCount() {
        return loaded().getNumberOfPages();
    }

    public PDFPage getPage(int index) {
        if (index < 0 || index >= getPageCount()) {
            throw new PDFException(e_ErrFormat);
        }
        return new PDFPage(this, loaded().getPage(index), index);
    }

    public PDFDictionary getCatalog() {
        return new PDFDictionary(loaded().getDocumentCatalog().getCOSObject());
    }

    public PDFDictionary getInfo() {
        return new PDFDictionary(loaded().getDocumentInformation().getCOSObject());
    }

    /** The outline's root, or null when the document has none. */
    public Bookmark getRootBookmark() {
        return loaded().getDocumentCatalog().getDocumentOutline() == null ? null
                : new Bookmark(this, loaded().getDocumentCatalog().getDocumentOutline());
    }

    /** Read from the file itself, so it is there also when no security handler could open it. */
    public PDFDictionary getEncryptDict() {
        if (document != null) {
            return document.isEncrypted() ? new PDFDictionary(document.getEncryption().getCOSObject()) : null;
        }
        try {
            COSDictionary encrypt = new TrailerReader(path != null ? Files.readAllBytes(new File(path).toPath()) : buffer).encrypt();
            return encrypt == null ? null : new PDFDictionary(encrypt);
        } catch (IOException e) {
            throw new PDFException(e_ErrFile);
        }
    }

    /** 0 no password could open it, 1 it has none, 2 opened with the user password, 3 with the owner's. */
    public int getPasswordType() {
        if (document == null) {
            if (wrongPassword) {
                return 0;
            }
            throw new PDFException(e_ErrNotLoaded);
        }
        if (!document.isEncrypted()) {
            return 1;
        }
        return document.getCurrentAccessPermission().isOwnerPermission() ? 3 : 2;
    }

    public int getUserPermissions() {
        return loaded().getCurrentAccessPermission().getPermissionBytes();
    }

    public int getWrapperType() {
        return 0;
    }

    public PayLoadData getPayLoadData() {
        return null;
    }

    public WrapperData getWrapperData() {
        return null;
    }

    public int getWrapperOffset() {
        return 0;
    }

    public boolean saveAsWrapperFile(String path, WrapperData wrapperData, int userPermissions, String ownerPassword) {
        return false;
    }

    public Progressive startSaveAsPayloadFile(String tempPath, String payloadPath, String cryptoFilter, String description,
                                              float version, int flags, PauseCallback pause) {
        return new Progressive(Progressive.e_Error);
    }

    public Progressive startGetPayloadFile(FileWriterCallback writer, PauseCallback pause) {
        return new Progressive(Progressive.e_Error);
    }

    public void delete() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
            document = null;
        }
    }

    /** Reads the trailer and its encryption dictionary without decrypting anything. */
    private static final class TrailerReader extends PDFParser {
        TrailerReader(byte[] bytes) throws IOException {
            super(new RandomAccessBuffer(bytes));
        }

        COSDictionary encrypt() throws IOException {
            COSDictionary trailer = parseXref(getStartxrefOffset());
            document.addXRefTable(xrefTrailerResolver.getXrefTable());
            COSBase item = trailer.getItem(COSName.ENCRYPT);
            if (item instanceof COSObject) {
                item = parseObjectDynamically((COSObject) item, false);
            }
            return item instanceof COSDictionary ? (COSDictionary) item : null;
        }
    }
}
