/*
 * Collects log text in a StringBuilder; every method holds the instance lock, so an append waits
 * while writeTo is copying.
 */
package com.dravelor.recorder.display;

import java.io.IOException;
import java.io.Writer;

/**
 * Text buffer of the file logger. Records are appended from any thread; the writer thread
 * drains it with writeTo and then clears it.
 */
public class LogBuffer {

    private final StringBuilder builder = new StringBuilder();

    public synchronized void append(String text) {
        builder.append(text);
    }

    public synchronized int length() {
        return builder.length();
    }

    /**
     * Copies the text to the writer in chunks of the given array's size, then flushes it.
     */
    public synchronized void writeTo(Writer writer, char[] chunk) throws IOException {
        // Example: 10 characters with a 4-element chunk are written as 4, 4 and 2. The chunk needs
        // at least one element for the loop to advance, and the text stays in the buffer until
        // clear is called.
        int length = builder.length();
        int start = 0;
        while (start < length) {
            int end = Math.min(start + chunk.length, length);
            builder.getChars(start, end, chunk, 0);
            writer.write(chunk, 0, end - start);
            start = end;
        }
        writer.flush();
    }

    public synchronized void clear() {
        builder.setLength(0);
    }
}
