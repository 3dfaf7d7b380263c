/*
 * Checks that FileList, given a folder and the extension java, gathers the .java files both
 * directly in the folder and two levels down. It must leave out files with other extensions,
 * including the .txt and .class files beside them.
 */
package lu.ixridex.javasource.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileListTest {

    @Test
    void listsTheJavaFilesOfSubfoldersOnly(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("a/b"));
        File top = Files.writeString(dir.resolve("Top.java"), "class Top {}").toFile();
        File deep = Files.writeString(dir.resolve("a/b/Deep.java"), "class Deep {}").toFile();
        Files.writeString(dir.resolve("a/notes.txt"), "not java");
        // Deep.class shares Deep.java's name and folder, so only the extension tells them apart.
        Files.writeString(dir.resolve("a/b/Deep.class"), "not java");

        FileList list = new FileList(dir.toFile(), new String[] {"java"});

        assertEquals(2, list.size());
        assertTrue(list.contains(top));
        assertTrue(list.contains(deep));
    }
}
