package com.solrodex.smap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.smap.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Local files: bitmaps under the files folder, and the first-start deployment of the content
 * archive bundled in assets.
 */
public final class FileUtils {

    public interface OnUnpackTarListener {
        void onUnpackFinished(boolean result);
    }

    /** Saved value: the app id whose content is deployed. */
    public static final String KEY_DEPLOYED_APP_ID = "deployedAppId";

    private static final String ARCHIVE = "content.tar";

    private FileUtils() {
    }

    /** The bitmap saved as dir + name, or null when there is none. */
    public static Bitmap loadBitmap(String name, String dir) {
        if (name == null || name.length() == 0 || !new File(dir, name).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(dir, name).getAbsolutePath());
    }

    /** Removes what an earlier deployment unpacked. */
    public static void deleteOldFiles(Context context) {
        delete(new File(context.getFilesDir(), "content"));
        delete(new File(context.getFilesDir(), "policy"));
    }

    /**
     * Copies the bundled archive to files/tmp and unpacks it into the files folder in the
     * background; the listener hears the result on the main thread.
     */
    public static void startDeployment(final Context context, final OnUnpackTarListener listener) {
        // Copying and unpacking do disk I/O, so they run on a new thread. Only an IOException
        // becomes false; any other exception ends the thread without calling the listener.
        new Thread(() -> {
            boolean result;
            try {
                File archive = new File(context.getFilesDir(), "tmp/" + ARCHIVE);
                // Files.copy does not create parent folders. If a plain file named tmp already
                // exists, the copy throws and the result is false.
                archive.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(ARCHIVE)) {
                    // REPLACE_EXISTING lets a repeated deployment overwrite a leftover copy
                    // instead of failing.
                    Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                unpack(archive, context.getFilesDir());
                result = true;
            } catch (IOException e) {
                result = false;
            }
            // Copied into a final local so the posted lambda can capture it.
            final boolean unpacked = result;
            // The listener runs on the main looper, so it may touch views.
            new Handler(Looper.getMainLooper()).post(() -> listener.onUnpackFinished(unpacked));
        }).start();
    }

    private static void unpack(File archive, File target) throws IOException {
        try (TarArchiveInputStream tar = new TarArchiveInputStream(Files.newInputStream(archive.toPath()))) {
            for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
                // Entry names are paths relative to target, so the archive's folder layout is
                // recreated under the files folder.
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made here too, because an archive need not list a directory entry
                // before the files in it.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // The tar stream ends at the current entry's last byte, so only this entry's
                    // data is written.
                    tar.transferTo(out);
                }
            }
        }
    }

    public static void deleteUnpackedArchive(Context context) {
        delete(new File(context.getFilesDir(), "tmp/" + ARCHIVE));
    }

    public static void clearTempFiles(Context context) {
        delete(new File(context.getFilesDir(), "tmp"));
    }

    public static void clearCacheFiles(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles gives null when the cache folder cannot be listed. Only the children are
        // deleted, and the folder itself stays.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
    }

    /** Records the deployed app id, which BaseActivity.isInitialized reads, and restarts. */
    public static void finishDeployment(BaseActivity activity, String appId) {
        GlobalPreferences.init(activity).saveValue(KEY_DEPLOYED_APP_ID, appId);
        activity.restartApplication();
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, so the loop is skipped. A failed
        // delete is ignored.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
