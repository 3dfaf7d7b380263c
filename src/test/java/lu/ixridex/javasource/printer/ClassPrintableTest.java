/*
 * Checks ClassPrintable by what it prints: the page count for generated sources, when later pages
 * become known, how settings and filters change the count, how tabs expand, whether monochrome
 * output holds colour, and how an unreadable file is handled. Each source is written to
 * Sample.java in a fresh temporary folder. Pages are counted by printing them one after another
 * onto images the size of a default PageFormat, as a printer job would.
 */
package lu.ixridex.javasource.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassPrintableTest {

    /**
     * The default page format, shared by every print call and by the image size.
     */
    private static final PageFormat FORMAT = new PageFormat();

    @TempDir
    Path dir;

    /**
     * Each call overwrites the same Sample.java, so a test works on one file at a time.
     */
    private File write(String code) throws IOException {
        return Files.writeString(dir.resolve("Sample.java"), code).toFile();
    }

    /**
     * Writes the line the given number of times, each on its own line, with every '#' replaced by
     * the 0-based index. For example, repeat("int v# = #;", 2) gives "int v0 = 0;\nint v1 = 1;\n",
     * and an empty line gives blank lines.
     */
    private static String repeat(String line, int times) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < times; i++) {
            text.append(line.replace("#", String.valueOf(i))).append('\n');
        }
        return text.toString();
    }

    private static ClassPrintable.Builder builder(File file) {
        return new ClassPrintable.Builder(file, SyntaxConstants.SYNTAX_STYLE_JAVA).title(file.getName());
    }

    /**
     * A new RGB image starts black, which hasColour counts as grey.
     */
    private static BufferedImage image() {
        return new BufferedImage((int) FORMAT.getWidth(), (int) FORMAT.getHeight(), BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Prints page after page, as a printer job does, and counts them.
     */
    private static int pages(ClassPrintable printable) throws PrinterException {
        // Stops at the first NO_SUCH_PAGE. A page's start is learnt only by printing the page
        // before it, so pages are asked for in this order.
        int page = 0;
        while (printable.print(image().createGraphics(), FORMAT, page) == Printable.PAGE_EXISTS) {
            page++;
        }
        return page;
    }

    @Test
    void pagesArePrintedInOrderUntilTheLastOne() throws Exception {
        ClassPrintable printable = builder(write(repeat("int value# = #;", 200))).build();

        // Before anything is printed, only page 0 is known. Printing it makes page 1 known and
        // nothing beyond it.
        assertTrue(printable.pageExists(0));
        assertFalse(printable.pageExists(1));
        assertEquals(Printable.PAGE_EXISTS, printable.print(image().createGraphics(), FORMAT, 0));
        assertTrue(printable.pageExists(1));
        assertFalse(printable.pageExists(2));

        int pages = pages(printable);
        assertTrue(pages >= 4, "pages: " + pages);
        // One past the last page is neither known nor printable.
        assertFalse(printable.pageExists(pages));
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(image().createGraphics(), FORMAT, pages));
    }

    @Test
    void settingsChangeTheShownFileAfterUpdate() throws Exception {
        ClassPrintable printable = builder(write(repeat("\t\t\t\tint value# = #;", 80))).build();
        // Page count with the builder's default settings, the baseline for both changes.
        int plain = pages(printable);

        printable.setFontSize(24);
        printable.update();
        assertTrue(pages(printable) > plain);

        // A larger tab size takes effect only when the file is read again; the lines then wrap.
        printable.setFontSize(12);
        // The font is back at 12 here, so any rise over the baseline comes from the tab size
        // alone.
        printable.setTabSize(16);
        printable.update();
        assertTrue(pages(printable) > plain);
    }

    @Test
    void eachFilterDropsItsOwnLinesAndNoOthers() throws Exception {
        // Each block has 60 lines, so removing any one block changes the page count: comments,
        // JavaDoc, blank lines, a collapsed generated-code fold and a generated-variables section.
        File file = write("class Sample {\n"
                + repeat("    // comment #", 60)
                + "    /**\n" + repeat("     * doc #", 60) + "     */\n"
                + "    int a;\n" + repeat("", 60) + "    int b;\n"
                + "    // <editor-fold defaultstate=\"collapsed\" desc=\"Generated Code\">\n"
                + repeat("    int generated# = #;", 60)
                + "    // </editor-fold>\n"
                + "    // Variables declaration - do not modify//GEN-BEGIN:variables\n"
                + repeat("    private int variable#;", 60)
                + "    // End of variables declaration//GEN-END:variables\n"
                + "}\n");
        // The double-blank-line filter and the other generated-code filter are switched off
        // explicitly, because the builder turns them on by default.
        ClassPrintable none = builder(file).filterDoubleBlankLine(false).filterGeneratedCodeOther(false).build();
        ClassPrintable all = builder(file).filterComments(true).filterJavaDoc(true).filterDoubleBlankLine(true)
                .filterGeneratedCodeVariables(true).filterGeneratedCodeOther(true).build();
        int unfiltered = pages(none);
        int filtered = pages(all);

        // Each entry turns on exactly one filter. Its page count must lie strictly between none
        // and all, so a filter neither leaves its own lines nor removes those of another filter.
        ClassPrintable[] single = {
            builder(file).filterDoubleBlankLine(false).filterGeneratedCodeOther(false).filterComments(true).build(),
            builder(file).filterDoubleBlankLine(false).filterGeneratedCodeOther(false).filterJavaDoc(true).build(),
            builder(file).filterDoubleBlankLine(true).filterGeneratedCodeOther(false).build(),
            builder(file).filterDoubleBlankLine(false).filterGeneratedCodeOther(true).build(),
            builder(file).filterDoubleBlankLine(false).filterGeneratedCodeOther(false)
                    .filterGeneratedCodeVariables(true).build()};
        for (int i = 0; i < single.length; i++) {
            int pages = pages(single[i]);
            assertTrue(pages < unfiltered, "filter " + i + " on drops lines: " + pages + " of " + unfiltered);
            assertTrue(pages > filtered, "filters off keep their lines: " + pages + " over " + filtered);
        }
    }

    @Test
    void tabsExpandToTheNextMultipleOfTheTabSize() throws Exception {
        ClassPrintable printable = builder(write("class Sample {}\n")).tabSize(4).build();

        assertEquals("    x", printable.replaceTabs("\tx"));
        assertEquals("ab  c", printable.replaceTabs("ab\tc"));
        assertEquals("abcd    e   f", printable.replaceTabs("abcd\te\tf"));
    }

    private static boolean hasColour(ClassPrintable printable) throws PrinterException {
        BufferedImage image = image();
        printable.print(image.createGraphics(), FORMAT, 0);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // A pixel is grey when its red, green and blue bytes, at bits 16, 8 and 0, are
                // equal. Any other pixel counts as colour.
                if (((rgb >> 16) & 0xff) != ((rgb >> 8) & 0xff) || ((rgb >> 8) & 0xff) != (rgb & 0xff)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void monochromePagesHoldNoColour() throws Exception {
        // JavaDoc, a line comment, keywords and a string literal give several token kinds in one
        // short file.
        File file = write("/** Doc. */\npublic class Sample {\n    // note\n    String s = \"text\";\n}\n");

        assertTrue(hasColour(builder(file).printLineNumbers(true).build()));
        assertFalse(hasColour(builder(file).printLineNumbers(true).monochrome(true).build()));
    }

    @Test
    void anUnreadableFileIsLoggedAndGivesOnePage() throws Exception {
        List<LogRecord> records = new ArrayList<LogRecord>();
        // Collects every record published to the logger it is added to.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The failure is expected on the logger named after MainFrame, not after ClassPrintable.
        Logger logger = Logger.getLogger(MainFrame.class.getName());
        logger.addHandler(handler);
        try {
            // Missing.java is never written, so reading it fails, yet the printable still gives
            // exactly one page.
            ClassPrintable printable = builder(dir.resolve("Missing.java").toFile()).build();
            assertEquals(1, pages(printable));
        } finally {
            // Removed in finally so the handler does not stay on the shared logger for later
            // tests.
            logger.removeHandler(handler);
        }
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
    }
}
