package lu.ixridex.javasource.printer;

import java.awt.print.Printable;

/**
 * A printable whose pages can be asked for before they are printed.
 */
public interface GenericPrintable extends Printable {

    /**
     * @param page the 0-based page number
     * @return true if the page can be printed now
     */
    boolean pageExists(int page);
}
