/*
 * Static data-access helper for the UploadImage table, which holds records of images to upload
 * along with their user, site, location and identifier fields. Each row gets an auto-increment
 * pid, which insert returns and which delete and find take as text. queryByString returns only the
 * first matching row, converted by column position in csr2UploadImage, or null when nothing
 * matches. isHasImage uses it to tell whether a user code has any stored row.
 */
package com.soldatix.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soldatix.entity.UploadImage;
import com.soldatix.sjb.App;

/**
 * 要上传的图片
 * 
 */
public class DBUploadImage {
	/**
	 * pid is column 0, and the remaining columns follow in the order csr2UploadImage reads them, 1
	 * to 16.
	 */
	public static final String DDL = "CREATE TABLE UploadImage ("
			+ "pid INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "Id TEXT, UserCode TEXT, SKID TEXT, TakeTime TEXT, ProjectName TEXT, Site_CodeTitle "
			+ "TEXT, SiteName TEXT, KeyPointName TEXT, TName TEXT, Lng TEXT, Lat TEXT, UUID TEXT, "
			+ "ImageId TEXT, Extension1 TEXT, Extension2 TEXT, Extension3 TEXT)";
	public static final String DROP = "DROP TABLE IF EXISTS UploadImage";

	public static final SQLiteDatabase db = App.getDbHelper().getDb();

	public static long insert(UploadImage entity) {
		ContentValues cv = new ContentValues();
		cv.put("Id", entity.getId());
		cv.put("UserCode", entity.getUserCode());
		cv.put("SKID", entity.getSKID());
		cv.put("TakeTime", entity.getTakeTime());
		cv.put("ProjectName", entity.getProjectName());
		cv.put("Site_CodeTitle", entity.getSite_CodeTitle());
		cv.put("SiteName", entity.getSiteName());
		cv.put("KeyPointName", entity.getKeyPointName());
		cv.put("TName", entity.getTName());
		cv.put("Lng", entity.getLng());
		cv.put("Lat", entity.getLat());
		cv.put("UUID", entity.getUUID());
		cv.put("ImageId", entity.getImageId());
		cv.put("Extension1", entity.getExtension1());
		cv.put("Extension2", entity.getExtension2());
		cv.put("Extension3", entity.getExtension3());

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long id = db.insert("UploadImage", null, cv);
		Log.d("DBUploadImage.insert", id+"");
		return id;
	}

	public static int delete(String id) {
		// The text id is compared with the INTEGER pid column; SQLite applies the column's numeric
		// affinity, so "5" matches pid 5.
		return db.delete("UploadImage", "pid=?", new String[] { id });
	}

	private static UploadImage queryByString(String selection, String[] selectionArgs) {
		Cursor csr = null;
		try {
			csr = db.query("UploadImage", null, selection, selectionArgs, null, null, null);
			// Only the first row is converted; any further matches are ignored.
			if (csr.getCount() > 0) {
				csr.moveToFirst();
				return csr2UploadImage(csr);
			}
		} finally {
			if (csr != null)
				csr.close();
		}
		return null;
	}

	public static UploadImage find(String id) {
		return queryByString("pid=?", new String[] { id });
	}

	public static boolean isHasImage(String userCode) {
		UploadImage image = queryByString("UserCode=?", new String[] { userCode });
		// True when at least one row has this user code.
		return image != null;
	}

	private static UploadImage csr2UploadImage(Cursor csr) {
		UploadImage entity = new UploadImage();
		// pid is read as text from its integer column.
		entity.setpId(csr.getString(0));
		entity.setId(csr.getString(1));
		entity.setUserCode(csr.getString(2));
		entity.setSKID(csr.getString(3));
		entity.setTakeTime(csr.getString(4));
		entity.setProjectName(csr.getString(5));
		entity.setSite_CodeTitle(csr.getString(6));
		entity.setSiteName(csr.getString(7));
		entity.setKeyPointName(csr.getString(8));
		entity.setTName(csr.getString(9));
		entity.setLng(csr.getString(10));
		entity.setLat(csr.getString(11));
		entity.setUUID(csr.getString(12));
		entity.setImageId(csr.getString(13));
		entity.setExtension1(csr.getString(14));
		entity.setExtension2(csr.getString(15));
		entity.setExtension3(csr.getString(16));
		return entity;
	}
}
