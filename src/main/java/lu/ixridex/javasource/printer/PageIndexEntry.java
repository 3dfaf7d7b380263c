package lu.ixridex.javasource.printer;

/**
 * Where a page starts: index1 is the character offset into the attributed text, index2 the index
 * into the line breaks.
 */
public class PageIndexEntry {

    public int index1;
    public int index2;

    public PageIndexEntry(int index1, int index2) {
        this.index1 = index1;
        this.index2 = index2;
    }
}
