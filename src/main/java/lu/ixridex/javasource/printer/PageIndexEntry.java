package lu.ixridex.javasource.printer;

/**
 * Where a page starts: position is the character offset into the attributed text, paragraph the
 * index into the line breaks.
 */
public class PageIndexEntry {

    public int position;
    public int paragraph;

    public PageIndexEntry(int position, int paragraph) {
        this.position = position;
        this.paragraph = paragraph;
    }
}
