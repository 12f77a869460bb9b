package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fenvirel.nmtaxi.basedato.NMTaxiBaseDato;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;

import java.util.ArrayList;

/**
 * Data access for "ZonaLugarRecargo": the polygon vertices of the taximeter surcharge places.
 */
public class ZonaLugarRecargoDao extends GenericDao {

	private static ZonaLugarRecargoDao mInstance;
	protected ZonaLugarRecargoDao(Context global){
		super(global);
		ourContext = global;
	}

	public static ZonaLugarRecargoDao getInstance(Context global){
		if(mInstance == null){
			mInstance = new ZonaLugarRecargoDao(global.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Adds the 16 vertices of NMTaxiBaseDato's seeder for the places 1 to 3.
	 */
	public void dummyData(){
		try{
			NMTaxiBaseDato.getInstance(ourContext).dummyDataZonaLugarRecargo(ourDatabase);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	public void deleteAllData(){
		try{
			ourDatabase.delete("ZonaLugarRecargo", null, null);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Stores the points in list order, so ascending zonaId keeps the polygon's order. A point's
	 * camaraId is the id of the place it belongs to. All points go in or none.
	 */
	public void bulkInsert(ArrayList<PuntoCamaraBean> puntos){
		try{
			ourDatabase.beginTransaction();
			try{
				ContentValues contentValues = new ContentValues();
				for (PuntoCamaraBean punto : puntos) {
					contentValues.clear();
					contentValues.put("latitud", punto.getLat());
					contentValues.put("longitud", punto.getLng());
					contentValues.put("lugarRecargoId", punto.getCamaraId());
					ourDatabase.insertOrThrow("ZonaLugarRecargo", null, contentValues);
				}
				ourDatabase.setTransactionSuccessful();
			}finally{
				ourDatabase.endTransaction();
			}
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}
}
