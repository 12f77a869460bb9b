package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

/**
 * Data access for the speed cameras ("Camara"). A camera's zone goes to "PuntoCamara" under the
 * camera's row id with tipo "C".
 */
public class CamarasDao extends GenericDao {

	private static CamarasDao mInstance;
	protected CamarasDao(Context global){
		super(global);
		ourContext = global;
	}

	public static CamarasDao getInstance(Context global){
		if(mInstance == null){
			mInstance = new CamarasDao(global.getApplicationContext());
		}
		return mInstance;
	}

	private ContentValues toContentValues(CamaraBean camara) {
		ContentValues contentValues = new ContentValues();
		// A camera from the server keeps its id; a new one gets the next row id.
		if(camara.getCamaraId() > 0) contentValues.put("camaraId", camara.getCamaraId());
		contentValues.put("localidad", camara.getLocalidad());
		contentValues.put("direccion", camara.getDireccion());
		contentValues.put("latitud", camara.getLatitud());
		contentValues.put("longitud", camara.getLongitud());
		contentValues.put("codigoTipo", camara.getTipo());
		contentValues.put("velocidad", camara.getVelocidad());
		contentValues.put("sentido", camara.getSentido());
		contentValues.put("radioInterno", camara.getRadioInterno());
		contentValues.put("radioMedio", camara.getRadioMedio());
		contentValues.put("radioExterno", camara.getRadioExterno());
		contentValues.put("estado", camara.getEstado());
		contentValues.put("fechaSistema", Utils.dateToString(new Date()));
		return contentValues;
	}

	/**
	 * Removes every camera and the cameras' zone points; the bays' points stay.
	 */
	public void deleteAllData(){
		try{
			ourDatabase.delete("Camara", null, null);
			PuntoCamaraDao.getInstance(ourContext).deleteAllByTipo("C");
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Returns the row id (the camera's own id when it has one), or -1 on error. The zone points
	 * are stored under that row id.
	 */
	public long insert(CamaraBean camara) {
		long id = -1;
		try {
			id = ourDatabase.insert("Camara", null, toContentValues(camara));
			if(id != -1){
				PuntoCamaraDao.getInstance(ourContext).insert(camara.getZona(), id, "C");
			}
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return id;
	}

	/**
	 * Every stored camera with its zone. Returns null on error.
	 */
	public ArrayList<CamaraBean> getAllCamaraBean(){
		ArrayList<CamaraBean> camaras = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Camara", null);
			camaras = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return camaras;
	}

	/**
	 * The cameras placed within radioMetros metres of the point, each with its zone so that
	 * CamaraBean.inArea can test it. The query first keeps the cameras inside a box a little larger
	 * than the circle, then the distance is measured for each. Returns null on error.
	 */
	public ArrayList<CamaraBean> getAllCamaraBeanByLatLng(LatLng latLng, int radioMetros){
		ArrayList<CamaraBean> camaras = null;
		try{
			// One degree of latitude is about 111 km; a degree of longitude shrinks with the
			// cosine of the latitude.
			double deltaLatitud = radioMetros / 110000.0;
			double deltaLongitud = deltaLatitud / Math.max(Math.cos(Math.toRadians(latLng.latitude)), 0.01);
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Camara"
					+ " WHERE latitud BETWEEN ? AND ? AND longitud BETWEEN ? AND ?",
					new String[]{
					String.valueOf(latLng.latitude - deltaLatitud),
					String.valueOf(latLng.latitude + deltaLatitud),
					String.valueOf(latLng.longitude - deltaLongitud),
					String.valueOf(latLng.longitude + deltaLongitud)});
			camaras = new ArrayList<CamaraBean>();
			float[] distancia = new float[1];
			for (CamaraBean camara : toListOfEntities(cursor)) {
				Location.distanceBetween(latLng.latitude, latLng.longitude,
						camara.getLatitud(), camara.getLongitud(), distancia);
				if(distancia[0] <= radioMetros){
					camaras.add(camara);
				}
			}
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return camaras;
	}

	/**
	 * Closes the cursor after reading; each camera gets its zone points in stored order.
	 */
	private ArrayList<CamaraBean> toListOfEntities(Cursor cursor) {
		ArrayList<CamaraBean> entities = new ArrayList<CamaraBean>();
		if(cursor != null){
			PuntoCamaraDao puntoCamaraDao = PuntoCamaraDao.getInstance(ourContext);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				CamaraBean camara = new CamaraBean();
				long camaraId = cursor.getLong(cursor.getColumnIndex("camaraId"));
				camara.setCamaraId(camaraId);
				camara.setLocalidad(cursor.getString(cursor.getColumnIndex("localidad")));
				camara.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
				camara.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
				camara.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
				camara.setTipo(cursor.getInt(cursor.getColumnIndex("codigoTipo")));
				camara.setVelocidad(cursor.getDouble(cursor.getColumnIndex("velocidad")));
				camara.setSentido(cursor.getString(cursor.getColumnIndex("sentido")));
				camara.setRadioInterno(cursor.getDouble(cursor.getColumnIndex("radioInterno")));
				camara.setRadioMedio(cursor.getDouble(cursor.getColumnIndex("radioMedio")));
				camara.setRadioExterno(cursor.getDouble(cursor.getColumnIndex("radioExterno")));
				camara.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
				camara.setZona(puntoCamaraDao.getAllPuntoCamaraBeanByCamara(camaraId, "C"));
				entities.add(camara);
				cursor.moveToNext();
			}
			if(!cursor.isClosed())
				cursor.close();
		}
		return entities;
	}
}
