package com.torlaren.downup.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.torlaren.logging.FLog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where downloads are saved and under which name. Files go to a "download" folder: under
 * getExternalFilesDir(null) for destination 0, under getFilesDir() for destination 1, and to the
 * path in the hint for destination 4.
 */
public class DownloadHelpers {

    private static final String TAG = "TransManager";

    /**
     * The folder under the files directories; the FileProvider paths name it.
     */
    private static final String DOWNLOAD_DIR = "download";

    private static final String DEFAULT_FILENAME = "downloadfile";

    /**
     * Regex used to parse content-disposition headers
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
                    Pattern.CASE_INSENSITIVE);

    /**
     * A file name could not be chosen; mStatus is the final status of the download.
     */
    public static class GenerateSaveFileError extends Exception {
        int mStatus;
        String mMessage;

        public GenerateSaveFileError(int status, String message) {
            mStatus = status;
            mMessage = message;
        }
    }

    /**
     * Creates a filename (where the file should be saved) from info about a download.
     */
    public static String generateSaveFile(Context context, String url, String hint,
            String contentDisposition, String contentLocation, String mimeType,
            int destination, long contentLength) throws GenerateSaveFileError {
        if (destination == 4) {
            return getPathForFileUri(context, hint, contentLength);
        }

        File base = locateDestinationDirectory(context, destination, contentLength);
        String filename = chooseFilename(url, hint, contentDisposition, contentLocation);
        if (filename.indexOf('.') < 0) {
            filename = filename + chooseExtensionFromMimeType(mimeType);
        }
        return chooseUniqueFilename(base.getPath() + File.separator + filename);
    }

    private static String getPathForFileUri(Context context, String hint, long contentLength)
            throws GenerateSaveFileError {
        String path = Uri.parse(hint).getPath();
        if (new File(path).exists()) {
            FLog.v(TAG, "File already exists: " + path);
            throw new GenerateSaveFileError(488, "requested destination file already exists");
        }
        if (getAvailableBytes(getFilesystemRoot(context, path)) < contentLength) {
            throw new GenerateSaveFileError(498, "insufficient space on the destination");
        }
        return path;
    }

    /**
     * The download folder for destination 0 (external) or 1 (internal), made when missing.
     */
    private static File locateDestinationDirectory(Context context, int destination,
            long contentLength) throws GenerateSaveFileError {
        File root;
        if (destination == 0) {
            if (!isExternalMediaMounted()) {
                throw new GenerateSaveFileError(499, "external media not mounted");
            }
            root = context.getExternalFilesDir(null);
            if (root == null) {
                throw new GenerateSaveFileError(499, "no external files directory");
            }
        } else {
            root = context.getFilesDir();
        }
        File base = new File(root, DOWNLOAD_DIR);
        if (!base.isDirectory() && !base.mkdirs()) {
            throw new GenerateSaveFileError(492,
                    "unable to create downloads directory " + base.getPath());
        }
        if (getAvailableBytes(base) < contentLength) {
            throw new GenerateSaveFileError(498, "insufficient space for the download");
        }
        return base;
    }

    /**
     * The name from the hint, the Content-Disposition, the Content-Location or the URL, in this
     * order, with only letters, digits, '.', '-' and '_' left.
     */
    private static String chooseFilename(String url, String hint, String contentDisposition,
            String contentLocation) {
        String filename = null;

        if (hint != null && !hint.endsWith("/")) {
            filename = Uri.parse(hint).getLastPathSegment();
        }

        if (filename == null && contentDisposition != null) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        if (filename == null && contentLocation != null) {
            String decodedContentLocation = Uri.decode(contentLocation);
            if (!decodedContentLocation.endsWith("/") && decodedContentLocation.indexOf('?') < 0) {
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                filename = decodedContentLocation.substring(index);
            }
        }

        if (filename == null && url != null) {
            filename = Uri.parse(url).getLastPathSegment();
        }

        if (filename == null || filename.length() == 0) {
            filename = DEFAULT_FILENAME;
        }

        return filename.replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");
    }

    private static String parseContentDisposition(String contentDisposition) {
        Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
        if (m.find()) {
            return m.group(2);
        }
        return null;
    }

    private static String chooseExtensionFromMimeType(String mimeType) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        return "." + (extension != null ? extension : "bin");
    }

    /**
     * The path itself when free, else the first free "name-N.ext".
     */
    private static String chooseUniqueFilename(String path) throws GenerateSaveFileError {
        if (!new File(path).exists()) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        String name = path.substring(0, dot);
        String extension = path.substring(dot);
        for (int sequence = 1; sequence < 1000; sequence++) {
            String fullFilename = name + "-" + sequence + extension;
            if (!new File(fullFilename).exists()) {
                return fullFilename;
            }
        }
        throw new GenerateSaveFileError(492, "failed to generate an unused filename");
    }

    public static boolean isExternalMediaMounted() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // No SD card found.
            FLog.d(TAG, "no external storage");
            return false;
        }
        return true;
    }

    /**
     * Checks whether the filename looks legitimate: inside the app's own data or on the
     * external storage.
     */
    public static boolean isFilenameValid(Context context, String filename) {
        filename = filename.replaceFirst("/+", "/"); // normalize leading slashes
        return filename.startsWith(context.getFilesDir().getParent())
                || filename.startsWith(Environment.getExternalStorageDirectory().toString());
    }

    /**
     * @return the number of bytes available on the filesystem rooted at the given File
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());
        // put a bit of margin (in case creating the file grows the system by a few blocks)
        long availableBlocks = (long) stat.getAvailableBlocks() - 4;
        return stat.getBlockSize() * availableBlocks;
    }

    /**
     * The external storage for a path on it, else the internal files directory.
     */
    public static File getFilesystemRoot(Context context, String path) {
        File external = Environment.getExternalStorageDirectory();
        if (path.startsWith(external.getPath())) {
            return external;
        }
        return context.getFilesDir();
    }
}
