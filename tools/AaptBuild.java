// Build helper run by Maven (exec-maven-plugin, `java tools/AaptBuild.java k=v ...`, JDK 11+ source launcher).
// Not part of the app. It turns the AARs that maven-dependency-plugin listed (dependency:build-classpath),
// plus src/main/res, into what javac and Robolectric need:
//   1. AAR classes.jar (+ libs/*.jar) are unzipped into target/classes (test-only AARs into target/test-classes),
//      because Maven never puts an .aar on a class path.
//   2. Library res/ dirs are copied with the few rewrites Debian's aapt (aapt1, API 29) needs.
//   3. aapt pass 1 lists every resource that exists (real names, via -P).
//   4. public.xml + ids.xml are generated from the committed R.java, for the resources that exist,
//      so aapt gives them exactly the committed ids.
//   5. aapt pass 2 writes the resources apk (Robolectric's android_resource_apk) and the final R.txt.
//      aapt1 aborts unless attr is type 0x01 ("First type is not attr!"), but the committed R.java (aapt2
//      layout) has attr at 0x04 and anim at 0x01: the pins are given to aapt with those two type ids
//      swapped, and the apk (resources.arsc + every compiled XML) and R.txt are swapped back afterwards.
//   6. The committed R.java is checked against the final R.txt (build fails on a mismatch).
//   7. One R.java per library package is generated (symbols from the AAR's R.txt, values from the final R.txt).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Holds every step as static methods over one shared option map; main runs them in a fixed order,
 * because pass 2 needs the pins from pass 1 and the committed R.java, and the final check needs
 * the remapped R.txt.
 */
public class AaptBuild {
  /**
   * Filled once by main from key=value arguments; p() and the other steps read it afterwards.
   */
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    // Splits at the first '=', so values may contain '='; a repeated key keeps its last value, and
    // an argument without '=' throws StringIndexOutOfBoundsException.
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    Path work = p("work"), genDir = p("genDir");
    Path manifest = p("manifest"), appRes = p("res"), rJava = p("rJava");
    String aapt = opt.getOrDefault("aapt", "aapt"), framework = opt.get("framework");
    String maxRes = opt.getOrDefault("maxResVersion", "29");
    String appPackage = opt.get("package");

    // Both trees are rebuilt from nothing, so no file from an earlier run survives into the apk or
    // the generated sources.
    deleteTree(work); deleteTree(genDir);
    Files.createDirectories(work); Files.createDirectories(genDir);

    // 0. open the .aar files that maven-dependency-plugin listed (one directory per AAR)
    Path aars = unpackAars(p("aars"), work.resolve("aar/main"));
    Path testAars = unpackAars(p("testAars"), work.resolve("aar/test"));

    // 1. classes (first remove what the previous run extracted, so a version change leaves no stale class)
    Path extractedList = p("classesDir").getParent().resolve("aar/extracted-classes.txt");
    // Deletion below is limited to paths under the parent of classesDir, so a list entry pointing
    // elsewhere is left alone.
    Path classesRoot = p("classesDir").toAbsolutePath().getParent();   // only paths under this build's own target/
    if (Files.exists(extractedList))
      for (String f : Files.readAllLines(extractedList))
        if (Paths.get(f).toAbsolutePath().startsWith(classesRoot)) Files.deleteIfExists(Paths.get(f));
    List<String> extracted = new ArrayList<>();
    // One list records files for both class dirs, so the next run removes test-class extractions
    // too; the count is jars, not AARs.
    int jars = extractClasses(aars, p("classesDir"), extracted) + extractClasses(testAars, p("testClassesDir"), extracted);
    Files.createDirectories(extractedList.getParent());
    Files.write(extractedList, extracted);

