/*
 * Backs the StrictJarFile natives with java.util.zip objects kept in static maps, keyed by numbers
 * from one shared counter. nativeOpenJarFile must come first: every other method looks up the open
 * ZipFile by the handle it returned, and getZipInputStream finds that handle through the real
 * object's nativeHandle field. An iteration copies the matching entries into a list up front, then
 * hands out one per nativeNextEntry call. nativeClose drops the file from the map and closes it.
 */
package com.didichuxing.supervise.upgrade;

import android.util.jar.StrictJarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The native zip reading of the platform's StrictJarFile (libandroidfw), which Robolectric leaves
 * empty, done with java.util.zip, so that the platform's own v1 signature verification runs on an
 * APK archive as on a device.
 */
@Implements(StrictJarFile.class)
public class ShadowStrictJarFile {

    /**
     * File handles and iteration handles both come from this counter, so the two kinds never share
     * a number; the first handle given out is 1.
     */
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, ZipFile> FILES = new ConcurrentHashMap<>();
    private static final Map<Long, Iterator<ZipEntry>> ITERATIONS = new ConcurrentHashMap<>();

    @RealObject
    private StrictJarFile realObject;

    @Implementation
    protected static long nativeOpenJarFile(String name, int fd) throws IOException {
        // The fd argument is not used; the archive is opened again by its path.
        long handle = HANDLES.incrementAndGet();
        FILES.put(handle, new ZipFile(name));
        return handle;
    }

    @Implementation
    protected static long nativeStartIteration(long nativeHandle, String prefix) {
        List<ZipEntry> entries = new ArrayList<>();
        // A null prefix keeps every entry; any other prefix keeps only the names that start with
        // it.
        for (ZipEntry entry : java.util.Collections.list(FILES.get(nativeHandle).entries())) {
            if (prefix == null || entry.getName().startsWith(prefix)) {
                entries.add(entry);
            }
        }
        long handle = HANDLES.incrementAndGet();
        ITERATIONS.put(handle, entries.iterator());
        return handle;
    }

    @Implementation
    protected static ZipEntry nativeNextEntry(long iterationHandle) {
        Iterator<ZipEntry> entries = ITERATIONS.get(iterationHandle);
        if (entries.hasNext()) {
            return entries.next();
        }
        // The iteration is forgotten as soon as its end is reported, with null as the end marker.
        ITERATIONS.remove(iterationHandle);
        return null;
    }

    @Implementation
    protected static ZipEntry nativeFindEntry(long nativeHandle, String entryName) {
        return FILES.get(nativeHandle).getEntry(entryName);
    }

    @Implementation
    protected static void nativeClose(long nativeHandle) throws IOException {
        ZipFile file = FILES.remove(nativeHandle);
        if (file != null) {
            file.close();
        }
    }

    @Implementation
    protected InputStream getZipInputStream(ZipEntry entry) throws IOException {
        // This instance method gets no handle argument, so it reads the one nativeOpenJarFile
        // returned from the real object's private field.
        long handle = ReflectionHelpers.getField(realObject, "nativeHandle");
        return FILES.get(handle).getInputStream(entry);
    }
}
