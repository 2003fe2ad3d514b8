package com.telvonor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvonor.bean.LoginInfoBean;

/**
 * The app's SQLite database (DBCreator's name, version and tables). The account table holds the
 * one account saved at the last login.
 */
public class DBService extends SQLiteOpenHelper {

	private static DBService mDBService = null;

	private final Context mContext;

	private DBService(Context context) {
		super(context, DBCreator.DB_NAME, null, DBCreator.VERSION);
		mContext = context;
	}

	/**
	 * One helper per application context; a new application (as in a new process) gets a new
	 * one.
	 */
	public static synchronized DBService getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (mDBService == null || mDBService.mContext != appContext) {
			if (mDBService != null) {
				mDBService.close();
			}
			mDBService = new DBService(appContext);
		}
		return mDBService;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBCreator.CREATE_ACCOUNT);
		db.execSQL(DBCreator.CREATE_SEARCH_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + DBCreator.ACCOUNT_TABLE);
		db.execSQL("drop table if exists " + DBCreator.SETTING_TABLE);
		onCreate(db);
	}

	/**
	 * The saved account, or null when there is none.
	 */
	public synchronized LoginInfoBean getUserInfo() {
		LoginInfoBean bean = null;
		Cursor cursor = getReadableDatabase().query(DBCreator.ACCOUNT_TABLE,
				new String[] { "uid", "pwd" }, null, null, null, null, "id desc", "1");
		try {
			if (cursor.moveToFirst()) {
				bean = new LoginInfoBean();
				bean.setStrUid(cursor.getString(0));
				bean.setStrPwd(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return bean;
	}

	/**
	 * Saves uid and pwd as the one account, replacing any saved before.
	 */
	public synchronized void insertUserLoginInfo(String uid, String pwd) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(DBCreator.ACCOUNT_TABLE, null, null);
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("pwd", pwd);
			db.insert(DBCreator.ACCOUNT_TABLE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the saved account; false when the database could not be written.
	 */
	public synchronized boolean deleteUserInfo() {
		try {
			getWritableDatabase().delete(DBCreator.ACCOUNT_TABLE, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