    // 2. library resources, dependents before dependencies (an AAR's R.txt includes its dependencies' symbols,
    //    so a bigger R.txt sorts first); aapt1: first -S wins, later ones are overlays.
    List<Path> libs = listDirs(aars);
    // Sorts by descending count of non-blank R.txt lines, then by path for ties; an AAR with 300
    // symbols comes before one with 120, and one without R.txt (count 0) comes last.
    libs.sort(Comparator.comparingLong((Path d) -> -lines(d.resolve("R.txt"))).thenComparing(Path::toString));
    List<String> sArgs = new ArrayList<>();
    // The app's res is the first -S, so under aapt1's first-wins rule it overrides any library
    // resource of the same name.
    if (Files.isDirectory(appRes)) { sArgs.add("-S"); sArgs.add(appRes.toString()); }
    for (Path lib : libs) {
      Path res = lib.resolve("res");
      if (!hasFiles(res)) continue;
      // Each fixed copy goes under work/libres, in a folder named after the AAR's unpacked
      // directory, so two libraries never share a target.
      Path fixed = work.resolve("libres").resolve(lib.getFileName().toString());
      copyFixed(res, fixed);
      sArgs.add("-S"); sArgs.add(fixed.toString());
    }
    // Both aapt passes start from these arguments, so they see the same manifest, framework jar
    // and resource version limit.
    List<String> common = new ArrayList<>(List.of(aapt, "package", "-f", "-M", manifest.toString(),
        "-I", framework, "--auto-add-overlay", "--max-res-version", maxRes));

    // 3. pass 1: which resources exist (with their real names, e.g. style "AppTheme.NoActionBar")
    Path pass1 = work.resolve("pass1"); Files.createDirectories(pass1);
    // Pass 1 uses the same -S order as pass 2 but with no pins; -P only reports the ids aapt
    // chose, and those ids are not used.
    List<String> c1 = new ArrayList<>(common); c1.addAll(sArgs);
    c1.addAll(List.of("-P", pass1.resolve("public.xml").toString()));
    run(c1);
    // Keys use the Java form of the name so they match R.java field names.
    Map<String, String> realName = new HashMap<>(); // "type/java_name" -> real name
    // Only the type and the real name are kept from each <public> line; for example
    // "style"/"AppTheme.NoActionBar" becomes key "style/AppTheme_NoActionBar".
    Matcher m = Pattern.compile("<public type=\"([^\"]+)\" name=\"([^\"]+)\" id=\"0x[0-9a-f]+\"").matcher(read(pass1.resolve("public.xml")));
    while (m.find()) realName.put(m.group(1) + "/" + javaName(m.group(2)), m.group(2));

