/*
 * Turns one source file into printable pages with syntax colours, a wrapped title header, a footer
 * with date and page number, and an optional line-number column. update reads the file with tabs
 * expanded, loads it into an RSyntaxTextArea to tokenise it, and createAttributedString keeps the
 * tokens that pass the comment, JavaDoc, generated-code and blank-line filters. The result is one
 * styled string without newline characters, plus a list of the offsets where each kept source line
 * ends. print lays that string out with a LineBreakMeasurer and, while drawing a page, stores
 * where the following page begins.
 */
package lu.ixridex.javasource.printer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterGraphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;

public class ClassPrintable implements GenericPrintable {

    /**
     * The source file, read in initAttributes and named in analyzeDocument's dump.
     */
    private File file;
    /**
     * Off-screen text area used to tokenise the file text with the chosen syntax style.
     */
    private RSyntaxTextArea rSTA;
    private RSyntaxDocument doc;
    /**
     * Theme taken from the text area; its per-token-type font and foreground become the style
     * ranges in aString.
     */
    private SyntaxScheme syntaxScheme;
    private String syntaxStyle;
    /**
     * Start positions of pages, filled by print one page ahead; each update replaces it because
     * the offsets refer to the current aString.
     */
    private PageIndex pageIndex;
    /**
     * One more than the text area's line count; the digits of this number set the width of the
     * line-number column.
     */
    private int maxLineNumber;
    /**
     * Filtered document text with font and colour ranges and no newline characters; line ends
     * exist only as offsets in lineBreaks.
     */
    private AttributedString aString;
    /**
     * Scratch list of style ranges, emptied again at the end of createAttributedString.
     */
    private ArrayList<TokenStyle> tokenStyles;
    /**
     * One LineInfo per kept source line in order, so an entry's index is the paragraph number
     * print walks through.
     */
    private ArrayList<LineInfo> lineBreaks;
    /**
     * Stays -1 until print lays out the page on which the text ends, then holds that page's
     * 1-based number.
     */
    private int numberOfPages = -1;

    /**
     * Base size for all printed fonts; scheme font sizes are shifted by fontSize - 12.
     */
    private int fontSize = 12;
    private int tabSize = 4;
    private boolean monochrome = false;
    private String title;
    private boolean showDate = true;
    private String dateFormat = "yyyy/MM/dd HH:mm:ss";
    /**
     * Formatted once in setShowDate, so every page shows the time of that call rather than the
     * time of printing.
     */
    String dateFooter = "";
    private boolean printLineNumbers = false;

    private boolean filterComments = false;
    private boolean filterJavaDoc = false;
    /**
     * Keeps only the first blank line of each run of blank lines.
     */
    private boolean filterDoubleBlankLine = true; // more than 1
    /**
     * Drops everything from a GEN-BEGIN:variables end-of-line comment up to the next
     * GEN-END:variables or </editor-fold comment.
     */
    private boolean filterGeneratedCodeVariables = false;
    /**
     * Drops everything from an <editor-fold end-of-line comment up to the next </editor-fold or
     * GEN-END:variables comment.
     */
    private boolean filterGeneratedCodeOther = true;

    /**
     * Used for tokens whose style has no font and for the space added to empty lines; rebuilt by
     * setFontSize.
     */
    private Font defaultFont = new Font("Monospaced", Font.PLAIN, 12);
    /**
     * Font of the title, the date and the page number.
     */
    private Font defaultHeaderFooterFont = new Font("Arial", Font.PLAIN, 12);

    /**
     * The PageFormat of the most recent print call.
     */
    private PageFormat zoomPageFormat;

    /**
     * True when update must read and tokenise the file again; it starts true so the first update
     * does so, and setTabSize sets it again.
     */
    private boolean fileReload = true;

    /**
     * Constructor
     *
     * @param file
     * @param syntaxStyle
     */
    private ClassPrintable(File file, String syntaxStyle) {
        // Only the Builder calls this; nothing is read until update runs.
        this.file = file;
        this.syntaxStyle = syntaxStyle;
    }

    /**
     * The file is read again only when fileReload is set, and initAttributes then builds aString
     * once before the call below builds it again; the new PageIndex forgets page starts from any
     * earlier layout.
     */
    public void update() {
        if (fileReload) {
            initAttributes();
            fileReload = false;
        }

        pageIndex = new PageIndex();
        createAttributedString();
    }

