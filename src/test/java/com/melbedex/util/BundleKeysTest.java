package com.melbedex.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Walks the classes and pages of the console: every resource bundle that a
 * file names must exist, and every key that the file reads must be in one of
 * the bundles that the file names (a page that reads a missing key shows
 * "null"), and every image file that the Images bundle names is in the web
 * app.
 */
public class BundleKeysTest {

    private static final Pattern BUNDLE = Pattern.compile(
            "\"(resources\\.[\\w.]+|Images|Default_Locale|Locale)\"");
    private static final Pattern KEY = Pattern.compile(
            "(?:resourceTable\\s*\\.\\s*get|localeBundle\\s*\\.\\s*getString)\\s*\\(\\s*\"([^\"]*)\"\\s*(\\+\\s*key\\s*)?\\)");

    @Test
    public void everyKeyThatACodeFileReadsIsInItsBundles() throws IOException {
        Set<String> missing = new TreeSet<String>();
        try (Stream<Path> files = Stream.concat(
                Files.walk(Paths.get("src/main/java")),
                Files.walk(Paths.get("src/main/webapp")))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.toString();
                if (name.endsWith(".java") || name.endsWith(".jsp")) {
                    check(file, missing);
                }
            }
        }
        assertEquals("missing bundles and keys", "", String.join("\n", missing));
    }

    @Test
    public void everyImageThatTheImagesBundleNamesIsInTheWebApp() {
        ResourceBundle images = ResourceBundle.getBundle("Images");
        Set<String> missing = new TreeSet<String>();
        for (Enumeration<String> e = images.getKeys(); e.hasMoreElements();) {
            String value = images.getString(e.nextElement());
            if (value.matches("\\w+\\.(gif|jpg|png)")
                    && !Files.exists(Paths.get("src/main/webapp/images", value))) {
                missing.add(value);
            }
        }
        assertEquals("missing images", "", String.join("\n", missing));
    }

    private static void check(Path file, Set<String> missing) throws IOException {
        String source = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        Set<String> keys = new HashSet<String>();
        Matcher m = BUNDLE.matcher(source);
        while (m.find()) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(m.group(1));
                for (Enumeration<String> e = bundle.getKeys(); e.hasMoreElements();) {
                    keys.add(e.nextElement());
                }
            } catch (MissingResourceException e) {
                missing.add(file.getFileName() + ": bundle " + m.group(1));
            }
        }
        m = KEY.matcher(source);
        while (m.find()) {
            // "name" + key reads the Singular and the Plural form
            String[] read = m.group(2) == null ? new String[] {m.group(1)}
                    : new String[] {m.group(1) + "Singular", m.group(1) + "Plural"};
            for (String key : read) {
                if (!keys.contains(key)) {
                    missing.add(file.getFileName() + ": key " + key);
                }
            }
        }
    }
}
