/*
 * Opens the app's SQLite database named com.soldatix.sjb at schema version 1 and creates the
 * uploadfile, User and Category tables when the database is first created. The constructor calls
 * getWritableDatabase, so creation or upgrade runs at once, and getDb returns that open handle,
 * which DBUpLoadFile reaches through App.getDbHelper().
 */
package com.soldatix.common.uploadlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db;

	public SQLiteDatabase getDb() {
		return db;
	}

	public DBHelper(Context context) {
		super(context, "com.soldatix.sjb", null, VERSION);
		db = getWritableDatabase();
	}

	private static final int VERSION = 1;

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all three tables and recreates them, so stored rows are lost
		// rather than migrated.
		db.execSQL(DBUpLoadFile.DROP);
		db.execSQL("DROP TABLE IF EXISTS User");
		db.execSQL("DROP TABLE IF EXISTS Category");
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		// Column order matters: DBUpLoadFile reads rows by index, from id at 0 to retrytimes at
		// 12, so new columns must go at the end or the index mapping must change with them.
		db.execSQL("create table uploadfile (id INTEGER DEFAULT 1 NOT NULL PRIMARY KEY AUTOINCREMENT, entityType TEXT, entityId TEXT,entityPath TEXT,entityExt TEXT,typeMedia TEXT,progress TEXT,status TEXT,fileName TEXT,completeTime TEXT,size TEXT,isNeedUpLoad TEXT,retrytimes INT)");
		db.execSQL("CREATE TABLE User (id TEXT, groupId TEXT, userName TEXT, password TEXT, email TEXT, nickName TEXT, avatar TEXT, sex TEXT, birthday TEXT,telphone TEXT,mobile TEXT,qq TEXT,address TEXT,safeQuestion TEXT,safeAnswer TEXT,amount TEXT,point TEXT,exp TEXT,isLock TEXT,regTime TEXT,regIp TEXT, usertype TEXT,IsKeep INT DEFAULT 0 NOT NULL, IsLast INT DEFAULT 0 NOT NULL, IsOnLine INT DEFAULT 0 NOT NULL,IsBind INT DEFAULT 0 NOT NULL, Extension1 TEXT, Extension3 TEXT)");
		db.execSQL("CREATE TABLE Category (TITLE TEXT, ID TEXT, NAME TEXT, ID1 TEXT, CHANNELID TEXT, TITLE1 TEXT, CALLINDEX TEXT, PARENTID TEXT, CLASS_LIST TEXT,CLASS_LAYER TEXT,SORT_ID TEXT,LINK_URL TEXT,IMG_URL TEXT,CONTENT TEXT,SEO_TITLE TEXT,SEO_KEYWORDS TEXT,SEO_DES TEXT, Extension1 TEXT, Extension2 TEXT)");
	}
}
