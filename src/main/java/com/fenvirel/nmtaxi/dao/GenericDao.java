package com.fenvirel.nmtaxi.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvirel.nmtaxi.basedato.NMTaxiBaseDato;

/**
 * Base of the DAOs: every one works on the shared writable handle of NMTaxiBaseDato. The handle is
 * taken once, when the DAO is built; it is null if the database could not be opened then.
 */
public abstract class GenericDao {

	protected Context ourContext;
	protected SQLiteDatabase ourDatabase;

	protected GenericDao(Context global){
		ourContext = global;
		ourDatabase = NMTaxiBaseDato.getInstance(global).getMyWritableDatabase();
	}

	/**
	 * Logs under the DAO's class name at the given priority (Log.DEBUG, Log.ERROR, ...).
	 */
	protected void log(int priority, Exception e){
		Log.println(priority, getClass().getSimpleName(), Log.getStackTraceString(e));
	}
}
