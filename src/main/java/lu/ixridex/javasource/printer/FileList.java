/*
 * Holds the files found under a directory tree whose extensions match, with a few list operations
 * for indexing, adding and removing them.
 */
package lu.ixridex.javasource.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class FileList {

    private ArrayList<File> fileList = new ArrayList<File>();

    public int size() {
        return fileList.size();
    }

    public boolean contains(Object o) {
        return fileList.contains(o);
    }

    public Object[] toArray() {
        return fileList.toArray();
    }

    public File get(int index) {
        return fileList.get(index);
    }

    public boolean add(File file) {
        return fileList.add(file);
    }

    public File remove(int index) {
        return fileList.remove(index);
    }

    /**
     * FileUtils.listFiles searches all subdirectories and matches extensions given without the
     * dot; a null extensions array lists every file.
     */
    public FileList(File dir, String[] extensions) {
        try {
            boolean recursive = true;

            Collection files = FileUtils.listFiles(dir, extensions, recursive);
            fileList = new ArrayList<File>(files);

        } catch (Exception e) {
            // On failure the stack trace is printed and fileList stays empty.
            e.printStackTrace();
        }
    }
}
