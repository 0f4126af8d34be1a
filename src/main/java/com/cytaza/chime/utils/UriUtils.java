/*
 * Static URI and file helpers. Room and user content URIs are delegated to ConversationUris and
 * RosterUris, with a fresh instance created per call. App files are placed under the app's private
 * files directory and exposed through FileProvider, content is copied into such files, and scheme
 * checks classify URIs.
 */
package com.cytaza.chime.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.cytaza.chime.R;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UriUtils {

    public static Uri getRoomsUri(Context context) {
        return new ConversationUris(context).getRoomsUri();
    }

    public static Uri getRoomMessagesUri(Context context, String roomId) {
        return new ConversationUris(context).getRoomMessagesUri(roomId);
    }

    public static Uri getRoomUri(Context context, String roomId) {
        return new ConversationUris(context).getRoomUri(roomId);
    }

    public static Uri getRoomParticipantsUri(Context context, String roomId) {
        return new ConversationUris(context).getRoomParticipantsUri(roomId);
    }

    public static Uri getUsersUri(Context context) {
        return new RosterUris(context).getUsersUri();
    }

    public static Uri getUserUri(Context context, String userId) {
        return new RosterUris(context).getUserUri(userId);
    }

    public static Uri fromUrl(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("URL can't be null");
        }
        return Uri.parse(url.toString()).buildUpon().clearQuery().build();
    }

    /**
     * Returns null when the images directory cannot be created. Otherwise it returns the content
     * URI, under the files authority read from resources, for the entry named fileName in that
     * directory.
     */
    public static Uri getFileProviderUri(Context context, String fileName) {
        Uri result = null;
        File imagesDir = getImagesDir(context, fileName);
        if (imagesDir != null) {
            result = FileProvider.getUriForFile(context, context.getString(R.string.chime_content_authority_files), imagesDir);
        }
        return result;
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context,
                context.getString(R.string.chime_content_authority_files),
                file);
    }

    /**
     * Returns the entry named fileName inside "<files dir>/images", not the directory itself.
     */
    public static File getImagesDir(Context context, String fileName) {
        return getOrCreateFile(context, fileName, "/images");
    }

    /**
     * Creates only the directory, never the file, and returns null when the directory is missing
     * and mkdirs fails. dir is appended to the files-dir path as plain text, so it needs its
     * leading slash: "/images" gives "<files dir>/images".
     */
    public static File getOrCreateFile(Context context, String fileName, String dir) {
        File returnValue = null;

        File dirFile = new File(context.getFilesDir() + dir);
        if (dirFile.exists() || dirFile.mkdirs()) {
            returnValue = new File(dirFile, fileName);
        }
        return returnValue;
    }

    /**
     * Read from the given URI and put into the file.
     *
     * @param contentResolver to resolve the URI to a stream
     * @param uri             of the resource to read
     * @param file            the destination file
     * @throws IOException if there is a problem reading the resource
     */
    public static void copyUriToFile(ContentResolver contentResolver, Uri uri, File file) throws IOException {

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = contentResolver.openInputStream(uri);

            // openInputStream may return null; this reports that case as an IOException like any
            // other read failure.
            if (is == null) {
                throw new IOException("Failed to open the input stream on " + uri);
            }

            os = new FileOutputStream(file);

            ByteStreams.copy(is, os);
            os.flush();
        } finally {
            // The input is closed quietly, and the true flag also swallows an error from closing
            // the output, so only copy and flush failures reach the caller.
            Closeables.closeQuietly(is);
            Closeables.close(os, true);
        }
    }

    /**
     * Null-safe; only the scheme is compared.
     */
    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean isContentUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme());
    }

    /**
     * A file path, or a media store item; reading either needs the storage permission.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return isFileUri(uri) || (isContentUri(uri) && MediaStore.AUTHORITY.equals(uri.getAuthority()));
    }

    /**
     * Passes null through instead of throwing.
     */
    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
