/*
 * Turns the dependency list and project tree into what the compilers and Robolectric need. main
 * sets the static target first, since every step reads it. It then unpacks the listed AARs,
 * extracting their jars onto a class directory, and orders them dependents first. Next it relinks
 * app-src, runs aapt over the app's and the rewritten library resources, derives R classes from
 * aapt's symbols and writes the test config. A .unpacked marker per AAR lets reruns skip
 * extraction.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before the compilers (java build-tools/Prepare.java target):
 * unpacks the AARs onto the class paths, runs aapt v1 on the app's and the libraries' resources,
 * writes R for the app and each library package, lays out the sources that compile (src/main/java
 * less the README's list of files left out) and writes Robolectric's test config.
 */
public class Prepare {
    /**
     * Passed to aapt with -I, so android: resources and attributes resolve against the platform
     * without being packaged.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "pro.caltalio.miweather8";

    /**
     * Absolute build directory from args[0]; main assigns it before any other step reads it.
     */
    static Path target;

    /** One unpacked AAR. */
    record Aar(String artifact, Path dir, String pkg, boolean test) {}

    public static void main(String[] args) throws Exception {
        target = Path.of(args[0]).toAbsolutePath();
        List<Aar> aars = unpackAars();
        Path src = target.resolve("app-src");
        // app-src is wiped and relinked before aapt runs because runAapt writes the R classes into
        // it; the opposite order would delete them.
        deleteTree(src);
        linkSources(src);
        runAapt(aars, src);
        writeTestConfig();
    }

    // ---- AARs ----

    static List<Aar> unpackAars() throws IOException {
        Map<String, Path> files = new LinkedHashMap<>();
        Map<String, Boolean> testScope = new TreeMap<>();
        // Matches lines such as group:lib:aar:VER:test:/repo/lib.aar, with an optional classifier
        // before the version. Group 1 is the artifact id, group 2 the scope and group 3 the
        // absolute AAR path; other lines are ignored.
        Pattern line = Pattern.compile("^\\s*[^:\\s]+:([^:]+):aar:(?:[^:]+:)?[^:]+:(\\w+):(/\\S+\\.aar)");
        for (String l : Files.readAllLines(target.resolve("artifacts.txt"))) {
            Matcher m = line.matcher(l);
            if (m.find()) {
                // Keyed by artifact id alone: a repeated id keeps the later path and scope, and
                // LinkedHashMap keeps first-seen order.
                files.put(m.group(1), Path.of(m.group(3)));
                testScope.put(m.group(1), m.group(2).equals("test"));
            }
        }
        List<Aar> aars = new ArrayList<>();
        for (Map.Entry<String, Path> e : files.entrySet()) {
            String name = e.getKey();
            boolean test = testScope.get(name);
            Path dir = target.resolve("aar").resolve(name);
            // The marker lets a rerun skip extraction; a directory without it, such as one left by
            // an interrupted run, is deleted and unpacked again.
            boolean unpacked = Files.exists(dir.resolve(".unpacked"));
            if (!unpacked) {
                deleteTree(dir);
                unzip(Files.newInputStream(e.getValue()), dir);
            }
            Path classes = target.resolve(test ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            if (!unpacked) {
                // Jars share one class directory and unzip replaces existing files, so a class
                // found in two jars ends up as the last jar's copy. The marker is written only
                // after this, so a failure here repeats the whole AAR on the next run.
                for (Path jar : jars) unzip(Files.newInputStream(jar), classes);
                Files.createFile(dir.resolve(".unpacked"));
            }
            // Each AAR must hold AndroidManifest.xml or readString throws; a manifest without a
            // package attribute gives a null pkg, which the R step skips.
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            aars.add(new Aar(name, dir, pm.find() ? pm.group(1) : null, test));
        }
        return dependentsFirst(aars, files);
    }

    /** Orders the AARs so that each comes before the ones its POM depends on (aapt v1: the leftmost -S wins). */
    static List<Aar> dependentsFirst(List<Aar> aars, Map<String, Path> files) throws IOException {
        Map<String, Set<String>> needs = new TreeMap<>();
        Pattern dep = Pattern.compile("<dependency>.*?<artifactId>([^<]+)</artifactId>", Pattern.DOTALL);
        for (Aar a : aars) {
            // The POM is looked up beside the AAR under the same base name; without one the AAR
            // counts as having no dependencies. Managed versions are removed below before
            // matching.
            Path pom = Path.of(files.get(a.artifact).toString().replaceAll("\\.aar$", ".pom"));
            Set<String> deps = new HashSet<>();
            if (Files.exists(pom)) {
                String xml = Files.readString(pom).replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "");
                Matcher m = dep.matcher(xml);
                while (m.find()) deps.add(m.group(1));
            }
            needs.put(a.artifact, deps);
        }
        List<Aar> ordered = new ArrayList<>();
        Set<String> placed = new HashSet<>();
        // Each pass places, in input order, each unplaced AAR that no other unplaced AAR needs,
        // and a placement counts at once. Input C, B, A with A needing B and B needing C: pass one
        // places A, pass two B, pass three C.
        while (ordered.size() < aars.size()) {
            int before = ordered.size();
            for (Aar a : aars) {
                if (placed.contains(a.artifact)) continue;
                boolean neededByUnplaced = aars.stream().anyMatch(o -> !placed.contains(o.artifact)
                        && o != a && needs.get(o.artifact).contains(a.artifact));
                if (!neededByUnplaced) {
                    ordered.add(a);
                    placed.add(a.artifact);
                }
            }
            // No progress means the rest form a dependency cycle; placing the first unplaced AAR
            // in input order breaks it, so the loop always ends. A self-dependency is already
            // ignored by o != a.
            if (ordered.size() == before) {
                Aar a = aars.stream().filter(o -> !placed.contains(o.artifact)).findFirst().get();
                ordered.add(a);
                placed.add(a.artifact);
            }
        }
        return ordered;
    }

