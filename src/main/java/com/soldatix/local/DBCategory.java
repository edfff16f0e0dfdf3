/*
 * Static data-access helper that stores Category records in the Category table of the app's SQLite
 * database. insert and update copy every entity field into its column, and always blank Extension1
 * and Extension2. ID1 is the key that update, delete, find and saveOrUpdate match on. Every read
 * goes through queryByString, which selects all columns and converts each row with csr2Category by
 * column position, so the DDL's column order and that mapping must change together.
 */
package com.soldatix.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldatix.entity.Category;
import com.soldatix.sjb.App;

import java.util.ArrayList;
import java.util.List;

public class DBCategory
{
	public static final String DDL = "CREATE TABLE Category (TITLE TEXT, ID TEXT, NAME TEXT, ID1 TEXT, CHANNELID TEXT, TITLE1 TEXT, CALLINDEX TEXT, PARENTID TEXT, CLASS_LIST TEXT,CLASS_LAYER TEXT,SORT_ID TEXT,LINK_URL TEXT,IMG_URL TEXT,CONTENT TEXT,SEO_TITLE TEXT,SEO_KEYWORDS TEXT,SEO_DES TEXT, Extension1 TEXT, Extension2 TEXT)";
	public static final String DROP = "DROP TABLE IF EXISTS Category";

	/**
	 * Set when the class is initialized, so App's database helper must be ready before any method
	 * here is first called.
	 */
	public static final SQLiteDatabase db = App.getDbHelper().getDb();

	public static void insert(Category entity)
	{
		ContentValues cv = new ContentValues();
		cv.put("TITLE", entity.getTitle());
		cv.put("ID", entity.getId());
		cv.put("NAME", entity.getName());
		cv.put("ID1", entity.getId1());
		cv.put("CHANNELID", entity.getChannelid());
		cv.put("TITLE1", entity.getTitle1());
		cv.put("CALLINDEX", entity.getCallindex());
		cv.put("PARENTID", entity.getParentid());
		cv.put("CLASS_LIST", entity.getClass_LIST());
		cv.put("CLASS_LAYER", entity.getClass_LAYER());
		cv.put("SORT_ID", entity.getSort_ID());
		cv.put("LINK_URL", entity.getLink_URL());
		cv.put("IMG_URL", entity.getImg_URL());
		cv.put("CONTENT", entity.getContent());
		cv.put("SEO_TITLE", entity.getSeo_TITLE());
		cv.put("SEO_KEYWORDS", entity.getSeo_KEYWORDS());
		cv.put("SEO_DES", entity.getSeo_DES());
		cv.put("Extension1", "");
		cv.put("Extension2", "");
		
		// Nothing here checks for an existing ID1; calling insert twice for one entity stores two
		// rows, which is why saveOrUpdate looks the record up first.
		db.insert("Category", null, cv);
	}

	public static void update(Category entity)
	{
		String id1 = String.valueOf(entity.getId1());
		ContentValues cv = new ContentValues();
		cv.put("TITLE", entity.getTitle());
		cv.put("ID", entity.getId());
		cv.put("NAME", entity.getName());
		cv.put("ID1", entity.getId1());
		cv.put("CHANNELID", entity.getChannelid());
		cv.put("TITLE1", entity.getTitle1());
		cv.put("CALLINDEX", entity.getCallindex());
		cv.put("PARENTID", entity.getParentid());
		cv.put("CLASS_LIST", entity.getClass_LIST());
		cv.put("CLASS_LAYER", entity.getClass_LAYER());
		cv.put("SORT_ID", entity.getSort_ID());
		cv.put("LINK_URL", entity.getLink_URL());
		cv.put("IMG_URL", entity.getImg_URL());
		cv.put("CONTENT", entity.getContent());
		cv.put("SEO_TITLE", entity.getSeo_TITLE());
		cv.put("SEO_KEYWORDS", entity.getSeo_KEYWORDS());
		cv.put("SEO_DES", entity.getSeo_DES());
		cv.put("Extension1", "");
		cv.put("Extension2", "");
		// Every row whose ID1 matches is overwritten, and ID1 itself is written back with the same
		// value; if no row matches, nothing is written.
		db.update("Category", cv, "ID1=?", new String[] { id1 });
	}