    /**
     * @param fontSize the fontSize to set
     */
    public void setFontSize(int fontSize) {
        // Token fonts are fixed into aString when it is built, so a new size reaches the body text
        // only after update; header, footer and line-number fonts take it at the next print.
        this.fontSize = fontSize;
        defaultFont = new Font("Monospaced", Font.PLAIN, fontSize);
        defaultHeaderFooterFont = new Font("Arial", Font.PLAIN, fontSize);
    }

    /**
     * @param tabSize the tabSize to set
     */
    public void setTabSize(int tabSize) {
        this.tabSize = tabSize;
        // Tabs are expanded while the file is read, so a new size needs the file read again on the
        // next update.
        fileReload = true;
    }

    /**
     * @param monochrome the monochrome to set
     */
    public void setMonochrome(boolean monochrome) {
        // Body colours are fixed into aString, so this reaches the code text only after update;
        // rules and line numbers read it at each print.
        this.monochrome = monochrome;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param showDate
     * @param dateFormat
     */
    public void setShowDate(boolean showDate, String dateFormat) {
        this.showDate = showDate;
        this.dateFormat = dateFormat;
        // The date is formatted now, not at print time; with showDate false dateFooter keeps what
        // it held before, and print does not draw it.
        if (showDate) {
            DateFormat df = new SimpleDateFormat(dateFormat);
            Date actualDate = new Date();
            dateFooter = df.format(actualDate);
        }
    }

    /**
     * @param printLineNumbers the printLineNumbers to set
     */
    public void setPrintLineNumbers(boolean printLineNumbers) {
        this.printLineNumbers = printLineNumbers;
    }

    /**
     * @param filterComments the filterComments to set
     */
    public void setFilterComments(boolean filterComments) {
        // This and the other filter setters take effect only when createAttributedString next runs
        // through update.
        this.filterComments = filterComments;
    }

    /**
     * @param filterDoubleBlankLine the filterDoubleBlankLine to set
     */
    public void setFilterDoubleBlankLine(boolean filterDoubleBlankLine) {
        this.filterDoubleBlankLine = filterDoubleBlankLine;
    }

    /**
     * @param filterGeneratedCodeOther the filterGeneratedCodeOther to set
     */
    public void setFilterGeneratedCodeOther(boolean filterGeneratedCodeOther) {
        this.filterGeneratedCodeOther = filterGeneratedCodeOther;
    }

    /**
     * @param filterGeneratedCodeVariables the filterGeneratedCodeVariables to set
     */
    public void setFilterGeneratedCodeVariables(boolean filterGeneratedCodeVariables) {
        this.filterGeneratedCodeVariables = filterGeneratedCodeVariables;
    }

    /**
     * @param filterJavaDoc the filterJavaDoc to set
     */
    public void setFilterJavaDoc(boolean filterJavaDoc) {
        this.filterJavaDoc = filterJavaDoc;
    }

    public File getFile() {
        return file;
    }

    public PageFormat getZoomPageFormat() {
        return zoomPageFormat;
    }

    /**
     * Expands each tab to the next multiple of tabSize, one tab at a time so earlier expansions
     * shift later columns: with tabSize 4, "ab\tc" has its tab at index 2 and gets 4 - 2 = 2
     * spaces, giving "ab  c", while a tab at index 4 gets 4 spaces. tabSize must be positive for
     * the modulo.
     */
    public String replaceTabs(String s) {
        int tabIndex;
        while ((tabIndex = s.indexOf("\t")) != -1) {
            String spaces = "";
            for (int i = 1; i <= tabSize - (tabIndex % tabSize); i++) {
                spaces += " ";
            }
            s = s.replaceFirst("\t", spaces);
        }
        return s;
    }

    /**
     * Reads the file, tokenises it and builds aString; if reading throws, the error is logged and
     * the document is built from an empty string.
     */
    private void initAttributes() {
        String code = "";

        // read file
        try {
            StringBuffer inputBuffer = new StringBuffer();
            // The file is decoded as UTF-8; readLine strips the line terminators, so each line is
            // ended again with a single '\n', which also turns CRLF files into LF text.
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader in = new BufferedReader(isr);
            String line;
            while ((line = in.readLine()) != null) {
                line = replaceTabs(line);
                inputBuffer.append(line);
                inputBuffer.append('\n');
            }
            in.close();
            code = inputBuffer.toString();
        } catch (Exception ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }


        // create RSyntaxTextArea & Co
        rSTA = new RSyntaxTextArea(20, 60);
        rSTA.setSyntaxEditingStyle(syntaxStyle);
        rSTA.setCodeFoldingEnabled(false);
        rSTA.setAntiAliasingEnabled(true);

        // Setting the text makes the text area tokenise it with syntaxStyle;
        // doc.getTokenListForLine later returns those tokens line by line.
        rSTA.setText(code);

        syntaxScheme = rSTA.getSyntaxScheme();

        doc = (RSyntaxDocument) rSTA.getDocument();
        maxLineNumber = rSTA.getLineCount() + 1;

        createAttributedString();
    }

    /**
     * Checks whether the given page number can be printed. This is the case, iff the pageIndex contains an entry for
     * the given number. {@inheritDoc}
     */
    @Override
    public boolean pageExists(int page) {

        // first page is alway existing
        if (page == 0) {
            // Page 0 is reported as existing even when the document is empty.
            return true;
        }
        // A later page exists only once print has stored its start while drawing the page before
        // it.
        PageIndexEntry pageEntry = pageIndex.get(page);
        return pageEntry != null;
    }

    /**
     * Prints the page at the specified index into the specified Graphics context in the specified format. A Printable
     * object should return Printable.PAGE_EXISTS if the page was rendered successfully, or return NO_SUCH_PAGE if
     * pageIndex specifies a non-existent page. The Graphics object should not be modified in the case where NO_SUCH_PAGE
     * is returned.
     *
     * The parameters, pageFormat, and pageIndex are the PageFormat and page number for the requested page.
     *
     * @param graphics
     * @param pageFormat
     * @param page
     * @return
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int page) throws PrinterException {
        // Kept so callers can read back the format used last.
        zoomPageFormat = pageFormat;

        // Only reached before update has set pageIndex.
        if (pageIndex == null) {
            // recalculate pages with given pageFormat
            pageIndex = new PageIndex();
        }

        // Returning here, before any drawing, leaves the Graphics untouched for a missing page.
        PageIndexEntry pageEntry = pageIndex.get(page);
        if (pageEntry == null) {
            return Printable.NO_SUCH_PAGE;
        }

        Graphics2D graphics2d = (Graphics2D) graphics;

        // avoid frames around pages when printing
        if (!(graphics instanceof PrinterGraphics)) {

            // For debug/zoom/transparency reasons a white background is rendered
            graphics2d.setColor(Color.WHITE);
            // Only screen previews get the white sheet and the frames around the page and the
            // imageable area; printer graphics skip them.
            graphics2d.fillRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());

            // OUTER FRAME
            graphics2d.setColor(Color.BLACK);
            graphics2d.drawRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());

            // INNER FRAME
            graphics2d.setColor(Color.LIGHT_GRAY); // bordercoloer!
            graphics2d.drawRect((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
                    (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
        }

        // translate Graphic according to field setting
        graphics2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // Coordinates from here on are relative to the imageable area, since the translate above
        // moved the origin there.
        graphics2d.setPaint(Color.BLACK);

        // pen.x stays 0 through header and body, so left-to-right text starts at the imageable
        // left edge, shifted only by the line-number column.
        Point2D.Float pen = new Point2D.Float();

        // HEADER
        AttributedString header = new AttributedString(title);
        header.addAttribute(TextAttribute.FONT, defaultHeaderFooterFont);
        header.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
        AttributedCharacterIterator charIterator = header.getIterator();

        LineBreakMeasurer measurer = new LineBreakMeasurer(charIterator, graphics2d.getFontRenderContext());

        float wrappingWidth = (float) pageFormat.getImageableWidth();

        // The title wraps to the imageable width; the first line's leading becomes the top gap,
        // and each line moves the pen down by its ascent before drawing at the baseline, then by
        // descent plus leading.
        TextLayout headerLayout = measurer.nextLayout(wrappingWidth);
        pen.y = headerLayout.getLeading();
        while (headerLayout != null) {
            pen.y += headerLayout.getAscent();
            headerLayout.draw(graphics2d, pen.x, pen.y);
            pen.y += headerLayout.getDescent() + headerLayout.getLeading();
            headerLayout = measurer.nextLayout(wrappingWidth);
        }

        // HR after Page Header
        pen.y += 5;
        if (monochrome) {
            graphics2d.setColor(Color.BLACK);
        } else {
            graphics2d.setColor(Color.BLUE);
        }

        // Rule 5 units under the title across the full imageable width, blue unless monochrome; 10
        // more units follow before the body.
        graphics2d.drawLine((int) pen.x, (int) pen.y, (int) pageFormat.getImageableWidth(), (int) pen.y);

        // cheat line (quality of empty header line ...)
        pen.y += 10;

        // FOOTER

        // prepare some static footer-elements
        AttributedString footerPage = new AttributedString("Page " + (page + 1));
        footerPage.addAttribute(TextAttribute.FONT, defaultHeaderFooterFont);
        footerPage.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
        charIterator = footerPage.getIterator();
        measurer = new LineBreakMeasurer(charIterator, graphics2d.getFontRenderContext());
        TextLayout footerPageLayout = measurer.nextLayout(wrappingWidth);
        // Height of one footer text line, used both to reserve footer space and to place the
        // footer.
        float footerHeight = footerPageLayout.getAscent() + footerPageLayout.getDescent() + footerPageLayout.getLeading();

        // The body stops three footer heights above the bottom: with an imageable height of 700
        // and a footerHeight of 15 it ends at 655. The loop checks this before each line, so the
        // last line drawn can reach past it by one line height.
        float bottomLimit = (float) pageFormat.getImageableHeight() - (3 * footerHeight);

        // prepare some static footer-elements
        AttributedString footerDate = null;
        TextLayout footerDateLayout = null;
        if (showDate) {
            // footerDateLayout stays null when showDate is false and is drawn only under the same
            // test.
            footerDate = new AttributedString(dateFooter);
            footerDate.addAttribute(TextAttribute.FONT, defaultHeaderFooterFont);
            footerDate.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
            charIterator = footerDate.getIterator();
            measurer = new LineBreakMeasurer(charIterator, graphics2d.getFontRenderContext());
            footerDateLayout = measurer.nextLayout(wrappingWidth);
        }

        // set font for line numbers
        Font lineNumberFont = new Font("Arial", Font.ITALIC, fontSize);
        float lineNumberWidth = 0;

        if (printLineNumbers) {
            // The column width comes from the digits of maxLineNumber, e.g. "121" when the text
            // area had 120 lines, measured in the italic line-number font, plus 10.
            AttributedString dummyAS = new AttributedString(String.valueOf(maxLineNumber));
            dummyAS.addAttribute(TextAttribute.FONT, lineNumberFont);
            dummyAS.addAttribute(TextAttribute.FOREGROUND, Color.BLUE);

            charIterator = dummyAS.getIterator();
            measurer = new LineBreakMeasurer(charIterator, graphics2d.getFontRenderContext());
            TextLayout dummyTL = measurer.nextLayout(wrappingWidth);

            lineNumberWidth = (int) (dummyTL.getBounds().getWidth() + 10); // widest line number plus a fixed gap
        }

        // Each page makes a fresh measurer over the shared aString and moves it to the stored
        // offset.
        charIterator = aString.getIterator();
        measurer = new LineBreakMeasurer(charIterator, graphics2d.getFontRenderContext());

        // position is a character offset into aString and paragraph is an index into lineBreaks.
        // Both are written for page + 1 at the end of this method.
        int currentParagraph = pageEntry.paragraph;
        // pageEntry.position is the character offset and pageEntry.paragraph the lineBreaks index
        // at which this page begins.
        measurer.setPosition(pageEntry.position);

        // Begin the textlayout-process
        while (pen.y < bottomLimit && measurer.getPosition() < charIterator.getEndIndex()) {
            // The limit is the end offset of the current source line, so a layout never runs into
            // the next line; longer lines wrap at the width left beside the number column, and
            // with requireNextWord false the measurer returns at least one character even when the
            // next word does not fit.
            TextLayout layout = measurer.nextLayout(wrappingWidth - (lineNumberWidth), // reduce width by space for line numbers
                    lineBreaks.get(currentParagraph).lineBreakPosition, false);

            // The 1-based source line of this layout, taken before a finished line moves on.
            int lineNumber = lineBreaks.get(currentParagraph).lineNumber + 1;

            // The paragraph advances only when the measurer has reached the end of the line;
            // wrapped pieces of one source line share one paragraph.
            if (measurer.getPosition() == lineBreaks.get(currentParagraph).lineBreakPosition) {
                currentParagraph++;
            }

            pen.y += layout.getAscent();

            // print line number at new line
            if (printLineNumbers) {
                AttributedString lineNumberAS = new AttributedString(String.valueOf(lineNumber));

                lineNumberAS.addAttribute(TextAttribute.FONT, lineNumberFont);
                if (monochrome) {
                    lineNumberAS.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
                } else {
                    lineNumberAS.addAttribute(TextAttribute.FOREGROUND, Color.BLUE);
                }

                AttributedCharacterIterator lineNumberCI = lineNumberAS.getIterator();

                LineBreakMeasurer lineNumberM = new LineBreakMeasurer(lineNumberCI, graphics2d.getFontRenderContext());

                TextLayout lineNumberTL = lineNumberM.nextLayout(wrappingWidth);

                lineNumberTL.draw(graphics2d, 0, pen.y);
            }

            // Right-to-left layouts are right-aligned inside the text column; left-to-right ones
            // start at its left edge.
            float dx = layout.isLeftToRight() ? 0 : (wrappingWidth - (lineNumberWidth) - layout.getAdvance());

            // lineNumberWidth is 0 when numbers are off, so the text then starts at the left edge.
            layout.draw(graphics2d, pen.x + dx + (lineNumberWidth), pen.y);
            pen.y += layout.getDescent() + layout.getLeading();
        }

        // remember current position within all printable pages for next page position
        if (measurer.getPosition() < charIterator.getEndIndex()) {
            // Text left over means another page: its start offset and paragraph are stored for
            // page + 1, where pageExists and the next print call look them up.
            pageIndex.set(page + 1, new PageIndexEntry(measurer.getPosition(), currentParagraph));
        } else {
            // Reaching the end of aString fixes the page count at this page's 1-based number.
            numberOfPages = page + 1;
        }

        // FOOTER
        pen.y = (float) (pageFormat.getImageableHeight() - (1.5 * footerHeight));

        // HR after Page Footer
        if (monochrome) {
            graphics2d.setColor(Color.BLACK);
        } else {
            graphics2d.setColor(Color.BLUE);
        }

        // The footer rule sits 1.5 footer heights above the imageable bottom; the date and page
        // number go one footer height below it.
        graphics2d.drawLine((int) pen.x, (int) pen.y, (int) pageFormat.getImageableWidth(), (int) pen.y);
        pen.y += footerHeight;

        if (showDate) {
            pen.x = 0;
            footerDateLayout.draw(graphics2d, pen.x, pen.y);
        }

        // The page number is right-aligned with 5 units to spare, while the date above starts at
        // the left edge.
        pen.x = (float) (pageFormat.getImageableWidth() - footerPageLayout.getBounds().getWidth() - 5);
        footerPageLayout.draw(graphics2d, pen.x, pen.y);

        return Printable.PAGE_EXISTS;

    }

    /**
     * Analyze current document and compile AttributesString with Font information from Theme
     */
    private void createAttributedString() {
        // Counts consecutive blank lines that stayed in the text; any kept non-blank line resets
        // it.
        int blankLines = 0;

        // Gets the whole document as plain text and apply the attributes
        String text = "";

        // Running offset into the text that becomes aString; every TokenStyle and LineInfo offset
        // is counted from it.
        int pos = 0;

        tokenStyles = new ArrayList<TokenStyle>();
        lineBreaks = new ArrayList<LineInfo>();

        // signal variable style (GEN-BEGIN:variables)
        boolean filteringGeneratedCode = false;

        // for every line
        for (int line = 0; line < rSTA.getLineCount(); line++) {

            // Each token list ends at null or at a token of type NULL.
            Token token = doc.getTokenListForLine(line);

            // save lines with comments -> we need them for interline spacing
            boolean anyTokenSkippedInLine = false;

            // Collects the kept token text; nothing is appended to text until the whole line is
            // known to be kept.
            String lineText = "";
            // Saved so that a dropped line can rewind pos and give back the offsets its tokens
            // reserved.
            int posAtBeginningOfline = pos;
            ArrayList<TokenStyle> lineTokenStyles = new ArrayList<TokenStyle>();

            // for every token in this line
            while (token != null && token.getType() != Token.NULL) {

                // Inside a generated-code region every token is skipped, the closing marker
                // included, since this starts true and the checks below only clear the flag.
                boolean skipToken = filteringGeneratedCode;

                String tokenText = token.getLexeme();

                // filtering the <editor-fold> tags and the generated variables
                if (filterGeneratedCodeVariables || filterGeneratedCodeOther) {
                    // filtering between BEGIN and END
                    if (filteringGeneratedCode) {
                        // Either closing marker ends the region, whichever kind of marker opened
                        // it.
                        if (token.getType() == Token.COMMENT_EOL && tokenText.contains("</editor-fold")) {
                            filteringGeneratedCode = false;
                        }
                        if (token.getType() == Token.COMMENT_EOL && tokenText.contains("GEN-END:variables")) {
                            filteringGeneratedCode = false;
                        }
                    } else {
                        // begin filtering
                        if (filterGeneratedCodeOther && token.getType() == Token.COMMENT_EOL && tokenText.contains("<editor-fold")) {
                            // The opening marker comment is itself skipped; the flag persists
                            // across tokens and lines until a closing marker.
                            filteringGeneratedCode = true;
                            skipToken = true;
                        }
                        if (filterGeneratedCodeVariables && token.getType() == Token.COMMENT_EOL && tokenText.contains("GEN-BEGIN:variables")) {
                            filteringGeneratedCode = true;
                            skipToken = true;
                        }
                        // but throw away one-line comments which mark the begin or the end
                        if (token.getType() == Token.COMMENT_EOL && tokenText.contains("GEN-FIRST")) {
                            // GEN-FIRST and GEN-LAST marker comments are dropped on their own,
                            // keeping the code around them, whenever either generated-code filter
                            // is on.
                            skipToken = true;
                        }
                        if (token.getType() == Token.COMMENT_EOL && tokenText.contains("GEN-LAST")) {
                            skipToken = true;
                        }
                    }
                }

                // The three documentation-comment token types are dropped together, so tags and
                // markup inside JavaDoc go with its text.
                if (filterJavaDoc
                        && (token.getType() == Token.COMMENT_DOCUMENTATION || token.getType() == Token.COMMENT_KEYWORD || token.getType() == Token.COMMENT_MARKUP)) {
                    skipToken = true;
                }

                // Covers end-of-line and multi-line comments only; documentation comments follow
                // filterJavaDoc.
                if (filterComments && (token.getType() == Token.COMMENT_EOL || token.getType() == Token.COMMENT_MULTILINE)) {
                    skipToken = true;
                }

                if (!skipToken) {

                    int tokenLength = tokenText.length();

                    lineText += tokenText;

                    // Zero-length tokens add no style range.
                    if (tokenLength > 0) {

                        // determine Font type, style, size
                        Style style = syntaxScheme.getStyle(token.getType());
                        // Scheme fonts are taken as sized for 12 and shifted by fontSize - 12: a
                        // 13-point scheme font with fontSize 10 prints at 11.
                        Font font = (style.font == null) ? defaultFont
                                : new Font(style.font.getName(), style.font.getStyle(), style.font.getSize() - 12
                                + fontSize);

                        Color color;
                        if (monochrome) {
                            color = Color.BLACK;
                        } else {
                            color = (style.foreground == null) ? Color.BLACK : style.foreground;
                        }

                        // The range uses output offsets and waits in the line's list until the
                        // line is known to be kept.
                        lineTokenStyles.add(new TokenStyle(font, color, pos, pos + tokenLength));
                    }
                    pos += tokenLength;
                }
                token = token.getNextToken();
                // Any filtered token marks the line, so a line that filtering emptied is dropped
                // instead of being counted as blank.
                anyTokenSkippedInLine = anyTokenSkippedInLine || skipToken;
            }

            // Calculate if there are too many blank lines in a row
            boolean blankLine = lineText.trim().length() == 0;
            // A line is dropped outright when it holds only whitespace and at least one of its
            // tokens was filtered, such as a line holding only a removed comment; such lines leave
            // the blank-line count as it was.
            boolean skipLine = blankLine && anyTokenSkippedInLine;
            // Three blank lines in a row give counts 1, 2, 3, and only the first passes the test
            // below, so one blank line stays; with the filter off the count stays 0 and every
            // blank line is kept.
            if (filterDoubleBlankLine && !skipLine) {
                if (blankLine) {
                    blankLines++;
                } else {
                    blankLines = 0;
                }
            }

            // skip line when every token has been filtered
            // but special handle the lines which has been blank (more then 1 blank lines in row)
            if (blankLines < 2 && !skipLine) {
                // A line with no kept characters becomes one space in defaultFont, so its layout
                // still has a height.
                if (lineText.length() == 0) {
                    // avoid empty lines by adding a blank (otherwise you never know the font height)
                    text += " ";
                    tokenStyles.add(new TokenStyle(defaultFont, Color.BLACK, pos, pos + 1));
                    pos++;
                    // The stored offset is just past the line's last character; no '\n' goes into
                    // text, so this offset is the only line separator print sees.
                    lineBreaks.add(new LineInfo(line, pos));
                } else {
                    text += lineText;
                    for (TokenStyle ts : lineTokenStyles) {
                        tokenStyles.add(ts);
                    }
                    lineBreaks.add(new LineInfo(line, pos));
                }
            } else {
                // Rewinding pos frees the dropped line's offsets, and its styles in
                // lineTokenStyles are discarded with it.
                pos = posAtBeginningOfline;
            }
        }

        aString = new AttributedString(text);

        // Each style is applied and then removed from the front, so tokenStyles is empty after the
        // loop.
        while (tokenStyles.size() > 0) {
            TokenStyle s = tokenStyles.get(0);
            try {
                // A range outside the text makes addAttribute throw IllegalArgumentException; it
                // is reported to standard output and the remaining styles are still applied.
                aString.addAttribute(TextAttribute.FONT, s.font, s.from, s.to);
                aString.addAttribute(TextAttribute.FOREGROUND, s.color, s.from, s.to);
            } catch (IllegalArgumentException e) {
                // report the invalid range and go on with the next style
                System.out.println("Illegal Argument: from=" + s.from + " to=" + s.to);
                if (s.from < text.length()) {
                    System.out.println(">" + text.substring(s.from) + "<");
                } else {
                    System.out.println("ERROR: " + s.to + " behind " + text.length());
                }

            }
            tokenStyles.remove(0);
        }
    }

    /**
     * Analyze and print current document as plain text
     */
    private void analyzeDocument() {

        // Names are looked up by numeric token type, so their order must match Token's type codes;
        // the method prints the document length and, for each line, every token's type, text,
        // offsets and paint flag to standard output.
        String[] tokenTypes = {"NULL", "COMMENT_EOL", "COMMENT_MULTILINE", "COMMENT_DOCUMENTATION",
            "COMMENT_KEYWORD", "COMMENT_MARKUP", "RESERVED_WORD", "RESERVED_WORD_2", "FUNCTION", "LITERAL_BOOLEAN",
            "LITERAL_NUMBER_DECIMAL_INT", "LITERAL_NUMBER_FLOAT", "LITERAL_NUMBER_HEXADECIMAL",
            "LITERAL_STRING_DOUBLE_QUOTE", "LITERAL_CHAR", "LITERAL_BACKQUOTE", "DATA_TYPE", "VARIABLE", "REGEX",
            "ANNOTATION", "IDENTIFIER", "WHITESPACE", "SEPARATOR", "OPERATOR", "PREPROCESSOR",
            "MARKUP_TAG_DELIMITER", "MARKUP_TAG_NAME", "MARKUP_TAG_ATTRIBUTE", "MARKUP_TAG_ATTRIBUTE_VALUE",
            "MARKUP_COMMENT", "MARKUP_DTD", "MARKUP_PROCESSING_INSTRUCTION", "MARKUP_CDATA_DELIMITER", "MARKUP_CDATA",
            "MARKUP_ENTITY_REFERENCE", "ERROR_IDENTIFIER", "ERROR_NUMBER_FORMAT", "ERROR_STRING_DOUBLE",
            "ERROR_CHAR", "DEFAULT_NUM_TOKEN_TYPES"};

        System.out.println("Analysis of document: " + file.getName());
        System.out.println();
        System.out.println("Length = " + doc.getLength());

        for (int line = 0; line < rSTA.getLineCount(); line++) {

            Token token = doc.getTokenListForLine(line);

            System.out.println("Line: " + line);

            while (token != null && token.getType() != Token.NULL) {

                // When getTextArray is null only "<null>" is printed, without the offset and paint
                // fields.
                System.out.println("   [Token: "
                        + (token.getType() == Token.NULL ? "<null token>" : ("type: " + tokenTypes[token.getType()]
                        + " (" + token.getType() + ") ; " + "text: '"
                        + (token.getTextArray() == null ? "<null>" : token.getLexeme() + "' ; " + "offset: "
                        + token.getOffset() + " ; " + "textOffset" + token.getTextOffset() + "; " + "isPaintable: "
                        + token.isPaintable() + "; " + "nextToken==null: " + (token.getNextToken() == null))))
                        + "]");
                token = token.getNextToken();
            }
        }
    }

    /**
     * One kept source line: its 0-based line index in the file and the offset in aString just past
     * its last character.
     */
    public class LineInfo {

        public int lineNumber;
        public int lineBreakPosition;

        public LineInfo(int lineNumber, int lineBreakPosition) {
            this.lineNumber = lineNumber;
            this.lineBreakPosition = lineBreakPosition;
        }
    }

    /**
     * Collects the options with the same defaults as the outer fields; build then creates the
     * object, applies them through the setters and calls update, so the returned object has
     * already read the file and can print.
     */
    public static class Builder {

        private File file;
        private String syntaxStyle;
        private int maxLineNumber;

        private int fontSize = 12;
        private int tabSize = 4;
        private boolean monochrome = false;
        private String title;
        private boolean showDate = true;
        private String dateFormat = "yyyy/MM/dd HH:mm:ss";
        private boolean printLineNumbers = false;

        private boolean filterComments = false;
        private boolean filterJavaDoc = false;
        private boolean filterDoubleBlankLine = true; // more than 1
        private boolean filterGeneratedCodeVariables = false;
        private boolean filterGeneratedCodeOther = true;

        public Builder(File file, String syntaxStyle) {
            this.file = file;
            this.syntaxStyle = syntaxStyle;
        }

        public Builder fontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder tabSize(int tabSize) {
            this.tabSize = tabSize;
            return this;
        }

        public Builder monochrome(boolean monochrome) {
            this.monochrome = monochrome;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder showDate(boolean showDate) {
            this.showDate = showDate;
            return this;
        }

        /**
         * Used only as the SimpleDateFormat pattern passed with showDate to setShowDate.
         */
        public Builder dateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public Builder printLineNumbers(boolean printLineNumbers) {
            this.printLineNumbers = printLineNumbers;
            return this;
        }

        public Builder filterComments(boolean filterComments) {
            this.filterComments = filterComments;
            return this;
        }

        public Builder filterJavaDoc(boolean filterJavaDoc) {
            this.filterJavaDoc = filterJavaDoc;
            return this;
        }

        public Builder filterDoubleBlankLine(boolean filterDoubleBlankLine) {
            this.filterDoubleBlankLine = filterDoubleBlankLine;
            return this;
        }

        public Builder filterGeneratedCodeVariables(boolean filterGeneratedCodeVariables) {
            this.filterGeneratedCodeVariables = filterGeneratedCodeVariables;
            return this;
        }

        public Builder filterGeneratedCodeOther(boolean filterGeneratedCodeOther) {
            this.filterGeneratedCodeOther = filterGeneratedCodeOther;
            return this;
        }

        public ClassPrintable build() {
            ClassPrintable cp = new ClassPrintable(file, syntaxStyle);
            cp.setFontSize(fontSize);
            cp.setTabSize(tabSize);
            cp.setMonochrome(monochrome);
            cp.setTitle(title);
            // The footer date is fixed here, at build time.
            cp.setShowDate(showDate, dateFormat);
            cp.setPrintLineNumbers(printLineNumbers);
            cp.setFilterComments(filterComments);
            cp.setFilterJavaDoc(filterJavaDoc);
            cp.setFilterDoubleBlankLine(filterDoubleBlankLine);
            cp.setFilterGeneratedCodeVariables(filterGeneratedCodeVariables);
            cp.setFilterGeneratedCodeOther(filterGeneratedCodeOther);
            // Reads and tokenises the file now; a read failure leaves an empty document instead of
            // an exception.
            cp.update();
            return cp;
        }
    }
}
