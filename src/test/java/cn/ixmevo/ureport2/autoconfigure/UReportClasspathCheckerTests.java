/*
 * Builds throwaway class-path folders in a temporary directory and runs UReportClasspathChecker on
 * a URLClassLoader with no parent, so the checker sees only those folders. One test shows that a
 * single matched set passes; the other shows that all of the problems come back together in one
 * exception.
 */
package cn.ixmevo.ureport2.autoconfigure;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatIllegalStateException;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UReportClasspathCheckerTests {

    /**
     * Marker resources the checker reads; a set whose core and console markers both say line=boot2
     * passes.
     */
    private static final String CORE = "META-INF/yudao-ureport2/core.properties";

    private static final String CONSOLE = "META-INF/yudao-ureport2/console.properties";

    private static final String UTILS = "com/bstek/ureport/Utils.class";

    @TempDir
    Path dir;

    @Test
    void passesOneBoot2Set() throws IOException {
        URL set = folder("set", UTILS, "", "com/bstek/ureport/console/UReportServlet.class", "",
                CORE, "line=boot2", CONSOLE, "line=boot2");
        assertThatCode(() -> UReportClasspathChecker.check(new URLClassLoader(new URL[]{set}, null)))
                .doesNotThrowAnyException();
    }

    @Test
    void reportsEveryConflict() throws IOException {
        // Folder a has Utils and a core marker with line boot3; folder b has a second Utils and a
        // core marker with no line. Neither folder has a console marker, so the message must name
        // the duplicate class, the missing console marker and both lines, where an absent line
        // prints as null.
        URL[] urls = {folder("a", UTILS, "", CORE, "line=boot3"), folder("b", UTILS, "", CORE, "")};
        assertThatIllegalStateException().isThrownBy(() -> UReportClasspathChecker.check(new URLClassLoader(urls, null)))
                .withMessageContaining("Found 2 copies of " + UTILS)
                .withMessageContaining("Missing " + CONSOLE)
                .withMessageContaining("line [boot3]")
                .withMessageContaining("line [null]");
    }

    /**
     * Takes pairs of a relative path and its text, writes each file under dir/name with its parent
     * folders, and returns the folder's URL. For an existing directory, toUri ends the URL with a
     * slash, which makes URLClassLoader treat it as a directory. An odd count of arguments fails
     * on the missing text.
     */
    private URL folder(String name, String... pathsAndContents) throws IOException {
        Path root = dir.resolve(name);
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Path file = root.resolve(pathsAndContents[i]);
            Files.createDirectories(file.getParent());
            Files.write(file, pathsAndContents[i + 1].getBytes());
        }
        return root.toUri().toURL();
    }

}
