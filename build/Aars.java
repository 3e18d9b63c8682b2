/*
 * Gathers the classes and resources that the Robolectric tests need from Android library archives.
 * main reads the main and test lists of AAR paths, unpacks each AAR under target/aars, and
 * extracts the .class entries of its jars into target/classes or target/test-classes. Main AARs
 * also add their res folders and manifest packages to one aapt command, which runs after the loop.
 * The properties file is written only once aapt has succeeded.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: puts the classes of the AARs that target/aars-main.txt and target/aars-test.txt list
 * into target/classes and target/test-classes, runs Debian's aapt over the app's and the AARs'
 * resources (R classes and target/resources.ap_), and writes Robolectric's test_config.properties.
 * Usage: java build/Aars.java target
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Set<String> mainAars = read(target.resolve("aars-main.txt"));
        Set<String> testAars = read(target.resolve("aars-test.txt"));
        // An AAR on both lists goes only into target/classes, so its classes are not copied twice.
        testAars.removeAll(mainAars);
        // aapt gives earlier -S folders precedence, so the app's own resources win;
        // --auto-add-overlay lets the later AAR folders add resources the app lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : mainAars) {
            Path dir = unpack(Path.of(aar), target);
            copyJars(dir, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
            // Only the first package attribute counts; a manifest without one adds no package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
        for (String aar : testAars) copyJars(unpack(Path.of(aar), target), target.resolve("test-classes"));
        command.add("--extra-packages");
        // Two packages join as "a.b:c.d"; with no main AARs the value is an empty string.
        command.add(String.join(":", packages));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // aapt prints to this process's console, and a nonzero exit stops the build before the
        // properties file is written.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.bralatec.pidio\n");
    }

    /**
     * Splits on the platform path separator after trimming; empty pieces, as from an empty file,
     * are skipped and duplicates dropped while first-seen order is kept.
     */
    private static Set<String> read(Path list) throws Exception {
        Set<String> aars = new LinkedHashSet<>();
        for (String path : Files.readString(list).trim().split(File.pathSeparator)) {
            if (!path.isEmpty()) aars.add(path);
        }
        return aars;
    }

    private static Path unpack(Path aar, Path target) throws Exception {
        // lib-1.0.aar unpacks to target/aars/lib-1.0; the empty suffix lets unzip extract every
        // entry.
        Path dir = target.resolve("aars").resolve(aar.getFileName().toString().replace(".aar", ""));
        unzip(Files.newInputStream(aar), dir, "");
        return dir;
    }

    private static void copyJars(Path dir, Path classes) throws Exception {
        // classes.jar is read first, so a libs jar holding the same class overwrites it; without a
        // libs folder listFiles returns null and nothing is added.
        List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
        File[] libs = dir.resolve("libs").toFile().listFiles();
        if (libs != null) Arrays.stream(libs).forEach(lib -> jars.add(lib.toPath()));
        for (Path jar : jars) {
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes, ".class");
        }
    }

    private static void unzip(InputStream in, Path dir, String suffix) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(entry.getName()).normalize();
                // After normalizing, an entry whose path would leave dir, such as "../x", is
                // skipped, as are directories and names without the suffix.
                if (entry.isDirectory() || !out.startsWith(dir) || !entry.getName().endsWith(suffix)) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes, replacing a file left by an earlier
                // archive or run.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
