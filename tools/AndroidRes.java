// Build step run by Maven (exec-maven-plugin) as `java tools/AndroidRes.java ...` (JDK source launcher; no
// dependencies). It stands in for the part of the Android Gradle plugin that this build needs:
//  1. puts the classes of every AAR (classes.jar and libs/*.jar) into the main or test output directory, so that
//     kotlinc, javac and surefire see them (Maven itself leaves .aar files off every class path);
//  2. compiles the app's res/ together with the res/ of every AAR with Debian's aapt into one resource table
//     (resources.ap_), against framework-res.apk;
//  3. writes and compiles (javac, in process) an R class for the app package and one for each AAR package that has
//     resources (its R.txt), all with the ids of that one table, into the main output directory;
//     It also writes the app's BuildConfig (DEBUG, APPLICATION_ID, VERSION_NAME from the manifest, the outside hosts);
//  4. writes com/android/tools/test_config.properties into the test output directory: Robolectric (binary resources,
//     its default) loads that table, and the manifest compiled into it, as the app's.
// It expects the AARs in <buildDir>/aar/main and <buildDir>/aar/test (maven-dependency-plugin copy-dependencies).
//
// Usage: java AndroidRes.java <basedir> <buildDir> <appPackage> <framework-res.apk> <maxResApi> <android-all.jar> <debug>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

public class AndroidRes {
  /**
   * Finds an API qualifier at the end of a res folder name: values-v31 gives 31,
   * drawable-night-v23 gives 23, and values-land gives no match, so that folder is always kept.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
  /**
   * Takes both <activity .../> and <activity ...>...</activity>; with DOTALL the lazy body spans
   * lines but ends at the first </activity>.
   */
  static final Pattern ACTIVITY = Pattern.compile("<activity\\b[^>]*?/>|<activity\\b[^>]*>.*?</activity>", Pattern.DOTALL);
  /**
   * The [^>]*? keeps the match inside the <manifest> start tag, so only that element's package
   * attribute is taken.
   */
  static final Pattern PACKAGE_ATTR = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  record Aar(Path file, String name, boolean test) {}

