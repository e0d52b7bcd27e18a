package com.jc.pugongyingyuedu.checkcharset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Picks the charset a TXT file is read in: its byte-order mark first, then UTF-8 when every byte
 * decodes as UTF-8, else GBK (most Chinese TXT files).
 */
public class CheckCharSet {

    /**
     * The file is opened twice: once for the byte-order mark, then again so decoding starts at
     * byte 0. An empty file matches no mark and decodes cleanly, so it returns "UTF-8".
     */
    public static String getCharset(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] head = new byte[3];
            int n = in.read(head);
            // EF BB BF is the UTF-8 mark; the 3-byte check comes before the 2-byte marks.
            if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
                return "UTF-8";
            }
            if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
                return "UTF-16LE";
            }
            if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
                return "UTF-16BE";
            }
        } finally {
            // Other IOExceptions from either read propagate to the caller.
            in.close();
        }

        // A new decoder reports malformed input instead of replacing it.
        Reader reader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8").newDecoder());
        try {
            char[] buffer = new char[8192];
            // The whole file must be decoded, because one malformed byte anywhere decides GBK;
            // plain ASCII passes as UTF-8.
            while (reader.read(buffer) != -1) {
            }
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        } finally {
            reader.close();
        }
    }
}
