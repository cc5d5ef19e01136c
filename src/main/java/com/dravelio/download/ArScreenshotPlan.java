/*
 * Turns a listing of resource names into a download plan. Each name becomes one SourceRef, the
 * unit counted toward the total, and one or two SourceItem tasks, while AR screenshot files are
 * grouped by package directory in PackageGroup objects. build sorts each name into a package
 * directory, a single package file or a plain media file. It checks that every target path stays
 * inside its base directory, and it rejects the whole listing if any package lacks either its
 * message list or its photo. The download listener later reads these lists and mutates them,
 * counting SourceRef values down and setting PackageGroup download flags.
 */
package com.dravelio.download;

import com.dravelio.cache.CacheEntry;
import com.dravelio.cache.CachePaths;
import com.dravelio.cache.InvalidResourceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 下载计划：保存源资源计数、下载任务项以及按包名聚合的 AR 截图包状态。
 */
final class ArScreenshotPlan {

    /**
     * 源资源的引用计数，所属的全部下载任务完成后才计为一个已下载资源。
     */
    public static final class SourceRef {
        /**
         * Number of tasks still outstanding for this listed name: 2 for a package directory, 1
         * otherwise. done is set once the count reaches zero, so the name is counted only once.
         */
        public int refCount;
        public boolean done;
        public SourceRef(int refCount) { this.refCount = refCount; }
    }

    /**
     * 包级资源对象，聚合 msg_list.bin 和 photo.jpg 的计划与下载状态。
     */
    public static final class PackageGroup {
        public final String name;
        public final File dir;
        /**
         * hasMsgList and hasPhoto record what the plan contains and drive the completeness check
         * in build. The Downloaded flags record finished tasks, and packaged makes sure the
         * finished package is reported only once.
         */
        public boolean hasMsgList;
        public boolean hasPhoto;
        public boolean msgListDownloaded;
        public boolean photoDownloaded;
        public boolean packaged;
        public PackageGroup(String name, File dir) {
            this.name = name;
            this.dir = dir;
        }
    }

    /**
     * 下载任务项，关联资源名、本地目标文件、源资源以及所属的包。
     */
    public static final class SourceItem {
        public final String name;
        public final File file;
        public final SourceRef ref;
        public final PackageGroup group;
        public final CacheEntry info;
        public SourceItem(String name, File file, SourceRef ref, PackageGroup group, CacheEntry info) {
            this.name = name;
            this.file = file;
            this.ref = ref;
            this.group = group;
            this.info = info;
        }
    }

    /**
     * 根据资源名列表构建下载计划；存在不完整的 AR 截图包时抛出异常。
     */
    public static ArScreenshotPlan build(ArrayList<String> originalFileNames, File sourceDir, File packageDir)
            throws InvalidResourceException {
        ArrayList<SourceRef> refs = new ArrayList<>();
        ArrayList<SourceItem> items = new ArrayList<>();
        LinkedHashMap<String, PackageGroup> packages = new LinkedHashMap<>();
        for (String name : originalFileNames) {
            // A name is treated as a package directory when normalizeCacheDir yields a value but
            // parseCacheEntry does not. It then expands to the two fixed files under that
            // directory, which share one SourceRef with count 2, so the name counts as downloaded
            // only after both finish.
            String dir = CachePaths.normalizeCacheDir(name);
            CacheEntry info = CachePaths.parseCacheEntry(name);
            if (dir != null && info == null) {
                SourceRef ref = new SourceRef(2);
                refs.add(ref);
                addResource(dir.concat("/msg_list.bin"), packageDir, ref, items, packages);
                addResource(dir.concat("/photo.jpg"), packageDir, ref, items, packages);
            } else if (info != null) {
                // A single package file gets its own ref of 1 but joins the same PackageGroup a
                // directory listing of that package would use, so listing both plans the same
                // target file twice.
                SourceRef ref = new SourceRef(1);
                refs.add(ref);
                addResource(name, packageDir, ref, items, packages);
            } else {
                // Plain names are checked last, and any name containing the segment tested by
                // containsPhmuxSegment is refused rather than downloaded into sourceDir.
                if (CachePaths.containsPhmuxSegment(name)) {
                    throw new InvalidResourceException(
                            "Unsupported AR screenshot resource: " + name);
                }
                SourceRef ref = new SourceRef(1);
                refs.add(ref);
                File sourceFile = new File(sourceDir, name);
                // Rejects names such as ../x whose canonical path escapes sourceDir. Plain items
                // carry no group and no CacheEntry, which later code uses to tell them apart from
                // package files.
                if (!isWithin(sourceDir, sourceFile)) {
                    throw new InvalidResourceException("Invalid resource name: " + name);
                }
                items.add(new SourceItem(name, sourceFile, ref, null, null));
            }
        }
        ArrayList<String> missing = new ArrayList<>();
        // Example: if the listing only has an entry resolving to the photo.jpg of some package,
        // that group has hasPhoto true and hasMsgList false, so its name is collected and the
        // whole plan fails.
        for (PackageGroup source : packages.values()) {
            if (!source.hasMsgList || !source.hasPhoto) {
                missing.add(source.name);
            }
        }
        if (!missing.isEmpty()) {
            throw new InvalidResourceException("Incomplete AR screenshot packages: " + missing);
        }
        return new ArScreenshotPlan(refs, items, packages);
    }

    /**
     * refs holds one entry per listed name, so refs.size() is the total shown to the user. items
     * holds the download tasks in task order, and packages keeps groups in first-seen order.
     */
    public final ArrayList<SourceRef> refs;
    public final ArrayList<SourceItem> items;
    public final LinkedHashMap<String, PackageGroup> packages;

    public ArScreenshotPlan(ArrayList<SourceRef> refs,
                            ArrayList<SourceItem> items,
                            LinkedHashMap<String, PackageGroup> packages) {
        this.refs = refs;
        this.items = items;
        this.packages = packages;
    }

    public static void addResource(String fileName,
                                   File packageDir,
                                   SourceRef ref,
                                   ArrayList<SourceItem> items,
                                   LinkedHashMap<String, PackageGroup> packages)
            throws InvalidResourceException {
        // Every package file must parse into a CacheEntry. The group is looked up by its directory
        // name, so all files of one package share one PackageGroup whose dir is packageDir plus
        // that name.
        CacheEntry entry = CachePaths.parseCacheEntry(fileName);
        if (entry == null) {
            throw new InvalidResourceException(
                    "Unsupported AR screenshot resource: " + fileName);
        }
        PackageGroup group = packages.get(entry.getDirName());
        if (group == null) {
            group = new PackageGroup(entry.getDirName(), new File(packageDir, entry.getDirName()));
            packages.put(entry.getDirName(), group);
        }
        // An entry that is neither a message list nor a photo still becomes a task but sets no
        // flag.
        if (entry.isMessageList()) {
            group.hasMsgList = true;
        } else if (entry.isPhoto()) {
            group.hasPhoto = true;
        }
        File itemFile = new File(group.dir, entry.getFileName());
        if (!isWithin(packageDir, itemFile)) {
            throw new InvalidResourceException(
                    "Unsupported AR screenshot resource: " + fileName);
        }
        items.add(new SourceItem(fileName, itemFile, ref, group, entry));
    }

    /**
     * The prefix includes a trailing separator, so base itself and siblings such as base2 are not
     * inside base. Any IOException from canonicalisation counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
