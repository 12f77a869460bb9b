/*
 * Keeps a log of GPS points in the GPSPointerPrueba table, using the shared writable handle that
 * GenericDao takes when the DAO is built. insert flattens a GpsPointBean into one row, storing its
 * booleans as integers through Utils.toInt. getAll reads the rows back and restores those booleans
 * with Utils.toBoolean. deleteAllDataSincronizado removes only the rows flagged as transmitted and
 * leaves the pending ones. Every method catches its own exceptions and logs them at DEBUG, so
 * callers must check for a -1 or null result.
 */
package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;

/**
 * Data access for "GPSPointerPrueba", the log of the GPS points with why and how each was sent.
 */
public class GPSPointPruebaDao extends GenericDao {

	/**
	 * Built on the first call and then reused for the rest of the process; a context passed on a
	 * later call is ignored.
	 */
	private static GPSPointPruebaDao mInstance;
	protected GPSPointPruebaDao(Context global){
		super(global);
		ourContext = global;
	}

	public static GPSPointPruebaDao getInstance(Context global){
		if(mInstance == null){
			// The application context is stored, so the static instance does not hold on to an
			// Activity.
			mInstance = new GPSPointPruebaDao(global.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Logs one transmission of a point: its fix, why and how it was sent, and whether the server
	 * confirmed it. Returns the row id, or -1 on error.
	 */
	public long insert(GpsPointBean punto){
		// Stays -1 if building the values throws; SQLiteDatabase.insert also returns -1 when the
		// row cannot be written.
		long id = -1;
		try{
			ContentValues valores = new ContentValues();
			valores.put("mProvider", punto.getmProvider());
			valores.put("mTime", punto.getmTime());
			valores.put("mLatitude", punto.getmLatitude());
			valores.put("mLongitude", punto.getmLongitude());
			// Each has* flag and transmitido go in as integers, because SQLite has no boolean
			// column; getAll turns them back with Utils.toBoolean.
			valores.put("mHasAltitude", Utils.toInt(punto.ismHasAltitude()));
			valores.put("mAltitude", punto.getmAltitude());
			valores.put("mHasSpeed", Utils.toInt(punto.ismHasSpeed()));
			valores.put("mSpeed", punto.getmSpeed());
			valores.put("mHasBearing", Utils.toInt(punto.ismHasBearing()));
			valores.put("mBearing", punto.getmBearing());
			valores.put("mHasAccuracy", Utils.toInt(punto.ismHasAccuracy()));
			valores.put("mAccuracy", punto.getmAccuracy());
			valores.put("fecha", punto.getFecha());
			valores.put("reporteCausa", punto.getReporteCausa());
			valores.put("medioTransmision", punto.getMedioTransmision());
			valores.put("transmitido", Utils.toInt(punto.isTransmitido()));
			id = ourDatabase.insert("GPSPointerPrueba", null, valores);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return id;
	}

	/**
	 * Removes the points already sent (transmitido = 1).
	 */
	public void deleteAllDataSincronizado(){
		try{
			// The argument is bound as the string "1" and must match what Utils.toInt stores for a
			// transmitted point.
			ourDatabase.delete("GPSPointerPrueba", "transmitido = ?", new String[]{ String.valueOf(1) });
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Every stored point, oldest first. Returns null on error.
	 */
	public ArrayList<GpsPointBean> getAll(){
		ArrayList<GpsPointBean> puntos = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "GPSPointerPrueba"
					+ " ORDER BY gpsPointId", null);
			// The list is only created after the query succeeds, so a failed query returns null
			// while an empty table returns an empty list.
			puntos = new ArrayList<GpsPointBean>();
			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop adds
			// nothing.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				GpsPointBean punto = new GpsPointBean();
				punto.setmProvider(cursor.getString(cursor.getColumnIndex("mProvider")));
				punto.setmTime(cursor.getLong(cursor.getColumnIndex("mTime")));
				punto.setmLatitude(cursor.getDouble(cursor.getColumnIndex("mLatitude")));
				punto.setmLongitude(cursor.getDouble(cursor.getColumnIndex("mLongitude")));
				punto.setmHasAltitude(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("mHasAltitude"))));
				punto.setmAltitude(cursor.getDouble(cursor.getColumnIndex("mAltitude")));
				punto.setmHasSpeed(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("mHasSpeed"))));
				punto.setmSpeed(cursor.getFloat(cursor.getColumnIndex("mSpeed")));
				punto.setmHasBearing(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("mHasBearing"))));
				punto.setmBearing(cursor.getFloat(cursor.getColumnIndex("mBearing")));
				punto.setmHasAccuracy(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("mHasAccuracy"))));
				punto.setmAccuracy(cursor.getFloat(cursor.getColumnIndex("mAccuracy")));
				punto.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
				punto.setReporteCausa(cursor.getString(cursor.getColumnIndex("reporteCausa")));
				punto.setMedioTransmision(cursor.getString(cursor.getColumnIndex("medioTransmision")));
				punto.setTransmitido(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("transmitido"))));
				puntos.add(punto);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return puntos;
	}
}
