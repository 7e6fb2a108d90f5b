/*
 * Passes each byte through a 16-char ring buffer and reports end of stream once the latest bytes
 * spell one of the closing tags. The bulk read is built on the single-byte read so that every byte
 * is checked.
 */
package com.mivorio.dev304875.app305728;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Ends the stream after the feed's closing root tag, so bytes a server appends after the
 * document don't reach the parser.
 */
final class WrappedInputStream extends FilterInputStream {
    private static final String[] ENDS = {"</rss>", "</feed>", "</rdf:RDF>"};

    /**
     * 16 chars holds the longest end tag, </rdf:RDF>, which is 10.
     */
    private final CharRingBuffer tail = new CharRingBuffer(16);
    private boolean ended = false;

    WrappedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        if (ended)
            return -1;
        int b = in.read();
        if (b >= 0) {
            // Each byte is cast straight to a char, which is enough to match the ASCII end tags;
            // the tag's last byte is still returned, and only the next call gets -1.
            tail.addLast((char) b);
            for (int i = 0; i < ENDS.length; i++)
                if (tail.endsWith(ENDS[i]))
                    ended = true;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = 0;
        while (n < length) {
            // After the first byte, reading stops once the wrapped stream reports nothing
            // available, so the call doesn't block to fill the whole buffer.
            if (n > 0 && in.available() <= 0)
                break;
            int b = read();
            // At the end of the stream or the document, the bytes already copied are returned, and
            // -1 only when there are none.
            if (b < 0)
                return n == 0 ? -1 : n;
            buffer[offset + n++] = (byte) b;
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return ended ? 0 : in.available();
    }
}
