package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;

import java.util.ArrayList;

/**
 * Data access for "PuntoCamara": the zone vertices of an owner, a camera or a bay. camaraId holds
 * the owner's id and tipo tells the zones apart: "C" a camera's zone, "B" a bay's entry zone and
 * "S" its exit zone.
 */
public class PuntoCamaraDao extends GenericDao {

	private static PuntoCamaraDao mInstance;
	protected PuntoCamaraDao(Context global){
		super(global);
		ourContext = global;
	}

	public static PuntoCamaraDao getInstance(Context global){
		if(mInstance == null){
			mInstance = new PuntoCamaraDao(global.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Stores the points in list order under the owner and type given, whatever the points' own
	 * camaraId and tipo say. A null list stores nothing.
	 */
	void insert(ArrayList<PuntoCamaraBean> puntos, long camaraId, String tipo){
		if(puntos == null) return;
		ContentValues contentValues = new ContentValues();
		for (PuntoCamaraBean punto : puntos) {
			contentValues.clear();
			contentValues.put("camaraId", camaraId);
			contentValues.put("tipo", tipo);
			contentValues.put("latitud", punto.getLat());
			contentValues.put("longitud", punto.getLng());
			ourDatabase.insert("PuntoCamara", null, contentValues);
		}
	}

	void deleteAllByTipo(String tipo){
		ourDatabase.delete("PuntoCamara", "tipo = ?", new String[]{ tipo });
	}

	/**
	 * The points of one owner's zone, in stored order. Returns null on error and an empty list
	 * when there are none.
	 */
	public ArrayList<PuntoCamaraBean> getAllPuntoCamaraBeanByCamara(long camaraId, String tipo){
		ArrayList<PuntoCamaraBean> puntos = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "PuntoCamara"
					+ " WHERE camaraId = ? AND tipo = ? ORDER BY puntoCamaraId",
					new String[]{ String.valueOf(camaraId), tipo });
			puntos = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return puntos;
	}

	private ArrayList<PuntoCamaraBean> toListOfEntities(Cursor cursor) {
		ArrayList<PuntoCamaraBean> entities = new ArrayList<PuntoCamaraBean>();
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				PuntoCamaraBean punto = new PuntoCamaraBean();
				punto.setPuntoCamaraId(cursor.getLong(cursor.getColumnIndex("puntoCamaraId")));
				punto.setCamaraId(cursor.getLong(cursor.getColumnIndex("camaraId")));
				punto.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
				punto.setLat(cursor.getDouble(cursor.getColumnIndex("latitud")));
				punto.setLng(cursor.getDouble(cursor.getColumnIndex("longitud")));
				entities.add(punto);
				cursor.moveToNext();
			}
			if(!cursor.isClosed())
				cursor.close();
		}
		return entities;
	}
}
