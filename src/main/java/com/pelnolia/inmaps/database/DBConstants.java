/*
 * Names the SQLite database file and the table and column names that DBQuery reads and writes,
 * grouped per table: Exhibitor, Eventi and Category.
 */
package com.pelnolia.inmaps.database;

public interface DBConstants {
	
	public static final String DB_NAME = "InMap.db";
	
	public static final String TB_EXHIBITOR = "Exhibitor";

	public static final String TB_EXHIBITOR_LOCAL_ID = "LocalId";
	public static final String TB_EXHIBITOR_ID = "ID";
	public static final String TB_EXHIBITOR_TITLE = "EXHIBITOR";
	/**
	 * The description constant maps to the CATEGORY column, and DBQuery uses that column to build
	 * the category list and to filter exhibitors by category.
	 */
	public static final String TB_EXHIBITOR_DESCRIPTION="CATEGORY";
	public static final String TB_EXHIBITOR_INFO="INFO";

	
	public static final String TB_EVENTI = "Eventi";

	public static final String TB_EVENTI_LOCAL_ID = "local_Id";
	public static final String TB_EVENTI_ID = "IDExhibitor";
	public static final String TB_EVENTI_TITLE = "Title";
	public static final String TB_EVENTI_DAY="Day";
	public static final String TB_EVENTI_RELATOR="Info";
	public static final String TB_EVENTI_ORA = "Ora";
	public static final String TB_EVENTI_OTHER_INFO = "otherinfo";
	
	public static final String TB_CATEGORY="Category";
	public static final String TB_CATEGORY_TITLE="cat_title";
	
	
	
}
