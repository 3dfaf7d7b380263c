/*
 * Drives MainFrame's package-level methods directly, without clicking: setDirectory fills the
 * list, removeFile and addFile edit it, and print sends every listed file through one printer job.
 * Printing goes to a PostScript stream service that writes a temporary file, whose page markers
 * are counted afterwards.
 */
package lu.ixridex.javasource.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that the main window joins: editing the list and printing it. Needs a display.
 */
class MainFrameTest {

    @TempDir
    Path dir;

    /**
     * Writes a class with the given number of field lines, so the line count sets the page count.
     * For example, write("A", 1) makes an A.java of three lines.
     */
    private File write(String name, int lines) throws IOException {
        StringBuilder code = new StringBuilder("class " + name + " {\n");
        for (int i = 0; i < lines; i++) {
            code.append("    int value").append(i).append(" = ").append(i).append(";\n");
        }
        return Files.writeString(dir.resolve(name + ".java"), code.append("}\n")).toFile();
    }

    @Test
    void removeTakesAFileOutAndAddKeepsTheListFreeOfDoubles() throws IOException {
        File a = write("A", 1);
        File b = write("B", 1);
        MainFrame frame = new MainFrame();
        frame.setDirectory(dir.toFile());

        // The order of the listed files is not assumed, so the index of a is looked up.
        int index = frame.fileList.get(0).equals(a) ? 0 : 1;
        frame.removeFile(index);
        assertFalse(frame.fileList.contains(a));
        assertEquals(1, frame.fileList.size());

        // b is still listed, so adding it keeps the size at 1. a was removed, so adding it brings
        // the size back to 2.
        frame.addFile(b);
        assertEquals(1, frame.fileList.size());
        frame.addFile(a);
        assertEquals(2, frame.fileList.size());
        frame.dispose();
    }

    @Test
    void printSendsThePagesOfEveryListedFile() throws Exception {
        write("Short", 1);
        write("Long", 100);
        MainFrame frame = new MainFrame();
        frame.setDirectory(dir.toFile());

        File output = dir.resolve("out.ps").toFile();
        try (OutputStream out = new FileOutputStream(output)) {
            PrinterJob job = PrinterJob.getPrinterJob();
            // Uses the first PostScript stream service, which writes into out in place of a
            // printer.
            job.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out));
            frame.print(job);
        }
        frame.dispose();

        // One page for the short file, three for the long one.
        String ps = new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1);
        // Each page in the PostScript output begins with a %%Page: comment, so counting them gives
        // the number of pages printed.
        assertEquals(4, ps.split("%%Page: ", -1).length - 1);
    }
}