    // 4. pin the committed ids
    Map<String, Integer> committed = new LinkedHashMap<>();      // "type/name" -> id
    Map<String, int[]> committedArrays = new LinkedHashMap<>();  // "styleable/name" -> ids
    // Fills committed with every int field (ids and styleable indices) and committedArrays with
    // every int[] field, both in source order.
    parseRJava(read(rJava), committed, committedArrays);
    // Identity except for one possible swap; perm is its own inverse, so the same table maps ids
    // to aapt1's layout and back.
    int[] perm = new int[256];                                    // committed type id <-> aapt1 type id
    for (int i = 0; i < 256; i++) perm[i] = i;
    // Only the first attr entry in source order is read; its type byte (bits 16 to 23) is taken as
    // the type of all attrs.
    Integer attrId = committed.entrySet().stream().filter(e -> e.getKey().startsWith("attr/")).map(Map.Entry::getValue).findFirst().orElse(null);
    // Example: attr 0x7f040001 gives t = 4, so perm[1] = 4 and perm[4] = 1; attr is then pinned as
    // 0x7f010001 and anim 0x7f010000 as 0x7f040000.
    if (attrId != null && ((attrId >> 16) & 0xff) != 1) { int t = (attrId >> 16) & 0xff; perm[1] = t; perm[t] = 1; }
    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated by tools/AaptBuild.java from R.java -->\n<resources>\n");
    StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    int pinned = 0; List<String> absent = new ArrayList<>();
    for (Map.Entry<String, Integer> e : committed.entrySet()) {
      String key = e.getKey(), type = key.substring(0, key.indexOf('/'));
      // Styleable fields are arrays or attribute indices, not resource ids, so none of them can be
      // pinned.
      if (type.equals("styleable")) continue;
      String name = realName.get(key);
      // A committed entry with no resource in pass 1 cannot be pinned; it is reported in
      // absent-app-resources.txt and skipped by the check in step 6.
      if (name == null) { absent.add(key); continue; }
      pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, remapId(e.getValue(), perm)));
      // Ids also get an <item type="id"> declaration, so each pinned id exists even when no layout
      // declares it.
      if (type.equals("id")) ids.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", name));
      pinned++;
    }
    Path pinDir = work.resolve("pinned/values"); Files.createDirectories(pinDir);
    Files.writeString(pinDir.resolve("public.xml"), pub.append("</resources>\n"));
    // Both files live in a values folder under work/pinned, which is passed to pass 2 as the first
    // -S so these pins win.
    Files.writeString(pinDir.resolve("ids.xml"), ids.append("</resources>\n"));

    // 5. pass 2: the resources apk and the final symbol table
    Path fin = work.resolve("final"); Files.createDirectories(fin.resolve("gen"));
    List<String> c2 = new ArrayList<>(common);
    // The pinned folder comes before the app and library dirs, so its public.xml and ids.xml take
    // precedence.
    c2.addAll(List.of("-S", work.resolve("pinned").toString()));
    c2.addAll(sArgs);
    // -F writes the apk, -J the generated Java (only a by-product here), and --output-text-symbols
    // puts R.txt into the final folder.
    c2.addAll(List.of("-F", p("apk").toString(), "-J", fin.resolve("gen").toString(), "--output-text-symbols", fin.toString()));
    // The containsKey guard runs first, so leaving out assets= skips this step instead of failing
    // in p().
    if (opt.containsKey("assets") && Files.isDirectory(p("assets"))) c2.addAll(List.of("-A", p("assets").toString())); // assets go in the apk
    run(c2);
    // True only when step 4 swapped a type; then the apk and R.txt hold aapt1's type ids and must
    // be mapped back.
    boolean swapped = perm[1] != 1;
    if (swapped) remapApk(p("apk"), perm);
    Map<String, String> finalInts = new LinkedHashMap<>();   // "type/name" -> "0x7f..."
    Map<String, String> finalArrays = new LinkedHashMap<>(); // "styleable/name" -> "{ 0x.., 0x.. }"
    parseRTxt(fin.resolve("R.txt"), finalInts, finalArrays);
    if (swapped) {
      // Only hex values are remapped; styleable indices are written in decimal by aapt, so they
      // pass through unchanged.
      finalInts.replaceAll((k, v) -> v.startsWith("0x") ? String.format("0x%08x", remapId((int) Long.parseLong(v.substring(2), 16), perm)) : v);
      // Each array element is remapped and the array is rewritten in R.txt's "{ 0x.., 0x.. }"
      // form, so parseArray can read it again.
      finalArrays.replaceAll((k, v) -> Arrays.stream(parseArray(v)).mapToObj(x -> String.format("0x%08x", remapId(x, perm)))
          .collect(Collectors.joining(", ", "{ ", " }")));
      List<String> out = new ArrayList<>();
      // Turns the "type/name" key back into R.txt's "type name" form, for example "int attr
      // colorPrimary 0x7f040001".
      finalInts.forEach((k, v) -> out.add("int " + k.replace('/', ' ') + " " + v));
      finalArrays.forEach((k, v) -> out.add("int[] " + k.replace('/', ' ') + " " + v));
      Files.write(fin.resolve("R-remapped.txt"), out);
    }

    // 6. the committed R.java must agree with what aapt assigned
    List<String> bad = new ArrayList<>();
    for (Map.Entry<String, Integer> e : committed.entrySet()) {
      String v = finalInts.get(e.getKey());
      // Entries aapt did not produce are the absent ones from step 4 and are not compared.
      if (v == null) continue;
      if (e.getKey().startsWith("styleable/")) {
        // Styleable index fields are decimal in R.txt, so Integer.decode compares them as numbers.
        if (Integer.decode(v).intValue() != e.getValue()) bad.add(e.getKey() + ": R.java " + e.getValue() + ", aapt " + v);
      } else if ((int) Long.parseLong(v.substring(2), 16) != e.getValue()) {
        bad.add(e.getKey() + ": R.java 0x" + Integer.toHexString(e.getValue()) + ", aapt " + v);
      }
    }
    for (Map.Entry<String, int[]> e : committedArrays.entrySet()) {
      String v = finalArrays.get(e.getKey());
      // Arrays are compared element by element after parsing, so spacing and hex case in R.txt
      // don't matter.
      if (v != null && !Arrays.equals(e.getValue(), parseArray(v))) bad.add(e.getKey() + ": R.java " + Arrays.toString(e.getValue()) + ", aapt " + v);
    }
    // All mismatches are collected first, so one failure lists every wrong entry.
    if (!bad.isEmpty()) throw new IllegalStateException("R.java ids do not match the compiled resources:\n  " + String.join("\n  ", bad));

    // 7. library R classes (only packages whose AAR has symbols; skip the app package)
    Map<String, Set<String>> pkgSymbols = new TreeMap<>();
    for (Path lib : libs) {
      Path rtxt = lib.resolve("R.txt");
      // lines() is 0 both for a missing and for a blank R.txt, so AARs without symbols get no R
      // class.
      if (lines(rtxt) == 0) continue;
      Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(read(lib.resolve("AndroidManifest.xml")));
      // Only the first package="..." in the manifest counts; an AAR without one, or with the app's
      // package, is skipped.
      if (!pm.find() || pm.group(1).equals(appPackage)) continue;
      Set<String> syms = pkgSymbols.computeIfAbsent(pm.group(1), k -> new TreeSet<>());
      for (String line : Files.readAllLines(rtxt)) {
        // An R.txt line such as "int attr colorPrimary 0x7f010001" gives "attr/colorPrimary"; the
        // AAR's own value is ignored, and the id comes from the final R.txt.
        String[] t = line.trim().split("\\s+");
        if (t.length >= 3) syms.add(t[1] + "/" + t[2]);
      }
    }
    Set<String> absentLib = new TreeSet<>();
    for (Map.Entry<String, Set<String>> e : pkgSymbols.entrySet()) {
      // Symbols missing from the app's final table are collected into absentLib across all
      // packages.
      writeR(genDir, e.getKey(), e.getValue(), finalInts, finalArrays, absentLib);
    }
    int missing = absentLib.size();
    Files.write(work.resolve("absent-library-symbols.txt"), absentLib);
    Files.write(work.resolve("absent-app-resources.txt"), absent);
    // The count of library res dirs subtracts the app's own -S pair from the argument count.
    System.out.printf("[aapt-build] %d jars unpacked; %d library res dirs; %d/%d R.java entries pinned (%d not in res/ yet); "
        + "%d library R classes; %d library symbols absent (skipped); type ids swapped for aapt1: %s; apk %s%n",
        jars, sArgs.size() / 2 - 1, pinned, pinned + absent.size(), absent.size(), pkgSymbols.size(), missing,
        swapped ? "0x01<->0x" + Integer.toHexString(perm[1]) : "no", p("apk"));
  }

  /**
   * Every required option goes through here, so a missing key fails with its name instead of a
   * null path.
   */
  static Path p(String k) { String v = opt.get(k); if (v == null) throw new IllegalArgumentException("missing " + k + "="); return Paths.get(v); }

  // ---- type-id remapping of a compiled resources apk (resources.arsc and binary XML) ----

  static int remapId(int id, int[] perm) {
    // Only package 0x7f ids are moved; framework ids (0x01xxxxxx) and non-id data are returned
    // unchanged.
    if ((id >>> 24) != 0x7f) return id;
    int t = (id >> 16) & 0xff;
    // Replaces just the type byte; with perm[1] = 4, 0x7f010002 becomes 0x7f040002 and the
    // reverse.
    return perm[t] == t ? id : (id & 0xff00ffff) | (perm[t] << 16);
  }

  /**
   * Rewrites entries into a sibling .tmp zip and then replaces the apk, so the original is left
   * untouched if a read fails.
   */
  static void remapApk(Path apk, int[] perm) throws IOException {
    // Every entry is read fully into memory, and the buffer is changed in place and written back
    // at the same length.
    Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
    try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
      for (ZipEntry e : Collections.list(in.entries())) {
        byte[] b = in.getInputStream(e).readAllBytes();
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // resources.arsc goes to the table walker; other entries are remapped only if they end in
        // .xml and start with chunk type 0x0003 (RES_XML_TYPE), so plain-text assets named .xml
        // pass through unchanged.
        if (e.getName().equals("resources.arsc")) remapTable(bb, perm);
        else if (b.length >= 8 && bb.getShort(0) == 0x0003 && e.getName().endsWith(".xml")) remapXml(bb, perm);
        ZipEntry n = new ZipEntry(e.getName());
        // Keeps each entry's compression method; a STORED entry must have its CRC and sizes set
        // before writing, or ZipOutputStream rejects it.
        n.setMethod(e.getMethod());
        if (e.getMethod() == ZipEntry.STORED) { CRC32 c = new CRC32(); c.update(b); n.setCrc(c.getValue()); n.setSize(b.length); n.setCompressedSize(b.length); }
        out.putNextEntry(n); out.write(b); out.closeEntry();
      }
    }
    Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * The 8-byte Res_value starts at off; the data type is its fourth byte and the 32-bit data
   * follows it.
   */
  static void remapValue(java.nio.ByteBuffer b, int off, int[] perm) { // Res_value: size u16, res0 u8, dataType u8, data u32
    int type = b.get(off + 3) & 0xff;
    // Only reference (0x01), attribute (0x02), dynamic reference (0x07) and dynamic attribute
    // (0x08) values hold resource ids; colors, dimensions and strings are left alone.
    if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) b.putInt(off + 4, remapId(b.getInt(off + 4), perm));
  }

  static void remapTable(java.nio.ByteBuffer b, int[] perm) {
    // Chunk walking starts after the table header and steps by each chunk's own size up to the
    // table's total size.
    int tableHeader = b.getShort(2) & 0xffff, end = b.getInt(4);
    for (int c = tableHeader; c < end; c += b.getInt(c + 4)) {
      if (b.getShort(c) != 0x0200) continue;                      // RES_TABLE_PACKAGE_TYPE
      int pkgHeader = b.getShort(c + 2) & 0xffff, pkgEnd = c + b.getInt(c + 4);
      // Only the app package (id 0x7f) is changed.
      if (b.getInt(c + 8) != 0x7f) continue;
      // The type-strings offset follows the 8-byte chunk header, the 4-byte id and the
      // 128-character UTF-16 name (256 bytes), and is relative to the package chunk.
      int typeStrings = c + b.getInt(c + 8 + 4 + 256);             // names of types: index = type id - 1
      // The string count sits 8 bytes into the pool, and the offset array starts right after the
      // pool header.
      int count = b.getInt(typeStrings + 8), offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
      // A swap with a type aapt did not write would move a name outside the pool, so it fails
      // instead.
      for (int i = 1; i < 256; i++)
        if (perm[i] != i && (i > count || perm[i] > count)) throw new IllegalStateException("type id 0x" + Integer.toHexString(i) + " beyond the " + count + " types aapt wrote");
      int[] old = new int[count];
      // Old offsets are copied first so the permutation below cannot read a slot it has already
      // written.
      for (int i = 0; i < count; i++) old[i] = b.getInt(offsets + 4 * i);
      // Type i+1's name moves to slot perm[i+1]-1; swapping 1 and 4 moves anim's name from slot 0
      // to slot 3 and attr's from slot 3 to slot 0.
      for (int i = 0; i < count; i++) b.putInt(offsets + 4 * (perm[i + 1] - 1), old[i]);
      // Walks the type spec and type chunks inside this package, starting after its header.
      for (int t = c + pkgHeader; t < pkgEnd; t += b.getInt(t + 4)) {
        int chunk = b.getShort(t) & 0xffff;
        if (chunk == 0x0202) {                                     // RES_TABLE_TYPE_SPEC_TYPE
          // The type id is the first byte after the 8-byte chunk header in both spec and type
          // chunks.
          b.put(t + 8, (byte) perm[b.get(t + 8) & 0xff]);
        } else if (chunk == 0x0201) {                              // RES_TABLE_TYPE_TYPE
          b.put(t + 8, (byte) perm[b.get(t + 8) & 0xff]);
          // The entry offset table follows the chunk header; entry data starts entriesStart bytes
          // into the chunk.
          int header = b.getShort(t + 2) & 0xffff, entryCount = b.getInt(t + 12), entriesStart = b.getInt(t + 16);
          for (int i = 0; i < entryCount; i++) {
            int o = b.getInt(t + header + 4 * i);
            // -1 marks a resource with no value in this configuration.
            if (o == -1) continue;
            int e = t + entriesStart + o, size = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            if ((flags & 0x0001) != 0) {                          // FLAG_COMPLEX: ResTable_map_entry
              // A complex entry (style, array, plural) has a parent reference at +8 and a map
              // count at +12 after its 8-byte header.
              b.putInt(e + 8, remapId(b.getInt(e + 8), perm));      // parent
              int n = b.getInt(e + 12);
              // Maps start after the entry header (size bytes); each is a 4-byte attribute id
              // followed by an 8-byte Res_value, so 12 bytes.
              for (int m = 0, map = e + size; m < n; m++, map += 12) {
                b.putInt(map, remapId(b.getInt(map), perm));        // attribute name
                remapValue(b, map + 4, perm);
              }
            } else {
              // A simple entry's Res_value comes straight after its header.
              remapValue(b, e + size, perm);
            }
          }
        }
      }
    }
  }

  static void remapXml(java.nio.ByteBuffer b, int[] perm) {
    int end = b.getInt(4);
    // Walks every chunk after the XML file header, stepping by each chunk's size.
    for (int c = b.getShort(2) & 0xffff; c < end; c += b.getInt(c + 4)) {
      int chunk = b.getShort(c) & 0xffff, header = b.getShort(c + 2) & 0xffff, size = b.getInt(c + 4);
      if (chunk == 0x0180) {                                       // RES_XML_RESOURCE_MAP_TYPE: attribute ids
        // The resource map lists the attribute id for each attribute name string, so every 4-byte
        // word after the header is remapped.
        for (int i = c + header; i < c + size; i += 4) b.putInt(i, remapId(b.getInt(i), perm));
      } else if (chunk == 0x0102) {                                // RES_XML_START_ELEMENT_TYPE
        // In the attribute extension, the attribute start, size and count are u16 fields at +8,
        // +10 and +12.
        int ext = c + header, start = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff;
        // Each attribute has namespace, name and raw-value indices (12 bytes) before its typed
        // Res_value.
        for (int i = 0; i < n; i++) remapValue(b, ext + start + i * attrSize + 12, perm);
      } else if (chunk == 0x0104) {                                // RES_XML_CDATA_TYPE
        // The CDATA extension holds a 4-byte string index and then its typed value.
        remapValue(b, c + header + 4, perm);
      }
    }
  }

  /**
   * Makes the field name aapt writes into R.java, for example "AppTheme.NoActionBar" becomes
   * "AppTheme_NoActionBar".
   */
  static String javaName(String resName) { return resName.replace('.', '_').replace('-', '_').replace(':', '_'); }

  static void parseRJava(String src, Map<String, Integer> ints, Map<String, int[]> arrays) {
    // The outer R class is excluded; each other class declaration starts the span for one resource
    // type.
    Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{").matcher(src);
    List<int[]> spans = new ArrayList<>(); List<String> types = new ArrayList<>();
    while (cls.find()) { if (!cls.group(1).equals("R")) { spans.add(new int[]{cls.start()}); types.add(cls.group(1)); } }
    for (int i = 0; i < spans.size(); i++) {
      // A span runs to the next nested class or to the end of the source, so each field is
      // credited to the nearest class above it.
      int from = spans.get(i)[0], to = i + 1 < spans.size() ? spans.get(i + 1)[0] : src.length();
      String body = src.substring(from, to), type = types.get(i);
      // Hex and signed decimal values are both accepted, covering ids and styleable indices.
      Matcher f = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;").matcher(body);
      while (f.find()) ints.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
      Matcher a = Pattern.compile("static\\s+(?:final\\s+)?int\\[\\]\\s+(\\w+)\\s*=\\s*\\{([^}]*)\\}").matcher(body);
      while (a.find()) arrays.put(type + "/" + a.group(1), parseArray(a.group(2)));
    }
  }

  static int[] parseArray(String s) {
    // Removes braces and whitespace before splitting, so "{ 0x7f040001, 0x7f040002 }" gives two
    // ints and "{}" gives an empty array; Long.decode plus a cast keeps values above 0x7fffffff as
    // negative ints.
    return Arrays.stream(s.replaceAll("[{}\\s]", "").split(",")).filter(x -> !x.isEmpty()).mapToInt(x -> (int) Long.decode(x).longValue()).toArray();
  }

  static void parseRTxt(Path rtxt, Map<String, String> ints, Map<String, String> arrays) throws IOException {
    for (String line : Files.readAllLines(rtxt)) {
      // A scalar line has exactly three tokens after int; array lines fail this pattern because of
      // "int[]", so the two patterns cannot both match.
      Matcher mi = Pattern.compile("^int (\\w+) (\\w+) (\\S+)$").matcher(line.trim());
      Matcher ma = Pattern.compile("^int\\[\\] (\\w+) (\\w+) (\\{.*\\})$").matcher(line.trim());
      if (mi.matches()) ints.put(mi.group(1) + "/" + mi.group(2), mi.group(3));
      else if (ma.matches()) arrays.put(ma.group(1) + "/" + ma.group(2), ma.group(3));
    }
  }

  static void writeR(Path genDir, String pkg, Set<String> syms, Map<String, String> ints, Map<String, String> arrays,
      Set<String> absent) throws IOException {
    // TreeMap orders the nested classes by type name, and syms is already sorted, so the output is
    // stable.
    Map<String, StringBuilder> byType = new TreeMap<>();
    for (String s : syms) {
      String type = s.substring(0, s.indexOf('/')), name = s.substring(s.indexOf('/') + 1);
      StringBuilder b = byType.computeIfAbsent(type, k -> new StringBuilder());
      // Arrays are checked first, so a styleable array and its index fields land in the same class
      // with the right Java type.
      if (arrays.containsKey(s)) b.append("    public static final int[] ").append(name).append(" = ").append(arrays.get(s)).append(";\n");
      else if (ints.containsKey(s)) b.append("    public static final int ").append(name).append(" = ").append(ints.get(s)).append(";\n");
      else absent.add(s);
    }
    StringBuilder out = new StringBuilder("/* generated by tools/AaptBuild.java: ids from the app's compiled resources */\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, StringBuilder> e : byType.entrySet())
      out.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n").append(e.getValue()).append("  }\n");
    out.append("}\n");
    // Writes to genDir in the usual package directory layout, for example "androidx.core" goes to
    // androidx/core/R.java.
    Path f = genDir.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, out);
  }

  // aapt1 (Debian's, API 29) rejects a few things that AGP's aapt2 accepts in AAR resources.
  static final String[][] VALUES_FIXES = {
      {"<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"},                        // <id> shorthand (lifecycle, savedstate)
      {"<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:"},                      // format on android: attrs in styleables (constraintlayout)
      {"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>"}, // fraction in <dimen> (material M3)
  };
  static final String[][] LAYOUT_FIXES = {
      {"\"@id/", "\"@+id/"},                                                                     // forward @id references (material)
  };

  static void copyFixed(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      // Files.walk gives a directory before its contents, so target folders exist before any file
      // is written.
      for (Path f : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) { Files.createDirectories(t); continue; }
        // Fixes are chosen by the parent folder's prefix, so qualified folders such as values-v21
        // or layout-land are rewritten too.
        String dir = f.getParent().getFileName().toString();
        String[][] fixes = !f.toString().endsWith(".xml") ? null
            : dir.startsWith("values") ? VALUES_FIXES : dir.startsWith("layout") ? LAYOUT_FIXES : null;
        // Non-XML files and XML outside values and layout folders are copied byte for byte.
        if (fixes == null) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
        String x = read(f);
        // Fixes are applied in array order to the whole file as regular expressions.
        for (String[] fx : fixes) x = x.replaceAll(fx[0], fx[1]);
        Files.writeString(t, x);
      }
    }
  }

  /** Unzips each .aar named in a path list (written by dependency:build-classpath) into its own directory. */
  static Path unpackAars(Path list, Path to) throws IOException {
    Files.createDirectories(to);
    // A missing list file means no AARs, so the steps below just see an empty directory.
    String cp = Files.exists(list) ? read(list).trim() : "";
    for (String f : cp.isEmpty() ? new String[0] : cp.split(File.pathSeparator)) {
      Path aar = Paths.get(f.trim());
      String n = aar.getFileName().toString();
      // Drops the 4-character ".aar" from the file name to name the directory; all = true keeps
      // META-INF and every other entry.
      unzip(aar, to.resolve(n.substring(0, n.length() - 4)), true);
    }
    return to;
  }

  static int extractClasses(Path aarRoot, Path dest, List<String> extracted) throws IOException {
    int n = 0;
    for (Path lib : listDirs(aarRoot)) {
      List<Path> jars = new ArrayList<>();
      // Includes classes.jar and any .jar directly in libs/; the return value counts jars.
      if (Files.exists(lib.resolve("classes.jar"))) jars.add(lib.resolve("classes.jar"));
      if (Files.isDirectory(lib.resolve("libs")))
        try (Stream<Path> s = Files.list(lib.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
      for (Path jar : jars) { extracted.addAll(unzip(jar, dest, false)); n++; }
    }
    return n;
  }

  static List<String> unzip(Path jar, Path dest, boolean all) throws IOException {
    List<String> written = new ArrayList<>();
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String name = e.getName();
        if (e.isDirectory()) continue;
        // For class extraction, manifests, signatures and module-info.class are skipped.
        if (!all && (name.startsWith("META-INF/") || name.endsWith("module-info.class"))) continue;
        Path t = dest.resolve(name).normalize();
        // After normalizing, an entry that would land outside dest (for example one starting with
        // "../") is skipped.
        if (!t.startsWith(dest)) continue;
        Files.createDirectories(t.getParent());
        // Existing files are overwritten, so when two jars hold the same class the one unzipped
        // last is kept.
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        written.add(t.toString());
      }
    }
    return written;
  }

  static List<Path> listDirs(Path d) throws IOException {
    if (!Files.isDirectory(d)) return new ArrayList<>();
    // Returns only subdirectories, sorted, and an empty list when the folder is missing.
    try (Stream<Path> s = Files.list(d)) { return s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
  }

  static boolean hasFiles(Path d) throws IOException {
    if (!Files.isDirectory(d)) return false;
    try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
  }

  static long lines(Path f) {
    // Counts non-blank lines only, and gives 0 for a missing file; an IOException is wrapped so it
    // can be used in a comparator.
    try { return Files.exists(f) ? Files.readAllLines(f).stream().filter(l -> !l.isBlank()).count() : 0; }
    catch (IOException e) { throw new UncheckedIOException(e); }
  }

  static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

  static void run(List<String> cmd) throws IOException, InterruptedException {
    // Merges stderr into stdout, so one stream holds every message.
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The whole output is read before waitFor, so aapt cannot block on a full pipe.
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + String.join(" ", cmd) + "\n" + out);
    if (!out.isBlank()) System.out.print(out);
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    // Reverse path order deletes children before their parent directories.
    try (Stream<Path> s = Files.walk(d)) { for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f); }
  }
}
