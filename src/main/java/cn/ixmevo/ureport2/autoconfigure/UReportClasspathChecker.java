/*
 * Checks a class loader for a mixed UReport setup and throws one IllegalStateException that lists
 * every problem found. It first looks up two class files and flags any that resolve to more than
 * one URL. It then reads each copy of two marker properties files and flags a file that is missing
 * or whose "line" property is not "boot2". Problems are collected first so the single exception
 * reports them all. IOExceptions become IllegalStateExceptions.
 */
package cn.ixmevo.ureport2.autoconfigure;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * UReport2 classpath 冲突校验器
 * <p>
 * 如果 classpath 里混有官方 com.bstek.ureport:* jar、重复的 ureport2 jar 或其它线路的 ureport2 jar，
 * 则抛出 IllegalStateException。
 */
public final class UReportClasspathChecker {

    /** 当前模块线路标识 */
    public static final String EXPECTED_LINE = "boot2";

    /** 需要校验重复的类 */
    private static final String[] CLASS_MARKERS = {
            "com/bstek/ureport/Utils.class",
            "com/bstek/ureport/console/UReportServlet.class"};

    /** 需要校验线路标识的资源 */
    private static final String[] LINE_MARKERS = {
            "META-INF/yudao-ureport2/core.properties",
            "META-INF/yudao-ureport2/console.properties"};

    /**
     * Only the static check method is used, so no instance is needed.
     */
    private UReportClasspathChecker() {
    }

    /**
     * 校验 classpath
     */
    public static void check(ClassLoader classLoader) {
        // Collects all problems before throwing, so one failed start reveals every conflict at
        // once.
        List<String> problems = new ArrayList<>();
        for (String marker : CLASS_MARKERS) {
            List<URL> urls = list(classLoader, marker);
            // Two URLs mean two jars carry the same class, which yields "Found 2 copies of ..."
            // with both locations.
            if (urls.size() > 1) {
                problems.add("Found " + urls.size() + " copies of " + marker + ": "
                        + urls);
            }
        }
        for (String marker : LINE_MARKERS) {
            List<URL> urls = list(classLoader, marker);
            // An empty result means no jar supplies this marker. Processing then goes on to the
            // loop below, which does nothing.
            if (urls.isEmpty()) {
                problems.add("Missing " + marker + ", the official com.bstek.ureport jar may be used instead of the "
                        + "cn.ixmevo.ureport2 " + EXPECTED_LINE + " line");
            }
            // Every copy is read, so a second jar from another line is reported even when one copy
            // is correct.
            for (URL url : urls) {
                String line = readLine(url);
                // The constant is compared first, so an absent key (null) is reported as line
                // [null] rather than causing a NullPointerException.
                if (!EXPECTED_LINE.equals(line)) {
                    problems.add(marker + " at " + url + " belongs to line [" + line + "], expected ["
                            + EXPECTED_LINE + "]");
                }
            }
        }
        if (!problems.isEmpty()) {
            throw new IllegalStateException("yudao-ureport2 classpath conflict. Remove com.bstek.ureport:* and make "
                    + "sure all cn.ixmevo.ureport2:ureport2-* artifacts use the same version of the " + EXPECTED_LINE
                    + " line (other Spring Boot lines share the same artifactIds with a different major version). "
                    + "Details: " + problems);
        }
    }

    /**
     * getResources returns every match visible to the loader, including its parents, which is what
     * makes duplicate counting possible.
     */
    private static List<URL> list(ClassLoader classLoader, String name) {
        try {
            return Collections.list(classLoader.getResources(name));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to scan classpath for " + name, e);
        }
    }

    /**
     * Loads the whole properties file but returns only the "line" key, or null if it is absent.
     */
    private static String readLine(URL url) {
        Properties properties = new Properties();
        try (InputStream in = url.openStream()) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read " + url, e);
        }
        return properties.getProperty("line");
    }

}
