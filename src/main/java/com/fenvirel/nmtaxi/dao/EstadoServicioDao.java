package com.fenvirel.nmtaxi.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.basedato.NMTaxiBaseDato;
import com.fenvirel.nmtaxi.modelo.CatalogBean;

import java.util.ArrayList;

/**
 * Data access for the "EstadoServicio" table: the service cancel reasons.
 */
public class EstadoServicioDao extends GenericDao {

	private static EstadoServicioDao mInstance;
	protected EstadoServicioDao(Context global){
		super(global);
		ourContext = global;
	}

	/**
	 * NMTaxiBaseDato's upgrade builds this DAO while the database is still opening, when no handle
	 * can be had; an instance left without one is built again on the next call.
	 */
	public static EstadoServicioDao getInstance(Context global){
		if(mInstance == null || mInstance.ourDatabase == null){
			mInstance = new EstadoServicioDao(global.getApplicationContext());
		}
		return mInstance;
	}

	public void deleteAllData(){
		try{
			ourDatabase.delete("EstadoServicio", null, null);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Adds the cancel reasons 200 to 206 through NMTaxiBaseDato's own seeder.
	 */
	public void dummyData(){
		try{
			NMTaxiBaseDato.getInstance(ourContext).dummyDataEstadoCancelacionWithVisible(ourDatabase);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * The reasons the driver may pick (ocultar = 0), by id: the state id as id and its name as
	 * description. Returns null on error.
	 */
	public ArrayList<CatalogBean> getAll(){
		ArrayList<CatalogBean> estados = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "EstadoServicio"
					+ " WHERE ocultar = ? ORDER BY id", new String[]{ String.valueOf(0) });
			estados = new ArrayList<CatalogBean>();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				CatalogBean estado = new CatalogBean();
				estado.setId(cursor.getLong(cursor.getColumnIndex("id")));
				estado.setDescription(cursor.getString(cursor.getColumnIndex("nombre")));
				estados.add(estado);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return estados;
	}
}
