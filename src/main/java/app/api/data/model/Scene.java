/*
 * One page of feedback. content holds that page's items, and totalPages tells the reader when
 * paging ends. Each Item is read-only.
 */
package app.api.data.model;

import java.util.List;

/**
 * One page of the user's feedback, with the number of pages.
 */
public class Scene {

    private int totalPages;
    private List<Item> content;

    public int getTotalPages() {
        return totalPages;
    }

    public List<Item> getContent() {
        return content;
    }

    /**
     * One feedback: its type as title, its text as description, and when it was sent (ms).
     */
    public static class Item {

        private String id;
        private String title;
        private String description;
        /**
         * Send time in milliseconds.
         */
        private long createTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
