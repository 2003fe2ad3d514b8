/*
 * Holds the constants for the local SQLite database: its file name, schema version, table names
 * and the CREATE TABLE statements for the account and settings tables.
 */
package com.telvonor.db;

public class DBCreator {
	/**
	 * 数据库名  
	 */
	public static final String DB_NAME = "shopping.db"; 
	/**
	 * 数据库版本  
	 */
	public static final int VERSION = 1; 
	/**
	 * 用户账号和密码  
	 */
	public static final String ACCOUNT_TABLE = "account"; 
	
	/**
	 * 存储设置相关  
	 */
	public static final String SETTING_TABLE = "settings"; 
	
	public static final String CREATE_ACCOUNT = "create table account("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "uid text,"
			+ "pwd text)";
	
	/**
	 * 存储设置相关  
	 */
	public static final String SEARCH_LIST_TABLE = "settings"; 
	
	
	/**
	 * SEARCH_LIST_TABLE and SETTING_TABLE both name this one settings table, which holds a history
	 * text column.
	 */
	public static final String CREATE_SEARCH_TABLE = "create table settings ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "history text)";
}
