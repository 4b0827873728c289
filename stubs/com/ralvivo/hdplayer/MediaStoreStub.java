/*
 * Stand-in for the device's MediaStore, which Robolectric does not have: a ContentProvider for
 * authority "media" serving the video files of one folder, read anew on each call. Ids follow the
 * files' modification order; query answers the asked columns from the files, sorted by the asked
 * column; openFile opens the file behind an id; openTypedAssetFile answers "image/*" with a plain
 * one-colour PNG thumbnail of the asked size.
 */
package com.ralvivo.hdplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStub extends ContentProvider {
    private File mFolder;

    public static MediaStoreStub register(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        MediaStoreStub stub = Robolectric.buildContentProvider(MediaStoreStub.class).create(info).get();
        stub.mFolder = folder;
        return stub;
    }

    private File[] files() {
        File[] files = mFolder.listFiles(File::isFile);
        files = files == null ? new File[0] : files;
        // Ids follow modification time here, then name, and change as files come and go, unlike
        // MediaStore, which assigns an id when a file is added.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File[] files = files();
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = column(projection[c], i + 1, files[i]);
            }
            rows.add(row);
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int c = Arrays.asList(projection).indexOf(order[0]);
            Comparator<Object[]> comparator = Comparator.comparing(row -> (Comparable) row[c]);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(String name, long id, File file) {
        switch (name) {
            case MediaStore.Video.Media._ID:
                return id;
            case MediaStore.Video.Media.DISPLAY_NAME:
                return file.getName();
            case MediaStore.Video.Media.TITLE:
                return file.getName().replaceFirst("\\.[^.]*$", "");
            case MediaStore.Video.Media.SIZE:
                return file.length();
            case MediaStore.Video.Media.DURATION:
                return durationMs(file);
            default:
                return null;
        }
    }

    /**
     * Reads the duration from an MP4 file's movie header box (mvhd); 0 for other files.
     */
    private static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) Math.min(in.length(), 1 << 20)];
            in.readFully(data);
            int at = new String(data, "ISO-8859-1").indexOf("mvhd");
            if (at < 0) {
                return 0;
            }
            ByteBuffer box = ByteBuffer.wrap(data, at + 4, data.length - at - 4);
            boolean version1 = box.getInt() >>> 24 == 1;
            box.position(box.position() + (version1 ? 16 : 8));
            long timescale = box.getInt() & 0xFFFFFFFFL;
            long duration = version1 ? box.getLong() : box.getInt() & 0xFFFFFFFFL;
            return timescale == 0 ? 0 : duration * 1000 / timescale;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private File file(Uri uri) throws FileNotFoundException {
        File[] files = files();
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > files.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return files[(int) id - 1];
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        if (!mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
        file(uri);
        Point size = opts == null ? null : opts.getParcelable(android.content.ContentResolver.EXTRA_SIZE);
        Bitmap thumb = Bitmap.createBitmap(size == null ? 96 : size.x, size == null ? 96 : size.y, Bitmap.Config.ARGB_8888);
        // A solid colour chosen from the id, whereas MediaStore returns a picture taken from the
        // video.
        thumb.eraseColor(Color.HSVToColor(new float[]{ContentUris.parseId(uri) * 67 % 360, 0.6f, 0.8f}));
        try {
            File png = File.createTempFile("thumb", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
            png.delete();
            return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
