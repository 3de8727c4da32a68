/*
 * Wraps the shared DBAdapter instance with typed inserts and reads for the exhibitor, event and
 * category tables. Each insert builds a ContentValues keyed by DBConstants column names and
 * returns the adapter's result. Each read builds a column array and selects through the adapter.
 * It then walks the cursor from the first row and copies columns by position into model objects or
 * strings, and closes the cursor. String filters are inlined into the where clause through
 * DatabaseUtils.sqlEscapeString rather than passed as separate arguments.
 */
package com.pelnolia.inmaps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelnolia.inmaps.model.Eventi;
import com.pelnolia.inmaps.model.Exhibitor;

import java.util.ArrayList;

public class DBQuery implements DBConstants {

	DBAdapter dbAdapter;

	public DBQuery(Context context) {
		dbAdapter = DBAdapter.instance();
	}
	
	/**
	 * Writes ID, title and category only; LocalId and INFO are not set here.
	 */
	public int insertExhibitor(String exhibitorId, String exhibitorTitle, String exhibitorDesc) {

		ContentValues values = new ContentValues();
		values.put(TB_EXHIBITOR_ID, exhibitorId);
		values.put(TB_EXHIBITOR_TITLE, exhibitorTitle);
		values.put(TB_EXHIBITOR_DESCRIPTION, exhibitorDesc);

		return dbAdapter.insertRecordsInDB(TB_EXHIBITOR, values);
	}
	
