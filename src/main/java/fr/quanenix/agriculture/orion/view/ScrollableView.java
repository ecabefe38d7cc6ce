package fr.quanenix.agriculture.orion.view;

import fr.quanenix.agriculture.orion.View;

/**
 * The ScrollableView interface describes a view for which data is large and has
 * to be splitted in pages.
 */
public interface ScrollableView extends View {

    /**
     * Set the page index.
     * 
     * @param pageIndex Page index.
     */
    void setPageIndex(final int pageIndex);

    /**
     * Go to previous page.
     */
    void previousPage();

    /**
     * Go to next page.
     */
    void nextPage();

    /**
     * Go to first page.
     */
    void firstPage();

    /**
     * Go to last page.
     */
    void lastPage();

    /**
     * Indicate if the current page is the first page.
     * 
     * @return true is the current page is the first page.
     */
    boolean isOnFirstPage();

    /**
     * Indicate if the current page is the last page.
     * 
     * @return true is the current page is the last page.
     */
    boolean isOnLastPage();

    /**
     * Return the index of the current page.
     * 
     * @return pageIndex Return the index of the current page.
     */
    int getPageIndex();

    /**
     * Return the size of a page.
     * 
     * @return The size of a page.
     */
    int getPageSize();

    /**
     * Set the size of a page.
     * 
     * @param pageSize The size of a page.
     */
    void setPageSize(final int pageSize);

    /**
     * Return the number of pages.
     * 
     * @return The number of pages.
     */
    int getPageCount();

    /**
     * Return the number of elements
     * 
     * @return The number of elements
     */
    int getSize();

    /**
     * Only a getter is declared here, with no setter, so each implementation decides where this
     * name comes from.
     */
    String getIteratorName();

}
