/*
 * Stands up an in-memory SQLite media index behind the MediaStore authority and fills it with real
 * files written to the mounted external storage. install() registers the provider first, so the
 * static host is set before hold() inserts rows through its database, and hold() builds each row
 * from the file and its extension. Queries, deletes and updates go through table() and withId().
 * table() turns the URI's path into a filtered view of the one files table, and withId() turns a
 * trailing numeric segment into an _id match. Each generated file has its parent folders created
 * before it is written.
 */
package com.blizchat;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/**
 * The host's part: the device's media store, which Robolectric does not give. A ContentProvider for
 * MediaStore's authority over one SQLite table of the files it holds (the rows a media scanner
 * makes: path, name, size, date, mime type, media type, bucket, and a song's artist, album and
 * duration), answering the images, video, audio, album and file URIs with the caller's selection.
 * {@link #install()} registers it, mounts the external storage and puts real files on it: two
 * photos, a song, a video, a pdf, a text file and a folder with two files.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Set by install(). hold() writes through this instance's database, so hold() needs install()
     * to have run first.
     */
    private static MediaStoreHost host;
    /**
     * Created with a null path, so the table lives in memory only and starts empty on each
     * onCreate.
     */
    private SQLiteDatabase db;

    /** The files the host holds, under the external storage. */
    public static File photo, song, video, pdf, text, folder;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // One wide table holds every kind of file. The media-specific columns stay null on any row
        // where hold() does not fill them.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, date_modified INTEGER, mime_type TEXT, media_type INTEGER, bucket_display_name TEXT,"
                + " artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** Registers the media store and writes its files; returns the storage root. */
    public static File install() throws IOException {
        // Robolectric creates the provider, calls onCreate and registers it under the MediaStore
        // authority, so content resolvers reach this instance.
        host = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        // The state is set before the storage directory is read, so code that checks the storage
        // state sees it mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // The photo's File is kept in a static field and its row is added in the loop below.
        // harbour.png is held at once, because only its row is kept.
        photo = picture(new File(root, "DCIM/Camera/IMG_0412.jpg"), Color.rgb(40, 120, 200), Bitmap.CompressFormat.JPEG);
        hold(picture(new File(root, "Pictures/harbour.png"), Color.rgb(220, 140, 30), Bitmap.CompressFormat.PNG));
        // Three seconds at 8 kHz and 16 bits give 48000 data bytes plus a 44-byte header, 48044
        // bytes in all.
        song = song(new File(root, "Music/Morning Tide.wav"), 3);
        // 300000 random bytes from seed 7.
        video = bytes(new File(root, "Movies/VID_0413.mp4"), 300000, 7);
        pdf = write(new File(root, "Documents/invoice.pdf"), "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n");
        text = write(new File(root, "Download/notes.txt"), "Ferry at 9:40, pier 3.\n");
        // The folder is held whole at the end, which walks both of its files.
        folder = new File(root, "Documents/trip");
        write(new File(folder, "plan.txt"), "Day one: the old town. Day two: the coast.\n");
        bytes(new File(folder, "tickets.bin"), 9000, 11);
        // None of these has children, so hold() writes exactly one row for each.
        for (File file : new File[]{photo, song, video, pdf, text}) {
            hold(file);
        }
        hold(folder);
        return root;
    }

    /** Adds the file (or every file under the folder) as the media scanner would. */
    public static void hold(File file) {
        // listFiles returns null for a plain file, which marks the leaf case. A directory, even an
        // empty one, returns an array and adds no row of its own.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                hold(child);
            }
            return;
        }
        String name = file.getName();
        // Everything after the last dot, lowercased with a fixed locale. A name with no dot yields
        // the whole name, which falls to the default case.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.US);
        String mime;
        int mediaType;
        // The media_type numbers match MediaStore's FileColumns values: 1 image, 2 audio, 3 video,
        // 0 none.
        switch (extension) {
            case "jpg": mime = "image/jpeg"; mediaType = 1; break;
            case "png": mime = "image/png"; mediaType = 1; break;
            case "wav": mime = "audio/x-wav"; mediaType = 2; break;
            case "mp4": mime = "video/mp4"; mediaType = 3; break;
            case "pdf": mime = "application/pdf"; mediaType = 0; break;
            case "txt": mime = "text/plain"; mediaType = 0; break;
            default: mime = "application/octet-stream"; mediaType = 0;
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        // The name up to its last dot, for example IMG_0412 from IMG_0412.jpg.
        row.put("title", name.substring(0, name.lastIndexOf('.')));
        row.put("_size", file.length());
        // Seconds, as the media store keeps date_modified, from the file's milliseconds.
        row.put("date_modified", file.lastModified() / 1000);
        row.put("mime_type", mime);
        row.put("media_type", mediaType);
        // The bucket is the parent folder's name, for example Camera for DCIM/Camera/IMG_0412.jpg.
        row.put("bucket_display_name", file.getParentFile().getName());
        if (mediaType == 2) {
            // What the scanner reads from the song's tags and header.
            row.put("artist", "Harbour Lights");
            row.put("album", "Coastline");
            row.put("album_id", 1);
            // Play time in ms from the data bytes: the 44-byte header is subtracted, and 16000
            // bytes make one second of 8 kHz 16-bit mono. The 3 s song gives (48044 - 44) * 1000 /
            // 16000 = 3000.
            row.put("duration", (file.length() - 44) * 1000 / (8000 * 2));
        } else if (mediaType == 3) {
            // A fixed length, since the mp4 written here is random bytes with no header to read.
            row.put("duration", 4000);
        }
        host.db.insert("files", null, row);
    }

    /** The rows an URI names, as a table: images, video, audio, albums, thumbnails or all files. */
    private static String table(Uri uri) {
        // Matched by substring in this order. The thumbnail and album paths are tested before the
        // plain /images/ and /audio/ checks, which would also match them.
        String path = uri.getPath();
        if (path.contains("/images/thumbnails") || path.contains("/video/thumbnails")) {
            // WHERE 0 gives the thumbnail columns with no rows ever.
            return "(SELECT _id, _id AS image_id, _id AS video_id, 1 AS kind, _data FROM files WHERE 0)";
        } else if (path.contains("/audio/albums")) {
            // DISTINCT folds songs into one row per album. Each song hold() adds gets album_id 1,
            // so Coastline is listed once.
            return "(SELECT DISTINCT album_id AS _id, album, artist, NULL AS album_art FROM files WHERE media_type = 2)";
        } else if (path.contains("/images/")) {
            return "(SELECT * FROM files WHERE media_type = 1)";
        } else if (path.contains("/audio/")) {
            return "(SELECT * FROM files WHERE media_type = 2)";
        } else if (path.contains("/video/")) {
            return "(SELECT * FROM files WHERE media_type = 3)";
        }
        // Any other path, such as the files URI, sees every row.
        return "files";
    }

    /**
     * Adds an _id match when the URI ends in a number. For example, .../images/media/5 with
     * selection "_size > 0" gives "_id = 5 AND (_size > 0)". A URI without a numeric last segment
     * keeps the caller's selection, null included.
     */
    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        // With a null projection the builder returns every column of the view that table() picked.
        return builder.query(db, projection, withId(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert lands in the files table whatever the URI, and the new row id is appended
        // to the given URI.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Rows are deleted from files itself, since SQLite cannot delete from a subquery. For a
        // typed URI the view's ids restrict the where, so an audio URI removes only media_type 2
        // rows.
        String where = withId(uri, selection);
        String type = table(uri);
        if (!type.equals("files")) {
            where = "_id IN (SELECT _id FROM " + type + ")" + (where == null ? "" : " AND (" + where + ")");
        }
        return db.delete("files", where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates ignore the URI's kind and change any row that the id and selection match.
        return db.update("files", values, withId(uri, selection), args);
    }

    /**
     * Draws a 320x240 fill of the colour with a white circle of radius 60 centred at 160,120,
     * compressed at quality 90, which PNG ignores.
     */
    private static File picture(File file, int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(160, 120, 60, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** A WAV song: 8 kHz, 16-bit mono, a tone of the given seconds. */
    private static File song(File file, int seconds) throws IOException {
        int samples = 8000 * seconds;
        // A 44-byte RIFF header followed by two bytes per sample, little-endian as WAV requires.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields in order: RIFF size (36 plus the data), a 16-byte fmt chunk for PCM
        // format 1 mono, 8000 Hz, 16000 bytes per second, 2-byte frames of 16 bits, then the data
        // chunk's byte count.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 8000, well within the 16-bit range.
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), wav.array());
        return file;
    }

    private static File bytes(File file, int size, long seed) throws IOException {
        byte[] bytes = new byte[size];
        // A fixed seed gives the same bytes on each run, so tests can compare the file's contents.
        new Random(seed).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
