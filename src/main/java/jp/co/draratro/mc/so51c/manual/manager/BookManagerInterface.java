/*
 * Contract for a book's page list: choosing the current page by object or by 1-based number,
 * counting pages, and finding a page by file name or number.
 */
package jp.co.draratro.mc.so51c.manual.manager;

import jp.co.draratro.mc.so51c.manual.model.PageInterface;

public interface BookManagerInterface {
    public void setCurrentPage(PageInterface currentPage);
    public void setCurrentPage(int currentPageNumber);
    public PageInterface currentPage();

    public int numberOfPages();

    public PageInterface pageForFilename(String filename);
    public PageInterface pageForNumber(int page);
}
