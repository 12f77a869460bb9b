/*
 * Loads the surcharge places together with their zone polygons. getAll reads the LugarRecargo rows
 * through toListOfEntities, then runs one getZona query per place to attach its vertices. getZona
 * puts each vertex into a PuntoCamaraBean, using camaraId for the place id in the same way
 * ZonaLugarRecargoDao.bulkInsert writes it. dummyData passes the shared handle to the
 * NMTaxiBaseDato seeder.
 */
package com.fenvirel.nmtaxi.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.basedato.NMTaxiBaseDato;
import com.fenvirel.nmtaxi.modelo.LugarRecargo;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;

import java.util.ArrayList;

/**
 * Data access for the taximeter surcharge places ("LugarRecargo") with their zone polygons
 * ("ZonaLugarRecargo").
 */
public class LugarRecargoDao extends GenericDao {

	private static LugarRecargoDao mInstance;
	protected LugarRecargoDao(Context global){
		super(global);
		ourContext = global;
	}

	public static LugarRecargoDao getInstance(Context global){
		if(mInstance == null){
			mInstance = new LugarRecargoDao(global.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Adds the three places of NMTaxiBaseDato's seeder (ids 1 to 3).
	 */
	public void dummyData(){
		try{
			NMTaxiBaseDato.getInstance(ourContext).dummyDataLugarRecargo(ourDatabase);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Every place by id, each with its zone vertices in stored order, so LugarRecargo.inArea can
	 * test a point. Returns null on error.
	 */
	public ArrayList<LugarRecargo> getAll(){
		ArrayList<LugarRecargo> lugares = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "LugarRecargo"
					+ " ORDER BY lugarRecargoId", null);
			// lugares is assigned before the zones are read, so if a later getZona throws, the
			// places are still returned and those from the failing one on keep no zone.
			lugares = toListOfEntities(cursor);
			for (LugarRecargo lugar : lugares) {
				lugar.setZona(getZona(lugar.getLugarRecargoId()));
			}
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return lugares;
	}

	/**
	 * This method does not catch its own exceptions; a failed query propagates to getAll's
	 * handler.
	 */
	private ArrayList<PuntoCamaraBean> getZona(long lugarRecargoId){
		ArrayList<PuntoCamaraBean> zona = new ArrayList<PuntoCamaraBean>();
		Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "ZonaLugarRecargo"
				+ " WHERE lugarRecargoId = ? ORDER BY zonaId",
				new String[]{ String.valueOf(lugarRecargoId) });
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			PuntoCamaraBean punto = new PuntoCamaraBean();
			// zonaId becomes the point id and lugarRecargoId becomes camaraId, so a zone vertex
			// fits the bean used for camera and bay zones.
			punto.setPuntoCamaraId(cursor.getLong(cursor.getColumnIndex("zonaId")));
			punto.setCamaraId(cursor.getLong(cursor.getColumnIndex("lugarRecargoId")));
			punto.setLat(cursor.getDouble(cursor.getColumnIndex("latitud")));
			punto.setLng(cursor.getDouble(cursor.getColumnIndex("longitud")));
			zona.add(punto);
			cursor.moveToNext();
		}
		cursor.close();
		return zona;
	}

	private ArrayList<LugarRecargo> toListOfEntities(Cursor cursor) {
		ArrayList<LugarRecargo> entities = new ArrayList<LugarRecargo>();
		// A null cursor yields an empty list instead of failing.
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				LugarRecargo lugar = new LugarRecargo();
				lugar.setLugarRecargoId(cursor.getLong(cursor.getColumnIndex("lugarRecargoId")));
				lugar.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				lugar.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
				lugar.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
				entities.add(lugar);
				cursor.moveToNext();
			}
			if(!cursor.isClosed())
				cursor.close();
		}
		return entities;
	}
}
