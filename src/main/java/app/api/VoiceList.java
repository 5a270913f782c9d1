/*
 * One page of a story list. items holds the page's stories, currentPage its number and totalPages
 * the page count. For example, currentPage 2 of totalPages 5 means more pages follow. Every field
 * has a setter.
 */
package app.api;

import java.util.List;

/**
 * One page of stories (search, rank, favourites) with its number and the number of pages.
 */
public class VoiceList {

    private int currentPage;
    private int totalPages;
    private List<Page> items;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public List<Page> getItems() {
        return items;
    }

    public void setItems(List<Page> items) {
        this.items = items;
    }
}
