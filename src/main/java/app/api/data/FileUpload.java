/*
 * Read-only holder of the server's file ids; getFileIds returns the stored list itself, not a
 * copy.
 */
package app.api.data;

import java.util.List;

/**
 * The ids the server gave the uploaded files, in upload order.
 */
public class FileUpload {

    private List<String> fileIds;

    public List<String> getFileIds() {
        return fileIds;
    }
}
