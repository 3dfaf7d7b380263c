/*
 * Builds the main window and joins its three parts: the file list, which picks what the preview
 * shows; the settings, which are read into a new ClassPrintable for each shown or printed file;
 * and the paging buttons. Selecting a file builds the preview's printable from the current
 * controls. Changing a control afterwards sets only that value on the printable, calls update and
 * goes back to page 0. The preview paints one page at a time, and the printable learns where a
 * later page starts only after the page before it has been printed, so Next can move on only after
 * the current page was painted. Printing builds a fresh printable for each listed file.
 */
package lu.ixridex.javasource.printer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * The main window: the list of source files, the preview of the selected one, the settings and
 * printing of the whole list.
 */
public class MainFrame extends JFrame {

    /**
     * Null until a directory is chosen, and chooseFile and printAll do nothing until then. After
     * each edit its contents are copied again into the list view.
     */
    FileList fileList;
    private JList<Object> list = new JList<Object>();
    /**
     * The shown file's printable, or null when nothing is selected. change skips every setter
     * while it is null.
     */
    private ClassPrintable printable;
    /**
     * 0-based index of the shown page; the label shows it plus one.
     */
    private int page;
    /**
     * Used only by the preview; print does not pass it to the job.
     */
    private PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
    private JLabel pageLabel = new JLabel();

    // The settings start with the defaults of ClassPrintable.Builder.
    private JSpinner fontSize = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
    private JSpinner tabSize = new JSpinner(new SpinnerNumberModel(4, 1, 32, 1));
    private JCheckBox monochrome;
    private JCheckBox printLineNumbers;
    private JCheckBox showDate;
    private JTextField dateFormat = new JTextField("yyyy/MM/dd HH:mm:ss");
    /**
     * The last format that passed applyDateFormat. Every printable receives this value and not the
     * field's text, so text that was rejected, or typed without pressing Enter, never reaches a
     * printable.
     */
    private String acceptedDateFormat = dateFormat.getText();
    private JCheckBox filterComments;
    private JCheckBox filterJavaDoc;
    private JCheckBox filterDoubleBlankLine;
    private JCheckBox filterGeneratedCodeVariables;
    private JCheckBox filterGeneratedCodeOther;

