package com.zaltero.sdk.common;

import com.zaltero.sdk.PDFException;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Stand-in for the PDF SDK's codecs, on the JDK's Base64 and Inflater. */
public class Codec {
    public static byte[] base64Decode(byte[] data) {
        return Base64.getMimeDecoder().decode(data);
    }

    public static byte[] flateDecompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            throw new PDFException(2);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
