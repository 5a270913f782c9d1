/*
 * Writes one tab-separated line per event (timestamp, event, then the detail if there is one) to
 * both Log2 and a file. recordEvent is recordWithDetail with no detail.
 */
package app.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import core.base.tool.util.DateUtils;
import core.base.tool.util.Log2;
import core.base.tool.util.PathUtils;

/**
 * Records what the app did (launch steps, reported actions) as timestamped lines in the log and
 * in action_records.log in the app's files folder, which starts over past 256 KB.
 */
public class ActionRecorder {

    private static final String TAG = "ActionRecorder";
    private static final long MAX_BYTES = 256 * 1024;

    public static void recordEvent(String event) {
        recordWithDetail(event, null);
    }

    /**
     * Synchronized on the class, so within the process one call's size check, delete and append
     * finish before the next call starts, and lines never interleave.
     */
    public static synchronized void recordWithDetail(String event, String detail) {
        String line = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS") + "\t" + event
                + (detail == null ? "" : "\t" + detail);
        Log2.log(TAG, line);
        File file = new File(PathUtils.getRootPath(), "action_records.log");
        // length() is 0 for a missing file. Once the file is past 262,144 bytes it is deleted, and
        // the append below starts a fresh file holding just this line.
        if (file.length() > MAX_BYTES) {
            file.delete();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            // A failed write loses only the file copy, because the line has already gone to Log2.
            Log2.log(TAG, "write failed: " + e);
        }
    }
}
