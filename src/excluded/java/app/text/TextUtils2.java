/*
 * Static helpers that map a small code to another value and render a k0_2 byte sequence as a
 * backslash-escaped string.
 */
package app.text;

import com.google.android.gms.internal.play_billing.k0_2;

public abstract class TextUtils2 {

    // Maps 0, 1 and 2 to 1, 2 and 3; any other value maps to 1.
    public static int valueFor(int n) {
        switch (n){
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
        }
        return 1;
    }


    /** Escapes bytes with backslash escapes; bytes outside printable ASCII become three-digit octal escapes. */
    public static String escapeBytes(k0_2 b) {
        // The capacity equals the byte count; each escape adds characters beyond it.
        StringBuilder sb = new StringBuilder(b.c());
        for (int i = 0; i < b.c(); ++i) {
            byte ch = b.a(i);
            switch (ch){
                case '\"': sb.append("\\\""); break;
                case '\'': sb.append("\\'");  break;
                case '\\': sb.append("\\\\"); break;
                case '\007': sb.append("\\a");  break;
                case '\b':   sb.append("\\b");  break;
                case '\f':   sb.append("\\f");  break;
                case '\n':   sb.append("\\n");  break;
                case '\r':   sb.append("\\r");  break;
                case '\t':   sb.append("\\t");  break;
                case '\013': sb.append("\\v");  break;
                default:
                    // Java bytes are signed, so values from 128 to 255 arrive negative and fail
                    // this range test. The masked shifts still yield the unsigned octal digits:
                    // byte 0xC8 (-56) gives 3, 1 and 0, which is written as \310, and 0x01 becomes
                    // \001.
                    if (ch >= 32 && ch <= 126) {
                        sb.append((char) ch);
                    } else {
                        sb.append('\\');
                        sb.append((char) ('0' + ((ch >>> 6) & 3)));
                        sb.append((char) ('0' + ((ch >>> 3) & 7)));
                        sb.append((char) ('0' + (ch & 7)));
                    }
            }
        }
        return sb.toString();
    }
}