  public static void main(String[] args) throws Exception {
    long t0 = System.nanoTime();
    Path base = Paths.get(args[0]).toAbsolutePath();
    Path build = Paths.get(args[1]).toAbsolutePath();
    String appPackage = args[2];
    Path framework = Paths.get(args[3]);
    int maxResApi = Integer.parseInt(args[4]);
    Path androidAll = Paths.get(args[5]); // android-all jar: ids of framework attrs newer than framework-res.apk
    boolean debug = Boolean.parseBoolean(args[6]);

    // framework attrs that aapt knows (framework-res.apk) and all public ones of the runtime SDK (android-all)
    Set<String> aaptAttrs = new HashSet<>();
    // Every name that follows android:attr/ and ends at a colon in aapt's dump counts as known;
    // exec stops the build if aapt is missing or exits non-zero.
    Matcher fw = Pattern.compile("android:attr/(\\w+):").matcher(exec(List.of("aapt", "dump", "resources", framework.toString())));
    while (fw.find()) aaptAttrs.add(fw.group(1));
    Map<String, Integer> sdkAttrs = new HashMap<>();
    // A null parent keeps the build's class path out, so android.R$attr comes from this jar alone;
    // getInt(null) reads each static field's attr id.
    try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[] {androidAll.toUri().toURL()}, null)) {
      for (java.lang.reflect.Field f : Class.forName("android.R$attr", true, cl).getFields()) sdkAttrs.put(f.getName(), f.getInt(null));
    }

    Path work = build.resolve("android");
    Path classes = build.resolve("classes");
    Path testClasses = build.resolve("test-classes");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    // Only work is cleared each run, so res copies, R sources and the table of an earlier run
    // never reach this one.
    deleteTree(work);
    Files.createDirectories(work);
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    List<Aar> aars = new ArrayList<>();
    List<String> testActivities = new ArrayList<>();
    // Main before test, each sorted by file name, so which AAR wins a shared path in unjar and the
    // order of the -S folders stay the same every run.
    for (String scope : List.of("main", "test")) {
      Path dir = build.resolve("aar").resolve(scope);
      if (!Files.isDirectory(dir)) continue;
      try (Stream<Path> s = Files.list(dir)) {
        for (Path p : s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
          String n = p.getFileName().toString();
          aars.add(new Aar(p, n.substring(0, n.length() - 4), scope.equals("test")));
        }
      }
    }

    // 1. classes, res, packages, R.txt symbols of every AAR
    Map<String, Set<String>> librarySymbols = new TreeMap<>(); // package -> lines of its R.txt ("int id foo 0x0")
    List<Path> resDirs = new ArrayList<>();
    List<String> skipped = new ArrayList<>();
    Map<String, Set<String>> lateAttrs = new TreeMap<>(); // styleable -> android attrs aapt does not know
    List<String> dropped = new ArrayList<>();
    // Entry path -> AAR that wrote it first; shared by both scopes, so a path in both a main and a
    // test AAR goes only to classes.
    Map<String, String> firstOwner = new HashMap<>();
    List<String> clashes = new ArrayList<>();
    for (Aar aar : aars) {
      Path out = aar.test ? testClasses : classes;
      Path res = work.resolve("res").resolve(aar.name);
      String pkg = null;
      List<String> rTxt = List.of();
      try (ZipFile zip = new ZipFile(aar.file.toFile())) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          // classes.jar at the root and every jar anywhere under libs/ go into the output
          // directory of the AAR's scope.
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = zip.getInputStream(e)) {
              unjar(in, out, aar.name, firstOwner, clashes);
            }
          } else if (n.startsWith("res/")) {
            String[] parts = n.split("/");
            if (parts.length != 3) continue;
            Matcher m = API_QUALIFIER.matcher(parts[1]);
            // With maxResApi 29, res/drawable-v31/x.xml gives 31 > 29 and is left out and counted,
            // while res/values-v29/ is kept.
            if (m.find() && Integer.parseInt(m.group(1)) > maxResApi) {
              skipped.add(aar.name + ": " + n);
              continue;
            }
            Path target = res.resolve(parts[1]).resolve(parts[2]);
            Files.createDirectories(target.getParent());
            byte[] bytes = zip.getInputStream(e).readAllBytes();
            if (parts[1].startsWith("values") && n.endsWith(".xml")) {
              bytes = forAapt1(new String(bytes, StandardCharsets.UTF_8), aaptAttrs, lateAttrs, dropped, aar.name)
                  .getBytes(StandardCharsets.UTF_8);
            }
            Files.write(target, bytes);
          } else if (n.equals("AndroidManifest.xml")) {
            String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = PACKAGE_ATTR.matcher(text);
            // Without a package attribute pkg stays null and this AAR gets no R class, though its
            // res still goes to aapt.
            if (m.find()) pkg = m.group(1);
            // Activities come only from test AARs, each as its whole element text for the merged
            // manifest.
            if (aar.test) {
              Matcher a = ACTIVITY.matcher(text);
              while (a.find()) testActivities.add(a.group());
            }
          } else if (n.equals("R.txt")) {
            rTxt = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).lines()
                .filter(l -> !l.isBlank()).collect(Collectors.toList());
          }
        }
      }
      // An AAR with no res entry kept has no folder and gets no -S argument.
      if (Files.isDirectory(res)) resDirs.add(res);
      // A library R needs both a package and an R.txt, and a library in the app's own package is
      // left out; AARs that share a package merge their lines, with a repeated line kept once.
      if (pkg != null && !rTxt.isEmpty() && !pkg.equals(appPackage)) {
        librarySymbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(rTxt);
      }
    }
    if (!clashes.isEmpty()) {
      System.out.println("[android-res] same path in two AARs, first kept (" + clashes.size() + "):");
      clashes.stream().limit(40).forEach(c -> System.out.println("  " + c));
    }
    if (!skipped.isEmpty()) {
      System.out.println("[android-res] left out " + skipped.size() + " resource files in -vNN folders above "
          + maxResApi + " (aapt's framework-res.apk is API 29), e.g. " + skipped.get(0));
    }

    // 2. The manifest that Robolectric reads (from the compiled table, not the text file) also gets the activities
    //    that test AARs declare: ui-test-manifest's ComponentActivity (createComposeRule), androidx.test:core's.
    String text = Files.readString(manifest);
    if (!testActivities.isEmpty()) {
      // The activities go in before the last </application>, inside the app's application element;
      // only the copy in work changes, never the source manifest.
      int at = text.lastIndexOf("</application>");
      if (at < 0) throw new IllegalStateException(manifest + ": write <application>...</application>");
      text = text.substring(0, at) + String.join("\n", testActivities) + "\n" + text.substring(at);
    }
    Path testManifest = work.resolve("AndroidManifest.xml");
    Files.writeString(testManifest, text);
    // one resource table with aapt
    Path apk = work.resolve("resources.ap_");
    Path aaptGen = work.resolve("aapt-gen");
    Files.createDirectories(aaptGen);
    // --output-text-symbols writes the R.txt read below into work; the R.java that -J writes into
    // aapt-gen is not compiled here.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", testManifest.toString(), "-I", framework.toString(),
        "-F", apk.toString(), "-J", aaptGen.toString(), "--output-text-symbols", work.toString()));
    // The app's res is the first -S folder, ahead of the AARs in sorted order; aapt lets an
    // earlier folder take precedence on a resource that several define.
    if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    run(cmd, work.resolve("aapt.log"));

    // 3. R classes: the app's with every symbol, each library's with the symbols of its own R.txt
    Map<String, String> table = new LinkedHashMap<>(); // "type name" -> full R.txt line with final ids
    // Lines read <int|int[]> <type> <name> <value>, so "int string app_name 0x7f0f001b" is stored
    // under "string app_name"; the split limit 4 keeps an array value with spaces in one field.
    for (String l : Files.readAllLines(work.resolve("R.txt"))) {
      String[] p = l.split(" ", 4);
      if (p.length >= 3) table.put(p[1] + " " + p[2], l);
    }
    // Runs before any writeR, so the app's R and every library R get the patched arrays and
    // indexes.
    patchStyleables(table, lateAttrs, sdkAttrs);
    if (!dropped.isEmpty()) System.out.println("[android-res] style items aapt cannot link, left out: " + dropped);
    Path rSrc = work.resolve("r-src");
    List<Path> sources = new ArrayList<>();
    sources.add(writeR(rSrc, appPackage, table.values(), table, null));
    List<String> missing = new ArrayList<>();
    for (Map.Entry<String, Set<String>> e : librarySymbols.entrySet()) {
      sources.add(writeR(rSrc, e.getKey(), e.getValue(), table, missing));
    }
    if (!missing.isEmpty()) {
      System.out.println("[android-res] " + missing.size() + " library R symbols not in the table (set to 0): "
          + missing.stream().limit(20).collect(Collectors.joining(", ")));
    }
    sources.add(writeBuildConfig(rSrc, appPackage, debug, Files.readString(manifest)));
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
      // R and BuildConfig go into the main classes directory beside the AAR classes, so both main
      // and test code see them; --release 8 writes class files that any JVM from 8 up loads.
      boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "--release", "8", "-nowarn",
          "-Xlint:-options", "-implicit:none"), null, fm.getJavaFileObjectsFromPaths(sources)).call();
      if (!ok) throw new IllegalStateException("javac failed on the generated R classes");
    }

    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // Robolectric reads this file from the test class path: android_resource_apk names the
    // compiled table and android_custom_package the app package; the last empty string ends the
    // file with a newline.
    Files.writeString(cfg, String.join("\n",
        "android_resource_apk=" + apk,
        "android_custom_package=" + appPackage, ""));
    System.out.printf("[android-res] %d AARs, %d res folders, %d R classes, %d symbols, %.1f s%n",
        aars.size(), resDirs.size(), sources.size(), table.size(), (System.nanoTime() - t0) / 1e9);
  }

  static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
  /**
   * The leading \s* goes with the match, so a removed attr leaves no blank line; both <attr .../>
   * and <attr ...>...</attr> with enum or flag children match.
   */
  static final Pattern ANDROID_ATTR = Pattern.compile("\\s*<attr\\s+name=\"android:(\\w+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
  static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);

  /** Makes a values file that aapt2 wrote readable by aapt 1: <id name="x"/> becomes <item type="id" name="x"/>;
   *  framework attrs that framework-res.apk (API 29) lacks, such as android:lStar, leave declare-styleable (the R
   *  classes get them back, see patchStyleables) and style items (left out, and reported). */
  static String forAapt1(String xml, Set<String> known, Map<String, Set<String>> lateAttrs, List<String> dropped, String owner) {
    xml = xml.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
    Matcher m = STYLEABLE.matcher(xml);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String body = m.group(3);
      Matcher a = ANDROID_ATTR.matcher(body);
      StringBuilder nb = new StringBuilder();
      while (a.find()) {
        // A known attr is skipped without appendReplacement, so it stays in the text that the next
        // appendReplacement or appendTail copies; an unknown one is recorded and replaced by
        // nothing.
        if (known.contains(a.group(1))) continue;
        lateAttrs.computeIfAbsent(m.group(2), k -> new TreeSet<>()).add(a.group(1));
        a.appendReplacement(nb, "");
      }
      a.appendTail(nb);
      // quoteReplacement is needed because a $ or \ in the XML would otherwise be read as a group
      // reference.
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + nb + m.group(4)));
    }
    m.appendTail(sb);
    Matcher i = ANDROID_ITEM.matcher(sb.toString());
    StringBuilder out = new StringBuilder();
    while (i.find()) {
      if (known.contains(i.group(1))) continue;
      dropped.add(owner + ": item android:" + i.group(1));
      i.appendReplacement(out, "");
    }
    i.appendTail(out);
    return out.toString();
  }

  static void unjar(InputStream in, Path out, String owner, Map<String, String> firstOwner, List<String> clashes)
      throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String n = e.getName();
      // Jar manifests and module-info.class are skipped, so they neither reach the class
      // directories nor count as clashes.
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
      String prev = firstOwner.putIfAbsent(n, owner);
      if (prev != null) {
        // Repeats under META-INF/com.android and META-INF/proguard are dropped without a report;
        // any other repeat is listed with both AAR names, and the first copy stays.
        if (!n.startsWith("META-INF/com.android") && !n.startsWith("META-INF/proguard")) {
          clashes.add(n + " (" + prev + ", " + owner + ")");
        }
        continue;
      }
      Path t = out.resolve(n);
      Files.createDirectories(t.getParent());
      // REPLACE_EXISTING because classes and test-classes are not cleared between runs, so a file
      // from an earlier run is overwritten.
      Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** Writes package/R.java with the given R.txt lines, values taken from the table. */
  static Path writeR(Path root, String pkg, Collection<String> lines, Map<String, String> table, List<String> missing)
      throws IOException {
    Map<String, StringBuilder> byType = new TreeMap<>();
    for (String l : lines) {
      String[] p = l.split(" ", 4);
      if (p.length < 3) continue;
      String key = p[1] + " " + p[2];
      // Found: the value and the choice of int or int[] come from the table's line. For example,
      // "int attr colorPrimary 0x0" with the table line "int attr colorPrimary 0x7f030110" gives
      // public static final int colorPrimary = 0x7f030110;
      String fin = table.get(key);
      String decl;
      if (fin != null) {
        String[] f = fin.split(" ", 4);
        decl = f[0].equals("int[]")
            ? "public static final int[] " + f[2] + " = " + f[3].trim() + ";"
            : "public static final int " + f[2] + " = " + f[3].trim() + ";";
      } else {
        // Not found: 0 or an empty array keeps the library compiling, and when missing is non-null
        // the symbol is reported.
        if (missing != null) missing.add(pkg + ".R." + p[1] + "." + p[2]);
        decl = p[0].equals("int[]") ? "public static final int[] " + p[2] + " = {};"
            : "public static final int " + p[2] + " = 0;";
      }
      byType.computeIfAbsent(p[1], k -> new StringBuilder()).append("    ").append(decl).append('\n');
    }
    StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n@SuppressWarnings(\"all\")\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
    }
    sb.append("}\n");
    Path f = root.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
    return f;
  }

  static final Pattern VERSION_NAME = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]+)\"");

  /** Writes package/BuildConfig.java. Each outside host is a setting: a JVM system property of the same name
   *  (the README's commands point them at the stand-in server), the host the code names by default. */
  static Path writeBuildConfig(Path root, String pkg, boolean debug, String manifest) throws IOException {
    Matcher v = VERSION_NAME.matcher(manifest);
    String version = v.find() ? v.group(1) : "0";
    // Each row is a constant name and its default; the property key is the package, a dot and the
    // name, as in <pkg>.SIGNALING_URL.
    String[][] hosts = {
        {"STREAM_BASE_URL", "https://stream-host.example/"},
        {"COMMUNITY_BASE_URL", "https://community-host.example/"},
        {"CHAT_SOCKET_URL", "https://stream-host.example"},
        {"SIGNALING_URL", "https://stream.example"}};
    StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class BuildConfig {\n");
    sb.append("  public static final boolean DEBUG = ").append(debug).append(";\n");
    sb.append("  public static final String APPLICATION_ID = \"").append(pkg).append("\";\n");
    sb.append("  public static final String VERSION_NAME = \"").append(version).append("\";\n");
    for (String[] h : hosts) {
      // The value comes from a method call, so the field is not a compile-time constant: callers
      // read it when BuildConfig loads instead of inlining it, and a -D setting takes effect
      // without recompiling them.
      sb.append("  public static final String ").append(h[0]).append(" = System.getProperty(\"")
          .append(pkg).append('.').append(h[0]).append("\", \"").append(h[1]).append("\");\n");
    }
    sb.append("}\n");
    Path f = root.resolve(pkg.replace('.', '/')).resolve("BuildConfig.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
    return f;
  }

  /** Puts the framework attrs that aapt could not see back into their styleables, with their ids from the SDK,
   *  keeping each array sorted by id and renumbering its index constants. */
  static void patchStyleables(Map<String, String> table, Map<String, Set<String>> lateAttrs, Map<String, Integer> sdk) {
    for (Map.Entry<String, Set<String>> e : lateAttrs.entrySet()) {
      // R.txt writes a styleable's dots as underscores, so this turns the XML name into its table
      // key.
      String s = e.getKey().replace('.', '_');
      String arr = table.get("styleable " + s);
      List<int[]> ids = new ArrayList<>(); // {id, order}
      List<String> names = new ArrayList<>();
      if (arr != null) {
        // These are the ids between the braces, for example "{ 0x01010003, 0x7f010000 }"; an empty
        // body, or a styleable missing from the table, starts with no ids.
        String body = arr.substring(arr.indexOf('{') + 1, arr.lastIndexOf('}')).trim();
        List<Integer> values = body.isEmpty() ? List.of() : Arrays.stream(body.split(","))
            .map(x -> Integer.decode(x.trim())).collect(Collectors.toList());
        String[] byIndex = new String[values.size()];
        // Each index constant fills the slot its value names; two constants on one slot, an index
        // past the array, or a slot that no constant names all stop the build.
        for (Map.Entry<String, String> t : table.entrySet()) {
          if (!t.getKey().startsWith("styleable " + s + "_") || t.getValue().startsWith("int[]")) continue;
          String sym = t.getKey().substring("styleable ".length());
          int idx = Integer.parseInt(t.getValue().split(" ")[3].trim());
          if (idx >= byIndex.length || byIndex[idx] != null) {
            throw new IllegalStateException("styleable " + s + ": cannot tell its index constants apart");
          }
          byIndex[idx] = sym;
        }
        for (int k = 0; k < values.size(); k++) { ids.add(new int[] {values.get(k)}); names.add(byIndex[k]); }
      }
      if (names.contains(null)) {
        throw new IllegalStateException("styleable " + s + ": cannot tell its index constants apart");
      }
      // Each removed attr comes back under R's name for android attrs, <styleable>_android_<attr>;
      // an attr the SDK jar lacks is reported and left out.
      for (String a : e.getValue()) {
        Integer id = sdk.get(a);
        if (id == null) { System.out.println("[android-res] unknown framework attr android:" + a); continue; }
        ids.add(new int[] {id}); names.add(s + "_android_" + a);
      }
      Integer[] order = new Integer[ids.size()];
      for (int k = 0; k < order.length; k++) order[k] = k;
      // Positions are sorted by id, compared unsigned. For example, {0x01010003 a, 0x7f010000 b}
      // plus late attr c at 0x01010010 gives {a, c, b}, so b's index constant moves from 1 to 2
      // and c's is 1.
      Arrays.sort(order, (x, y) -> Integer.compareUnsigned(ids.get(x)[0], ids.get(y)[0]));
      StringBuilder sb = new StringBuilder("int[] styleable " + s + " { ");
      for (int k = 0; k < order.length; k++) {
        sb.append(k == 0 ? "" : ", ").append(String.format("0x%08x", ids.get(order[k])[0]));
        if (names.get(order[k]) != null) table.put("styleable " + names.get(order[k]), "int styleable " + names.get(order[k]) + " " + k);
      }
      table.put("styleable " + s, sb.append(" }").toString());
      System.out.println("[android-res] styleable " + s + " + android:" + e.getValue() + " (ids from the SDK jar)");
    }
  }

  static String exec(List<String> cmd) throws Exception {
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + cmd.get(0) + ": apt-get install aapt android-framework-res", e);
    }
    // All output is read before waitFor, so a process that writes a lot never blocks on a full
    // pipe; stderr is merged into it.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IllegalStateException(cmd + " failed: " + out);
    return out;
  }

  static void run(List<String> cmd, Path log) throws Exception {
    // Output goes straight to the log file, so no pipe needs draining; on failure the last 60
    // lines of the log are printed.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    int rc = p.waitFor();
    if (rc != 0) {
      List<String> out = Files.readAllLines(log);
      out.stream().skip(Math.max(0, out.size() - 60)).forEach(System.out::println);
      throw new IllegalStateException("aapt failed (" + rc + "), full log: " + log);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts each path before its parent, since the parent's path is a prefix of it,
      // so each directory is already empty when it is deleted.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