    // ---- Resources and R ----

    static void runAapt(List<Aar> aars, Path src) throws Exception {
        Path gen = target.resolve("gen-r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"));
        for (Aar a : aars) {
            // Test-scope AARs and those without res add no -S folder; the others join in
            // dependents-first order after their res is rewritten into res-fixed.
            if (a.test || !Files.isDirectory(a.dir.resolve("res"))) continue;
            Path fixed = a.dir.resolve("res-fixed");
            fixResources(a.dir.resolve("res"), fixed);
            cmd.add("-S");
            cmd.add(fixed.toString());
        }
        if (Files.isDirectory(Path.of("src/main/assets"))) {
            cmd.add("-A");
            cmd.add("src/main/assets");
        }
        // -m with -J writes R.java under package folders, --output-text-symbols writes
        // gen-r/R.txt, and -F writes the resource package the test config names.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        Files.createDirectories(src.resolve(APP_PACKAGE.replace('.', '/')));
        // Copied without REPLACE_EXISTING, so the linked sources must not already hold an R.java
        // at this path.
        Files.copy(appR, src.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));

        // Library R classes take their values from the app's merged R.txt, so each constant equals
        // the id in resources.ap_; a library's own R.txt only supplies the names.
        Map<String, String> ids = readSymbols(gen.resolve("R.txt"));
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Aar a : aars) {
            Path rtxt = a.dir.resolve("R.txt");
            // Skips test AARs, AARs with no manifest package, ones in the app's package (covered
            // by the app R) and ones with no R.txt; AARs sharing a package merge their names.
            if (a.test || a.pkg == null || a.pkg.equals(APP_PACKAGE) || !Files.exists(rtxt)) continue;
            Set<String> keys = byPackage.computeIfAbsent(a.pkg, k -> new HashSet<>());
            keys.addAll(readSymbols(rtxt).keySet());
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            writeR(e.getKey(), e.getValue(), ids, src);
        }
    }

    /** Reads an R.txt into "type name" → "javaType|value". */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        for (String l : Files.readAllLines(rtxt)) {
            // Limit 4 keeps an array value whole: "int[] styleable Foo { 0x1, 0x2 }" gives key
            // "styleable Foo" and value "int[]|{ 0x1, 0x2 }". Shorter lines are skipped, and a
            // repeated key keeps the last value.
            String[] f = l.split(" ", 4);
            if (f.length == 4) out.put(f[1] + " " + f[2], f[0] + "|" + f[3]);
        }
        return out;
    }

    static void writeR(String pkg, Set<String> keys, Map<String, String> ids, Path src) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : new java.util.TreeSet<>(keys)) {
            String value = ids.get(key);
            if (value == null) continue;
            String[] tn = key.split(" ");
            String[] jv = value.split("\\|", 2);
            // Fields are static but not final, so they are not compile-time constants. The brace
            // rewrite turns an array value into public static int[] Foo = new int[] { 0x1, 0x2 };.
            types.computeIfAbsent(tn[0], t -> new StringBuilder()).append("    public static ").append(jv[0])
                    .append(' ').append(tn[1]).append(" = ").append(jv[1].replace("{", "new int[] {")).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            java.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        java.append("}\n");
        Path dir = src.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), java.toString());
    }

    /** Copies a library's res/ with the rewrites that aapt v1 (API 29) needs. */
    static void fixResources(Path res, Path fixed) throws IOException {
        deleteTree(fixed);
        Files.createDirectories(fixed);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                Path rel = res.relativize(f);
                String folder = rel.getName(0).toString();
                // Skips qualifier folders for API levels 30 to 99, e.g. values-v31 or
                // values-night-v33, while drawable-v21 and values-v3 are kept.
                if (folder.matches(".*-v(3\\d|[4-9]\\d)(-.*)?")) continue;
                Path out = fixed.resolve(rel.toString());
                Files.createDirectories(out.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String x = Files.readString(f, StandardCharsets.UTF_8);
                if (folder.startsWith("values")) {
                    x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    x = x.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                    x = x.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                    x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                } else {
                    // Outside values, each quoted @id/ reference becomes @+id/, so aapt creates
                    // the id even when no values file declares it.
                    x = x.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(out, x, StandardCharsets.UTF_8);
            }
        }
    }

    // ---- Sources ----

    /** Links every file under src/main/java and stubs/java (the SDK stand-ins) into app-src, less the README's list. */
    static void linkSources(Path src) throws IOException {
        Set<String> leftOut = new HashSet<>();
        boolean inList = false;
        for (String l : Files.readAllLines(Path.of("README.md"))) {
            if (l.contains("<!-- left-out:start -->")) inList = true;
            else if (l.contains("<!-- left-out:end -->")) inList = false;
            else if (inList) {
                Matcher m = Pattern.compile("^- `([^`]+)`").matcher(l);
                if (m.find()) leftOut.add(m.group(1));
            }
        }
        for (String dir : List.of("src/main/java", "stubs/java")) {
            Path root = Path.of(dir).toAbsolutePath();
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path f : s.filter(Files::isRegularFile).toList()) {
                    String rel = root.relativize(f).toString();
                    if (leftOut.contains(dir + "/" + rel)) continue;
                    Path link = src.resolve(rel);
                    Files.createDirectories(link.getParent());
                    // Links point at absolute paths; a relative path present under both roots
                    // makes createSymbolicLink throw because the link already exists.
                    Files.createSymbolicLink(link, f);
                }
            }
        }
    }

    static void writeTestConfig() throws IOException {
        // Under test-classes the file lands on the test class path at com/android/tools, where
        // Robolectric looks for test_config.properties.
        Path dir = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("test_config.properties"),
                "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    // ---- Files ----

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside dir, such as names with .., are
                // skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir, java.nio.file.LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parents; walk does not follow symbolic
            // links, so wiping app-src removes the links and leaves their targets.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