    private JPanel preview = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (printable == null) {
                return;
            }
            // The printable draws on a copy, so any transform, clip or colour it sets is dropped
            // with the copy and not left on Swing's graphics.
            Graphics pageGraphics = g.create();
            try {
                printable.print(pageGraphics, pageFormat, page);
            } catch (PrinterException ex) {
                // A failing page is only logged, and painting goes on to size the panel.
                Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                pageGraphics.dispose();
            }
            PageFormat zoom = printable.getZoomPageFormat();
            // The zoomed page size, rounded down plus one pixel, becomes the preferred size, so
            // the scroll pane can scroll over the whole page.
            Dimension size = new Dimension((int) zoom.getWidth() + 1, (int) zoom.getHeight() + 1);
            // The size is set and revalidated only when it differs, so a paint does not schedule
            // another layout and repaint each time.
            if (!size.equals(getPreferredSize())) {
                setPreferredSize(size);
                revalidate();
            }
        }
    };

    public MainFrame() {
        super("Java Source Printer");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel files = new JPanel(new BorderLayout());
        // One row, with as many equal-width columns as there are buttons.
        JPanel fileButtons = new JPanel(new GridLayout(1, 0));
        fileButtons.add(button("Directory…", () -> chooseDirectory()));
        fileButtons.add(button("Add…", () -> chooseFile()));
        // getSelectedIndex gives -1 when nothing is selected, and removeFile ignores that.
        fileButtons.add(button("Remove", () -> removeFile(list.getSelectedIndex())));
        files.add(fileButtons, BorderLayout.NORTH);
        files.add(new JScrollPane(list), BorderLayout.CENTER);
        files.setPreferredSize(new Dimension(360, 0));
        list.addListSelectionListener(e -> {
            // A click reports the selection twice; the file is built once, when it settles.
            if (!e.getValueIsAdjusting()) {
                showFile((File) list.getSelectedValue());
            }
        });

        // One column, with a row for each label and control.
        JPanel settings = new JPanel(new GridLayout(0, 1));
        settings.add(new JLabel("Font size"));
        settings.add(fontSize);
        fontSize.addChangeListener(e -> change(() -> printable.setFontSize((Integer) fontSize.getValue())));
        settings.add(new JLabel("Tab size"));
        settings.add(tabSize);
        tabSize.addChangeListener(e -> change(() -> printable.setTabSize((Integer) tabSize.getValue())));
        monochrome = checkBox(settings, "Monochrome", false, v -> printable.setMonochrome(v));
        printLineNumbers = checkBox(settings, "Line numbers", false, v -> printable.setPrintLineNumbers(v));
        // The date setting passes the last accepted format along with the flag.
        showDate = checkBox(settings, "Show date", true, v -> printable.setShowDate(v, acceptedDateFormat));
        settings.add(new JLabel("Date format"));
        settings.add(dateFormat);
        // Fires when Enter is pressed in the field.
        dateFormat.addActionListener(e -> applyDateFormat());
        filterComments = checkBox(settings, "Filter comments", false, v -> printable.setFilterComments(v));
        filterJavaDoc = checkBox(settings, "Filter JavaDoc", false, v -> printable.setFilterJavaDoc(v));
        filterDoubleBlankLine = checkBox(settings, "Filter double blank lines", true,
                v -> printable.setFilterDoubleBlankLine(v));
        filterGeneratedCodeVariables = checkBox(settings, "Filter generated variables", false,
                v -> printable.setFilterGeneratedCodeVariables(v));
        filterGeneratedCodeOther = checkBox(settings, "Filter generated code (other)", true,
                v -> printable.setFilterGeneratedCodeOther(v));
        settings.add(button("Print", () -> printAll()));

        JPanel paging = new JPanel();
        paging.add(button("Previous", () -> showPage(Math.max(page - 1, 0))));
        paging.add(pageLabel);
        // pageExists(page + 1) becomes true only once the current page has been painted. On the
        // last page it stays false and the click does nothing.
        paging.add(button("Next", () -> {
            if (printable != null && printable.pageExists(page + 1)) {
                showPage(page + 1);
            }
        }));

        JPanel right = new JPanel(new BorderLayout());
        right.add(settings, BorderLayout.NORTH);
        add(files, BorderLayout.WEST);
        add(new JScrollPane(preview), BorderLayout.CENTER);
        add(right, BorderLayout.EAST);
        add(paging, BorderLayout.SOUTH);
        setSize(1240, 800);
    }

    private JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }

    /**
     * Clicks go through change, so before a file is shown they only change the box. build still
     * reads the box for the next file.
     */
    private JCheckBox checkBox(JPanel panel, String text, boolean selected, Consumer<Boolean> setter) {
        JCheckBox box = new JCheckBox(text, selected);
        box.addActionListener(e -> change(() -> setter.accept(box.isSelected())));
        panel.add(box);
        return box;
    }

    /**
     * Applies one setting to the shown file and shows its first page again.
     */
    private void change(Runnable setter) {
        // With no file shown, the setting lives only in its control, where build picks it up
        // later.
        if (printable != null) {
            setter.run();
            printable.update();
            // Page 0 is shown again because the old page number may not exist under the new
            // settings, and page 0 always exists.
            showPage(0);
        }
    }

    /**
     * The date format may not be empty while the date is shown: an empty or invalid format is
     * replaced by the last accepted one.
     */
    private void applyDateFormat() {
        try {
            // SimpleDateFormat accepts an empty pattern, so an empty one is rejected here.
            if (dateFormat.getText().isEmpty()) {
                throw new IllegalArgumentException("empty date format");
            }
            // Built only to validate the text: the constructor throws IllegalArgumentException on
            // a pattern letter it does not know, such as the q in "yyyy-qq".
            new SimpleDateFormat(dateFormat.getText());
            acceptedDateFormat = dateFormat.getText();
            change(() -> printable.setShowDate(showDate.isSelected(), acceptedDateFormat));
        } catch (IllegalArgumentException ex) {
            // Rejected text is replaced by the last accepted format, so the field never shows a
            // format the printables do not use.
            dateFormat.setText(acceptedDateFormat);
        }
    }

    private void chooseDirectory() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setDirectory(chooser.getSelectedFile());
        }
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser();
        // Adding needs an existing list, so with no directory chosen the dialog is not even
        // opened.
        if (fileList != null && chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            addFile(chooser.getSelectedFile());
        }
    }

    void setDirectory(File dir) {
        // Gathers only files with the java extension. The new list replaces the old one, including
        // any files that were added or removed by hand.
        fileList = new FileList(dir, new String[] {"java"});
        list.setListData(fileList.toArray());
    }

    void addFile(File file) {
        // A file that is already listed is not added again.
        if (!fileList.contains(file)) {
            fileList.add(file);
            list.setListData(fileList.toArray());
        }
    }

    void removeFile(int index) {
        if (index >= 0) {
            fileList.remove(index);
            list.setListData(fileList.toArray());
        }
    }

    /**
     * Reads every control at call time, so the preview and each printed file get the settings
     * shown at that moment. The date format is the accepted one, not the field's text.
     */
    private ClassPrintable build(File file) {
        return new ClassPrintable.Builder(file, SyntaxConstants.SYNTAX_STYLE_JAVA)
                .title(file.getName())
                .fontSize((Integer) fontSize.getValue())
                .tabSize((Integer) tabSize.getValue())
                .monochrome(monochrome.isSelected())
                .printLineNumbers(printLineNumbers.isSelected())
                .showDate(showDate.isSelected())
                .dateFormat(acceptedDateFormat)
                .filterComments(filterComments.isSelected())
                .filterJavaDoc(filterJavaDoc.isSelected())
                .filterDoubleBlankLine(filterDoubleBlankLine.isSelected())
                .filterGeneratedCodeVariables(filterGeneratedCodeVariables.isSelected())
                .filterGeneratedCodeOther(filterGeneratedCodeOther.isSelected())
                .build();
    }

    private void showFile(File file) {
        // A cleared selection gives null, which blanks the preview and the page label.
        printable = (file == null) ? null : build(file);
        showPage(0);
    }

    private void showPage(int page) {
        this.page = page;
        pageLabel.setText(printable == null ? "" : "Page " + (page + 1));
        preview.repaint();
    }

    private void printAll() {
        PrinterJob job = PrinterJob.getPrinterJob();
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (fileList != null && job.printDialog()) {
            try {
                print(job);
            } catch (PrinterException ex) {
                // A failure on any file stops the remaining files and is shown to the user.
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Prints every file of the list, in order, each with its own printable and the current
     * settings, through the given job.
     */
    void print(PrinterJob job) throws PrinterException {
        for (int i = 0; i < fileList.size(); i++) {
            // Each file is a separate job.print call on the same job, with a new printable that
            // starts at page 0.
            job.setPrintable(build(fileList.get(i)));
            job.print();
        }
    }

    public static void main(String[] args) {
        // The window is built and shown on the event dispatch thread. An optional first argument
        // names the directory to list.
        SwingUtilities.invokeLater(() -> {
            MainFrame frame = new MainFrame();
            if (args.length > 0) {
                frame.setDirectory(new File(args[0]));
            }
            frame.setVisible(true);
        });
    }
}
