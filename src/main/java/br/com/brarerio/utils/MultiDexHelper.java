/*
 * Collects fully qualified class names, first from the dex files that getSourcePaths names. Only
 * when those yield none does it walk the file-system roots of the class loader. ContextUtil.init
 * must have run before getAllClasses, because getSourcePaths reads the context it stores. A
 * failure on one dex path is logged and skipped, so the list can come back partial.
 */
package br.com.brarerio.utils;

import android.content.pm.ApplicationInfo;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Nomes de todas as classes da aplicação: dos arquivos dex do apk e das dex secundárias do
 * MultiDex; onde não há dex (uma JVM, como no Robolectric), das pastas de classes do class path.
 */
public class MultiDexHelper {

    @SuppressWarnings("deprecation")
    public static List<String> getAllClasses() throws IOException {
        List<String> classNames = new ArrayList<>();
        for (String path : getSourcePaths()) {
            try {
                // Secondary dexes are zip archives that are loaded with an output path beside
                // them, while the apk is opened directly as a DexFile.
                DexFile dexfile = path.endsWith(".zip")
                        ? DexFile.loadDex(path, path + ".tmp", 0) : new DexFile(path);
                Enumeration<String> entries = dexfile.entries();
                while (entries.hasMoreElements())
                    classNames.add(entries.nextElement());
            } catch (Exception e) {
                Logs.e(e.getMessage());
            }
        }

        // An empty list means no dex could be read, as on a plain JVM; getResources("") then lists
        // each class-path root.
        if (classNames.isEmpty()) {
            // A linked set drops a root that appears twice and keeps the class-path order of the
            // rest.
            Set<String> folders = new LinkedHashSet<>();
            Enumeration<URL> roots = MultiDexHelper.class.getClassLoader().getResources("");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol()))
                    folders.add(new File(root.getPath()).getAbsolutePath());
            }
            // Skipping outer roots keeps nested class files from being listed a second time under
            // a wrong package prefix; with roots /b and /b/classes, only /b/classes is walked.
            for (String folder : folders)
                if (!containsAnother(folder, folders))
                    addClassFiles(new File(folder), "", classNames);
        }
        return classNames;
    }

    private static List<String> getSourcePaths() {
        ApplicationInfo applicationInfo = ContextUtil.context.getApplicationInfo();
        List<String> sourcePaths = new ArrayList<>();
        sourcePaths.add(applicationInfo.sourceDir);

        // dex secundárias extraídas pelo MultiDex
        File[] secondaryDexes = new File(applicationInfo.dataDir, "code_cache/secondary-dexes").listFiles();
        if (secondaryDexes != null)
            for (File dex : secondaryDexes)
                if (dex.getName().endsWith(".zip"))
                    sourcePaths.add(dex.getAbsolutePath());
        return sourcePaths;
    }

    // a folder that holds another class folder (the project's own, say) is no class folder
    private static boolean containsAnother(String folder, Set<String> folders) {
        for (String other : folders)
            if (other.startsWith(folder + File.separator))
                return true;
        return false;
    }

    /**
     * Each directory level appends its name and a dot to the prefix, so out/com/x/A.class under
     * the root out becomes com.x.A.
     */
    private static void addClassFiles(File folder, String packageName, List<String> classNames) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                addClassFiles(file, packageName + file.getName() + ".", classNames);
            else if (file.getName().endsWith(".class"))
                classNames.add(packageName + file.getName().replace(".class", ""));
        }
    }
}
