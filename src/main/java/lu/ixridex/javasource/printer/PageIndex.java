package lu.ixridex.javasource.printer;

import java.util.HashMap;

/**
 * The page starts found so far while printing. Page 0 starts at offset 0 of line 0.
 */
public class PageIndex {

    private HashMap<Integer, PageIndexEntry> entries = new HashMap<Integer, PageIndexEntry>();

    public PageIndex() {
        entries.put(0, new PageIndexEntry(0, 0));
    }

    /**
     * @return the start of the page, or null if it is not known yet
     */
    public PageIndexEntry get(int page) {
        return entries.get(page);
    }

    /**
     * Records the start of the page, replacing an earlier one.
     */
    public void set(int page, PageIndexEntry entry) {
        entries.put(page, entry);
    }
}
