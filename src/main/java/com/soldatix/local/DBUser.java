/*
 * Persists User objects in a single SQLite table named User and reads them back, with every method
 * sharing one database handle. Writes map each User getter to a named column, while reads map
 * cursor columns back by position, so the column order in DDL and the indexes in csr2User must
 * stay in step. saveLoginUser clears IsLast on every row and then updates or inserts the given
 * user, and the no-argument find returns the first row whose IsLast is 1.
 */
package com.soldatix.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldatix.entity.User;
import com.soldatix.sjb.App;

public class DBUser {
	/**
	 * Obtained once, when the class is first loaded, so App's database helper must be ready before
	 * any DBUser member is touched.
	 */
	public static final SQLiteDatabase db = App.getDbHelper().getDb();

	public static final String DDL = "CREATE TABLE User (id TEXT, groupId TEXT, userName TEXT, password TEXT, email TEXT, nickName TEXT, avatar TEXT, sex TEXT, birthday TEXT,telphone TEXT,mobile TEXT,qq TEXT,address TEXT,safeQuestion TEXT,safeAnswer TEXT,amount TEXT,point TEXT,exp TEXT,isLock TEXT,regTime TEXT,regIp TEXT, usertype TEXT,IsKeep INT DEFAULT 0 NOT NULL, IsLast INT DEFAULT 0 NOT NULL, IsOnLine INT DEFAULT 0 NOT NULL,IsBind INT DEFAULT 0 NOT NULL, Extension1 TEXT, Extension3 TEXT)";
	public static final String DROP = "DROP TABLE IF EXISTS User";

	public static void insert(User user) {
		ContentValues cv = new ContentValues();
		cv.put("telphone", user.getTelphone());
		cv.put("point", user.getPoint());
		cv.put("id", user.getId());
		cv.put("groupId", user.getGroupId());
		cv.put("userName", user.getUserName());
		cv.put("password", user.getPassword());
		cv.put("email", user.getEmail());
		cv.put("nickName", user.getNickName());
		cv.put("avatar", user.getAvatar());
		cv.put("sex", user.getSex());
		cv.put("birthday", user.getBirthday());
		cv.put("mobile", user.getMobile());
		cv.put("qq", user.getQq());
		cv.put("address", user.getAddress());
		cv.put("safeQuestion", user.getSafeQuestion());
		cv.put("safeAnswer", user.getSafeAnswer());
		cv.put("amount", user.getAmount());
		cv.put("exp", user.getExp());
		cv.put("isLock", user.getIsLock());
		cv.put("regTime", user.getRegTime());
		cv.put("regIp", user.getRegIp());
		cv.put("usertype", user.getUsertype());
		// IsLast comes from the caller's User, so the no-argument find can only return this row if
		// the caller set it to 1.
		cv.put("IsLast", user.getIsLast());
		cv.put("IsOnLine", "");
		cv.put("IsKeep", user.getIsKeep());
		cv.put("IsBind", "");
		// Extension1 stores getUserPwd and is read back into setUserPwd at cursor index 26;
		// Extension3 is written but never read back.
		cv.put("Extension1", user.getUserPwd());
		cv.put("Extension3", "");

		db.insert("User", null, cv);
	}

	public static void update(User user) {
		String id = String.valueOf(user.getId());

		ContentValues cv = new ContentValues();
		cv.put("telphone", user.getTelphone());
		cv.put("point", user.getPoint());
		cv.put("id", user.getId());
		cv.put("groupId", user.getGroupId());
		cv.put("userName", user.getUserName());
		cv.put("password", user.getPassword());
		cv.put("email", user.getEmail());
		cv.put("nickName", user.getNickName());
		cv.put("avatar", user.getAvatar());
		cv.put("sex", user.getSex());
		cv.put("birthday", user.getBirthday());
		cv.put("mobile", user.getMobile());
		cv.put("qq", user.getQq());
		cv.put("address", user.getAddress());
		cv.put("safeQuestion", user.getSafeQuestion());
		cv.put("safeAnswer", user.getSafeAnswer());
		cv.put("amount", user.getAmount());
		cv.put("exp", user.getExp());
		cv.put("isLock", user.getIsLock());
		cv.put("regTime", user.getRegTime());
		cv.put("regIp", user.getRegIp());
		cv.put("usertype", user.getUsertype());
		cv.put("IsLast", user.getIsLast());
		cv.put("IsOnLine", "");
		cv.put("IsKeep", user.getIsKeep());
		cv.put("IsBind", "");
		cv.put("Extension1", user.getUserPwd());
		cv.put("Extension3", "");

		// Rows are matched on the id column as text, so the int id is turned into a string first;
		// a User with no stored row changes nothing and no row is inserted.
		db.update("User", cv, "id=?", new String[] {id });
	}

	public static int delete(String id) {
		// Returns how many rows were removed, 0 when no row has that id.
		return db.delete("User", "id=?", new String[] { id });
	}

	public static void saveLoginUser(User user) {
		// A null user leaves the table untouched.
		if (user != null) {
			// 查找用户
			User usr = find(user.getId());
			// 修改islast

			ContentValues cv = new ContentValues();
			// Resetting IsLast on every row first means the user written below is the only row
			// that can still carry IsLast 1.
			cv.put("IsLast", 0);
			db.update("User", cv, null, null);
			// 更新或添加用户
			if (usr != null) {
				update(user);
			} else {
				insert(user);
			}
		}
	}

	private static User queryByString(String where, String[] args) {

		Cursor csr = null;
		User user = null;
		try {
			csr = db.query("User", null, where, args, null, null, null);
			// An empty result gives null, and with several matches only the first row is used; the
			// finally block closes the cursor on both paths.
			if (csr.getCount() <= 0) {
				return null;
			}
			csr.moveToFirst();
			user = csr2User(csr);
			return user;
		} finally {
			if (csr != null) {
				csr.close();
			}
		}
	}

	public static User find(int id) {
		return queryByString("id=?", new String[] { String.valueOf(id) });
	}

	public static User find() {
		return queryByString("IsLast=1", null);
	}

	/**
	 * Reads by column position, relying on the query selecting every column in DDL order, so index
	 * 0 is id and index 26 is Extension1; id, groupId, point, exp, isLock, usertype and the Is
	 * flags are read as ints, so SQLite converts whatever is stored in those columns.
	 */
	private static User csr2User(Cursor csr) {

		User user = new User();
		user.setId(csr.getInt(0));
		user.setGroupId(csr.getInt(1));
		user.setUserName(csr.getString(2));
		user.setPassword(csr.getString(3));
		user.setEmail(csr.getString(4));
		user.setNickName(csr.getString(5));
		user.setAvatar(csr.getString(6));
		user.setSex(csr.getString(7));
		user.setBirthday(csr.getString(8));
		user.setTelphone(csr.getString(9));
		user.setMobile(csr.getString(10));
		user.setQq(csr.getString(11));
		user.setAddress(csr.getString(12));
		user.setSafeQuestion(csr.getString(13));
		user.setSafeAnswer(csr.getString(14));
		user.setAmount(csr.getString(15));
		user.setPoint(csr.getInt(16));
		user.setExp(csr.getInt(17));
		user.setIsLock(csr.getInt(18));
		user.setRegTime(csr.getString(19));
		user.setRegIp(csr.getString(20));
		user.setUsertype(csr.getInt(21));
		user.setIsKeep(csr.getInt(22));
		user.setIsLast(csr.getInt(23));
		user.setIsOnLine(csr.getInt(24));
		user.setIsBind(csr.getInt(25));
		user.setUserPwd(csr.getString(26));
		return user;

	}
}
