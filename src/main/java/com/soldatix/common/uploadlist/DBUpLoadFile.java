/*
 * Static helpers that read and write UpLoadEntity rows in the uploadfile table through the shared
 * handle from App.getDbHelper(). Writes copy every field except id into ContentValues. Reads
 * filter by status or by the need-upload flag, together with entityId, which callers fill with the
 * login user's id, and map each row with csr2IMUser.
 */
package com.soldatix.common.uploadlist;

import android.content.ContentValues;
import android.database.Cursor;

import com.soldatix.sjb.App;

import java.util.ArrayList;
import java.util.List;

public class DBUpLoadFile {

	public static final String DDL = "create table uploadfile (id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, entityType TEXT, entityId TEXT,entityPath TEXT,entityExt TEXT,typeMedia TEXT,progress TEXT,status TEXT,fileName TEXT,completeTime TEXT,size TEXT,isNeedUpLoad TEXT,retrytimes INT)";

	public static final String DROP = "DROP TABLE IF EXISTS uploadfile";

	/**
	 * id is not written, so SQLite assigns it through AUTOINCREMENT; the entity passed in keeps
	 * whatever id it already had.
	 */
	public static void insert(UpLoadEntity upLoad) {
		ContentValues cv = new ContentValues();
		cv.put("entityType", upLoad.getEntityType());
		cv.put("entityId", upLoad.getEntityId());
		cv.put("entityPath", upLoad.getEntityPath());
		cv.put("entityExt", upLoad.getEntityExt());
		cv.put("typeMedia", upLoad.getTypeMedia());
		cv.put("progress", upLoad.getProgress());
		cv.put("status", upLoad.getStatus());
		cv.put("fileName", upLoad.getFileName());
		cv.put("completeTime", upLoad.getCompleteTime());
		cv.put("size", upLoad.getSize());
		cv.put("isNeedUpLoad", upLoad.getIsNeedUpLoad());
		cv.put("retrytimes", upLoad.getRetryTimes());
		App.getDbHelper().getDb().insert("uploadfile", null, cv);
	}

	/**
	 * Overwrites every column of the row whose id matches the entity's id; if no row matches,
	 * nothing changes.
	 */
	public static void upDate(UpLoadEntity upLoad) {
		String id = upLoad.getId();
		ContentValues cv = new ContentValues();
		cv.put("entityType", upLoad.getEntityType());
		cv.put("entityId", upLoad.getEntityId());
		cv.put("entityPath", upLoad.getEntityPath());
		cv.put("entityExt", upLoad.getEntityExt());
		cv.put("typeMedia", upLoad.getTypeMedia());
		cv.put("progress", upLoad.getProgress());
		cv.put("status", upLoad.getStatus());
		cv.put("fileName", upLoad.getFileName());
		cv.put("completeTime", upLoad.getCompleteTime());
		cv.put("size", upLoad.getSize());
		cv.put("isNeedUpLoad", upLoad.getIsNeedUpLoad());
		cv.put("retrytimes", upLoad.getRetryTimes());
		App.getDbHelper().getDb().update("uploadfile", cv, "id=?", new String[] { id });
	}

	/**
	 * Returns an empty list, never null, when nothing matches, and the cursor is closed in finally
	 * even if mapping throws. Both values are compared as text, for example status "4" with the
	 * current user id.
	 */
	public static List<UpLoadEntity> getDataByStatus(String status, String userID) {

		Cursor csr = null;
		List<UpLoadEntity> list = new ArrayList<UpLoadEntity>();

		try {
			csr = App.getDbHelper().getDb().query("uploadfile", null, "status=? and entityId=?", new String[] { status, userID }, null, null, null);

			if (csr.getCount() > 0) {
				csr.moveToFirst();
				do {
					list.add(csr2IMUser(csr));
					csr.moveToNext();
				} while (csr.isAfterLast() == false);
			}
		} finally {
			if (csr != null) {
				csr.close();
			}
		}

		return list;
	}

	public static List<UpLoadEntity> getNeedUpLoad(String userID) {
		Cursor csr = null;
		// Selects rows whose isNeedUpLoad column holds "1", whatever their status.
		String isNeedUpLoad = "1";
		List<UpLoadEntity> list = new ArrayList<UpLoadEntity>();

		try {
			csr = App.getDbHelper().getDb().query("uploadfile", null, "isNeedUpLoad=? and entityId=?", new String[] { isNeedUpLoad, userID }, null, null, null);

			if (csr.getCount() > 0) {
				csr.moveToFirst();
				do {
					list.add(csr2IMUser(csr));
					csr.moveToNext();
				} while (csr.isAfterLast() == false);
			}
		} finally {
			if (csr != null) {
				csr.close();
			}
		}

		return list;
	}

	public static void delete(String id) {
		// Removes at most one row, since id is the primary key.
		App.getDbHelper().getDb().delete("uploadfile", "id=?", new String[] { id });
	}

	// 转换UpLoad
	private static UpLoadEntity csr2IMUser(Cursor csr) {
		// Reads by position because the query asks for all columns (null projection), which come
		// back in table order; these indexes must match the CREATE TABLE column list.
		UpLoadEntity upLoad = new UpLoadEntity();
		upLoad.setId(csr.getString(0));
		upLoad.setEntityType(csr.getString(1));
		upLoad.setEntityId(csr.getString(2));
		upLoad.setEntityPath(csr.getString(3));
		upLoad.setEntityExt(csr.getString(4));
		upLoad.setTypeMedia(csr.getString(5));
		upLoad.setProgress(csr.getString(6));
		upLoad.setStatus(csr.getString(7));
		upLoad.setFileName(csr.getString(8));
		upLoad.setCompleteTime(csr.getString(9));
		upLoad.setSize(csr.getString(10));
		upLoad.setIsNeedUpLoad(csr.getString(11));
		upLoad.setRetryTimes(csr.getInt(12));
		return upLoad;
	}
}
