package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fenvirel.nmtaxi.modelo.BahiasBean;

import java.util.ArrayList;

/**
 * Data access for the "Bahia" table. A bay's entry and exit zones go to "PuntoCamara" under the
 * bay's id, with tipo "B" and "S", where BahiaMapaActivity reads them back through PuntoCamaraDao.
 */
public class BahiaDao extends GenericDao {

	private static BahiaDao mInstance;
	protected BahiaDao(Context global){
		super(global);
		ourContext = global;
	}

	public static BahiaDao getInstance(Context global){
		if(mInstance == null){
			mInstance = new BahiaDao(global.getApplicationContext());
		}
		return mInstance;
	}

	private ContentValues toContentValues(BahiasBean bahia) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", bahia.getId());
		contentValues.put("codigo", bahia.getCodigo());
		contentValues.put("nombre", bahia.getNombre());
		contentValues.put("direccion", bahia.getDireccion());
		contentValues.put("latitud", bahia.getLatitud());
		contentValues.put("longitud", bahia.getLongitud());
		contentValues.put("tipo", bahia.getTipo());
		contentValues.put("limiteTurno", bahia.getLimiteTurno());
		contentValues.put("colorZonaEntrada", bahia.getColorZonaEntrada());
		contentValues.put("colorZonaEntradaBorde", bahia.getColorZonaEntradaBorde());
		contentValues.put("colorZonaSalida", bahia.getColorZonaSalida());
		contentValues.put("colorZonaSalidaBorde", bahia.getColorZonaSalidaBorde());
		return contentValues;
	}

	/**
	 * Removes every bay and the bays' zone points; the cameras' points stay.
	 */
	public void deleteAllData(){
		try{
			ourDatabase.delete("Bahia", null, null);
			PuntoCamaraDao puntoCamaraDao = PuntoCamaraDao.getInstance(ourContext);
			puntoCamaraDao.deleteAllByTipo("B");
			puntoCamaraDao.deleteAllByTipo("S");
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Returns the new row id, or -1 on error or when a bay with that id is already stored (the id
	 * column is UNIQUE); the zones are stored only with a new row.
	 */
	public long insert(BahiasBean bahia) {
		long id = -1;
		try {
			id = ourDatabase.insert("Bahia", null, toContentValues(bahia));
			if(id != -1){
				PuntoCamaraDao puntoCamaraDao = PuntoCamaraDao.getInstance(ourContext);
				puntoCamaraDao.insert(bahia.getZona(), bahia.getId(), "B");
				puntoCamaraDao.insert(bahia.getZonaSalida(), bahia.getId(), "S");
			}
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return id;
	}

	public void insert(ArrayList<BahiasBean> bahias) {
		try {
			for (BahiasBean bahia : bahias) {
				insert(bahia);
			}
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
	}
}
