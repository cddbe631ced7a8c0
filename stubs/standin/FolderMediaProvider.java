/*
 * Stand-in for the device's photo library: a ContentProvider for MediaStore's authority that
 * lists the image files of one folder (the raw placeholders, unless a run or test sets another).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

public class FolderMediaProvider extends ContentProvider {

	public static File folder = new File("src/main/res/raw");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Unlike MediaStore, ignores the uri, projection, selection and sort order, and always
		// gives one DATA column of this folder's pictures, sorted by name.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		File[] files = folder.listFiles((dir, name) -> name.matches("(?i).*\\.(jpe?g|png|gif|webp)"));
		Arrays.sort(files);
		for (File file : files) {
			cursor.addRow(new Object[] { file.getAbsolutePath() });
		}
		return cursor;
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