	/**
	 * Ora takes the time from the day ("10.00" of "22/09/2012 10.00"); otherinfo is not written,
	 * so events inserted here read it back as stored by default.
	 */
	public int insertEventi(String eventiId, String eventiTitle, String eventiDay, String eventiRelator) {

		ContentValues values = new ContentValues();
		values.put(TB_EVENTI_ID, eventiId);
		values.put(TB_EVENTI_TITLE, eventiTitle);
		values.put(TB_EVENTI_DAY, eventiDay);
		// indexOf(' ') gives -1 when the day has no space, so substring(0) stores the whole day
		// string as Ora. With several spaces, only the text after the first one is kept.
		values.put(TB_EVENTI_ORA, eventiDay.substring(eventiDay.indexOf(' ') + 1));
		values.put(TB_EVENTI_RELATOR, eventiRelator);

		return dbAdapter.insertRecordsInDB(TB_EVENTI, values);
	}
	/**
	 * Stores the exhibitor's ID and title under the Exhibitor column names together with
	 * cat_title, so the Category table needs ID and EXHIBITOR columns for the insert to succeed.
	 */
	public int insertCategory(String exhibitorId, String exhibitorTitle, String categoryTitle) {

		ContentValues contentValuesCategory = new ContentValues();
		contentValuesCategory.put(TB_EXHIBITOR_ID, exhibitorId);
		contentValuesCategory.put(TB_EXHIBITOR_TITLE, exhibitorTitle);
		contentValuesCategory.put(TB_CATEGORY_TITLE,categoryTitle);

		return dbAdapter.insertRecordsInDB(TB_CATEGORY, contentValuesCategory);
	}
	
	
	public ArrayList<Exhibitor> getExhibitorFromDB() {
		Cursor c;
		String orderby = null;
		String having = null;
		ArrayList<Exhibitor> arrayExhibitorList = new ArrayList<Exhibitor>();
		// The cursor reads below use positions in this array: 0 LocalId, 1 ID, 2 title, 3
		// category, 4 info. Reordering the array means reordering the getters too.
		String[] columns = { TB_EXHIBITOR_LOCAL_ID, TB_EXHIBITOR_ID, TB_EXHIBITOR_TITLE, TB_EXHIBITOR_DESCRIPTION, TB_EXHIBITOR_INFO};

		// The title column goes in the argument slot before having, the same slot getCategoryList
		// uses for the category column; no selection and no ordering are given.
		c = dbAdapter.selectRecordsFromDB(TB_EXHIBITOR, columns, null, null, TB_EXHIBITOR_TITLE, having, orderby);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						Exhibitor exhibitor = new Exhibitor();
						exhibitor.setExhibitorLocalId(c.getInt(0));
						exhibitor.setExhibitorId(c.getString(1));
						exhibitor.setExhibitorName(c.getString(2));
						// The category column is stored as the exhibitor's location.
						exhibitor.setExhibitorLocation(c.getString(3));
						exhibitor.setExhibitorInfo(c.getString(4));
						arrayExhibitorList.add(exhibitor);

					} while (c.moveToNext());
				}
			}
		}
		c.close();
		return arrayExhibitorList;
	}
	
	public ArrayList<Eventi> getEventiFromDB(String eventiID) {
		Cursor c;
		String orderby = null;
		String having = null;
		ArrayList<Eventi> arrayEventiList = new ArrayList<Eventi>();
		String[] columns = { TB_EVENTI_LOCAL_ID, TB_EVENTI_ID, TB_EVENTI_TITLE, TB_EVENTI_DAY, TB_EVENTI_RELATOR, TB_EVENTI_ORA, TB_EVENTI_OTHER_INFO };
		// sqlEscapeString wraps the value in single quotes and doubles any quotes inside, so id 12
		// becomes IDExhibitor='12'. A null id becomes the text 'null' through String.valueOf.
		String whereClause = TB_EVENTI_ID+"="+DatabaseUtils.sqlEscapeString(String.valueOf(eventiID));
		
		c = dbAdapter.selectRecordsFromDB(TB_EVENTI, columns, whereClause, null, null, having, orderby);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						Eventi eventi = new Eventi();
						eventi.setEventiLocalId(c.getInt(0));
						eventi.setEventiId(c.getString(1));
						eventi.setEventiName(c.getString(2));
						eventi.setEventiDay(c.getString(3));
						eventi.setEventiRelator(c.getString(4));
						eventi.setEventiOra(c.getString(5));
						eventi.setEventiOtherInfo(c.getString(6));
						arrayEventiList.add(eventi);

					} while (c.moveToNext());
				}
			}
		}
		c.close();
		return arrayEventiList;
	}
	
	public ArrayList<Eventi> getEventiDayFromDB(String eventiDay) {
		Cursor c;
		String orderby = null;
		String having = null;
		ArrayList<Eventi> arrayEventiList = new ArrayList<Eventi>();
		String[] columns = { TB_EVENTI_LOCAL_ID, TB_EVENTI_ID, TB_EVENTI_TITLE, TB_EVENTI_DAY, TB_EVENTI_RELATOR, TB_EVENTI_ORA, TB_EVENTI_OTHER_INFO };

		// A blank or whitespace-only day selects every event. Otherwise the day is matched as a
		// substring, so "10.00" becomes Day like '%10.00%' and finds any day containing that time.
		// A percent sign or underscore in the input still acts as a LIKE wildcard, because only
		// quotes are escaped.
		if(eventiDay.trim().equals("")){
			c = dbAdapter.selectRecordsFromDB(TB_EVENTI, columns, null, null, null, having, orderby);
		}else{
			String whereClause = TB_EVENTI_DAY+" like "+DatabaseUtils.sqlEscapeString("%"+eventiDay+"%");
			c = dbAdapter.selectRecordsFromDB(TB_EVENTI, columns, whereClause, null, null, having, orderby);
		}
		

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						Eventi eventi = new Eventi();
						eventi.setEventiLocalId(c.getInt(0));
						eventi.setEventiId(c.getString(1));
						eventi.setEventiName(c.getString(2));
						eventi.setEventiDay(c.getString(3));
						eventi.setEventiRelator(c.getString(4));
						eventi.setEventiOra(c.getString(5));
						eventi.setEventiOtherInfo(c.getString(6));
						arrayEventiList.add(eventi);

					} while (c.moveToNext());
				}
			}
		}
		c.close();
		return arrayEventiList;
	}
	
	/**
	 * Returns the title of the matching exhibitor, or an empty string when none matches. When
	 * several rows share the ID, the loop leaves the last row's title.
	 */
	public String getExhibitionName(String Id) {
		Cursor c;
		String orderby = null;
		String having = null;
		String ExhibitionName = "";
		String[] columns = { TB_EXHIBITOR_LOCAL_ID, TB_EXHIBITOR_ID, TB_EXHIBITOR_TITLE, TB_EXHIBITOR_DESCRIPTION};
		String whereClause = TB_EXHIBITOR_ID+"="+DatabaseUtils.sqlEscapeString(String.valueOf(Id));
		
		c = dbAdapter.selectRecordsFromDB(TB_EXHIBITOR, columns, whereClause, null, null, having, orderby);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						ExhibitionName = c.getString(2);
						

					} while (c.moveToNext());
				}
			}
		}
		c.close();
		return ExhibitionName;
	}
	
	/**
	 * Collects the INFO column of every row with this exhibitor ID, in cursor order; the list is
	 * empty when none match.
	 */
	public ArrayList<String> getExhibitionInfo(String ExhibitorId) {
		Cursor c;
		String orderby = null;
		String having = null;
		ArrayList<String> ExhibitorListInfo = new ArrayList<String>();
		String[] columns = { TB_EXHIBITOR_LOCAL_ID, TB_EXHIBITOR_ID, TB_EXHIBITOR_TITLE, TB_EXHIBITOR_DESCRIPTION, TB_EXHIBITOR_INFO };
		String whereClause = TB_EXHIBITOR_ID+"="+DatabaseUtils.sqlEscapeString(String.valueOf(ExhibitorId));
		
		c = dbAdapter.selectRecordsFromDB(TB_EXHIBITOR, columns, whereClause, null, null, having, orderby);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						ExhibitorListInfo.add(c.getString(4));

					} while (c.moveToNext());
				}
			}
		}
		c.close();
		return ExhibitorListInfo;
	}
	

	/**
	 * Selects only the category column and puts it in the slot getExhibitorFromDB uses for the
	 * title, yielding one string per returned row. CategoriesListFragment treats each string as a
	 * category header.
	 */
	public ArrayList<String> getCategoryList() {
		Cursor c;
		String orderby = null;
		String having = null;
		ArrayList<String> arrayCategoryList = new ArrayList<String>();
		String[] columns = {TB_EXHIBITOR_DESCRIPTION };

		c = dbAdapter.selectRecordsFromDB(TB_EXHIBITOR, columns, null, null, TB_EXHIBITOR_DESCRIPTION, having, orderby);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						arrayCategoryList.add(c.getString(0));	
												
					} while (c.moveToNext());
				}
			}
		}
		c.close();
		return arrayCategoryList;
	}
	
	public ArrayList<Exhibitor> getExhibitorFromDBByCategory(String categoryName) {
		Cursor c;
		ArrayList<Exhibitor> arrayExhibitorList = new ArrayList<Exhibitor>();
		String[] columns = { TB_EXHIBITOR_LOCAL_ID, TB_EXHIBITOR_ID, TB_EXHIBITOR_TITLE, TB_EXHIBITOR_DESCRIPTION,TB_EXHIBITOR_INFO};

		String whereClause = TB_EXHIBITOR_DESCRIPTION+"="+DatabaseUtils.sqlEscapeString(String.valueOf(categoryName));
		
		// Matches the exact category value and passes the title as the last argument, where the
		// other reads pass orderby, so exhibitors come back sorted by title.
		c = dbAdapter.selectRecordsFromDB(TB_EXHIBITOR, columns, whereClause,null, null, null, TB_EXHIBITOR_TITLE);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						Exhibitor exhibitor = new Exhibitor();
						exhibitor.setExhibitorLocalId(c.getInt(0));
						exhibitor.setExhibitorId(c.getString(1));
						exhibitor.setExhibitorName(c.getString(2));
						exhibitor.setExhibitorLocation(c.getString(3));
						exhibitor.setExhibitorInfo(c.getString(4));
						arrayExhibitorList.add(exhibitor);

					} while (c.moveToNext());
				}
			}
		}
		c.close();
		return arrayExhibitorList;
	}
	
	
	
}