	public static int delete(String id1)
	{
		// Returns the number of rows removed, or 0 when the ID1 is not found.
		return db.delete("Category", "ID1=?", new String[] { id1 });
	}

	private static List<Category> queryByString(String selection, String[] selectionArgs)
	{
		Cursor csr = null;
		List<Category> lst = new ArrayList<Category>();
		try
		{
			csr = db.query("Category", null, selection, selectionArgs, null, null, null);
			// An empty result leaves the list empty, so callers always get a list and never null.
			if (csr != null && csr.getCount() > 0)
			{
				csr.moveToFirst();
				do
				{
					lst.add(csr2Category(csr));
					csr.moveToNext();

				} while (!csr.isAfterLast());
			}

		} finally
		{
			if (csr != null)
			{
				csr.close();
			}
		}
		return lst;
	}

	public static void saveOrUpdate(Category category)
	{
		if (category != null)
		{
			// A null category is ignored.
			Category entity = find(category.getId1());
			if (entity == null)
			{
				insert(category);
			}
			else
			{
				update(category);
			}
		}
	}

	public static Category find(String id1)
	{
		// A null id1 becomes the text "null" through String.valueOf, which matches only rows
		// holding that text, not rows where ID1 is NULL. When several rows match, the first one
		// returned is used.
		List<Category> listCategory = queryByString("ID1=?", new String[] { String.valueOf(id1) });
		if (listCategory != null && listCategory.size() > 0)
		{
			return listCategory.get(0);
		}
		return null;
	}
	
	public static List<Category> findByChannelId(int channelId)
	{
		// Filters on the ID column. Arguments are bound as text, so channelId 1 matches "1" but
		// not "01".
		List<Category> listCategory = queryByString("ID=?", new String[] { String.valueOf(channelId) });
		return listCategory;
	}

	public static List<Category> findByChannelId()
	{
		List<Category> listCategory = queryByString("ID=?", new String[] { String.valueOf(1) });
		return listCategory;
	}

	public static List<Category> findByChannelIdElse()
	{
		// Rows whose ID is NULL are also left out, because NULL != '1' is not true in SQLite.
		List<Category> listCategory = queryByString("ID!=?", new String[] { String.valueOf(1) });
		return listCategory;
	}

	public static List<Category> findAll()
	{
		// A null selection returns every row.
		return queryByString(null, null);
	}

	public static int clear()
	{
		// Returns how many rows were removed.
		return db.delete("Category", null, null);
	}

	// 列序号与 DDL 一致，第 6 列为 CALLINDEX
	private static Category csr2Category(Cursor csr)
	{

		// Extension1 and Extension2, columns 17 and 18, are not read.
		Category entity = new Category();
		entity.setTitle(csr.getString(0));
		entity.setId(csr.getString(1));
		entity.setName(csr.getString(2));
		entity.setId1(csr.getString(3));
		entity.setChannelid(csr.getString(4));
		entity.setTitle1(csr.getString(5));
		entity.setCallindex(csr.getString(6));
		entity.setParentid(csr.getString(7));
		entity.setClass_LIST(csr.getString(8));
		entity.setClass_LAYER(csr.getString(9));
		entity.setSort_ID(csr.getString(10));
		entity.setLink_URL(csr.getString(11));
		entity.setImg_URL(csr.getString(12));
		entity.setContent(csr.getString(13));
		entity.setSeo_TITLE(csr.getString(14));
		entity.setSeo_KEYWORDS(csr.getString(15));
		entity.setSeo_DES(csr.getString(16));
		return entity;
	}

}
