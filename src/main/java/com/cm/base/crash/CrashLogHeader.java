package com.cm.base.crash;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parsed crash log header.
 */
final class CrashLogHeader {

    /** log header line. */
    final String header;

    /** log detail line. */
    final String detail;

    /**
     * Parse the log file header and construct a {@link CrashLogHeader}.
     *
     * @param reader A {@link BufferedReader} wrapping crash log file.
     * @return Parsed {@link CrashLogHeader} object or null if parsing fails.
     * @throws IOException if reading fails.
     */
    static CrashLogHeader parse(BufferedReader reader) throws IOException {
        // Lines before the first header line are skipped; the header and the line right after it
        // form the result.
        String header = null;
        String detail = null;

        // Parse and cache header.
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }

            // Header must contains "-----" and "pid".
            if (line.startsWith("-----") && line.contains("pid")) {
                header = line;
                break;
            }
        } // end while
        if (header != null) {
            detail = reader.readLine();
        }

        // Construct CrashLogHeader.
        if (header == null || detail == null) {
            // Returns null if no header is found or the file ends right after it.
            return null;
        } else {
            return new CrashLogHeader(header, detail);
        }
    }

    /**
     * Constructor
     */
    private CrashLogHeader(String aHeader, String aDetail) {
        this.header = aHeader;
        this.detail = aDetail;
    }

    /**
     * @return Timestamp of the crash log represented by this header.
     */
    final long getTimestamp() {
        long timestamp = 0;
        // The timestamp sits between the first "at" and the next "-----", as "yyyy-MM-dd
        // HH:mm:ss".
        int begin = header.indexOf("at");
        if (begin != -1) {
            begin += "at".length();
            // If no "-----" follows "at", end is -1 and the result stays 0.
            int end = header.indexOf("-----", begin);
            if (end == -1) {
                return timestamp;
            }
            String time = header.substring(begin, end).trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date date = sdf.parse(time);
                // Unparseable times leave the result at 0, so callers see 0 for "unknown".
                timestamp = date.getTime();
            } catch (ParseException e) {
            }
        }

        return timestamp;
    }
}
