/*
 * Stand-in for the host's media provider (MediaStore), which Robolectric does not have (see
 * README). Registered for the authority "media" by the launcher and the tests, it answers image
 * queries from the image files under the folder named by the system property "photos": the data
 * path, the bucket (id and name of the file's folder), the size and the date taken (the file's
 * time), in the order the query asks for.
 */
package com.galreria.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FolderMediaProvider extends ContentProvider {

	private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN };

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Ignores the uri, selection and selectionArgs, so every query gets all image files, unlike
	 * MediaStore, which answers per collection and filters by the selection.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String root = System.getProperty("photos");
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		if (root != null && root.length() > 0) {
			collect(new File(root), rows);
		}
		sort(rows, sortOrder);
		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row[indexOf(columns[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private static void collect(File dir, ArrayList<Object[]> rows) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.US);
			if (file.isDirectory()) {
				collect(file, rows);
			} else if (name.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				File parent = file.getParentFile();
				// _ID here is the file's position in the walk, not a stable row id as in
				// MediaStore.
				rows.add(new Object[] { (long) rows.size() + 1, file.getAbsolutePath(),
						parent.getAbsolutePath().toLowerCase(Locale.US).hashCode(), parent.getName(), file.length(),
						file.lastModified() });
			}
		}
	}

	private static int indexOf(String column) {
		for (int i = 0; i < COLUMNS.length; i++) {
			if (COLUMNS[i].equals(column)) {
				return i;
			}
		}
		throw new IllegalArgumentException("no column " + column);
	}

	/**
	 * Takes "column" or "column ASC|DESC" on one column.
	 */
	@SuppressWarnings("unchecked")
	private static void sort(ArrayList<Object[]> rows, String sortOrder) {
		if (sortOrder == null || sortOrder.trim().length() == 0) {
			return;
		}
		String[] parts = sortOrder.trim().split("\\s+");
		final int column = indexOf(parts[0]);
		final int sign = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
		Collections.sort(rows, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return sign * ((Comparable<Object>) a[column]).compareTo(b[column]);
			}
		});
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/image";
	}

	/**
	 * MediaStore accepts inserts, updates and deletes when permitted; this stub throws on all
	 * three.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
