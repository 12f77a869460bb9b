/*
 * Saves profile catalog entries (CatalogBean) in the "Perfil" table and reads them back per user
 * through one shared instance. toContentValues maps a bean to columns for insert and update. Both
 * queries pass their cursor to toListOfEntities, which builds the beans and closes the cursor, and
 * toEntity keeps only the first. Each data method logs and swallows its exceptions, returning -1,
 * null or nothing.
 */
package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PerfilDao extends GenericDao {

	private static PerfilDao mInstance;
	protected PerfilDao(Context global){
		super(global);
		ourContext = global;
	}

	/**
	 * Only the first call creates the instance, keeping that call's application context; later
	 * arguments are ignored.
	 */
	public static PerfilDao getInstance(Context global){
		if(mInstance == null){
			mInstance = new PerfilDao(global.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Stores the catalog "id" and user_id as ordinary columns. fechaSistema is set to the current
	 * time on every insert and update.
	 */
	private ContentValues toContentValues(CatalogBean catalogo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("user_id", catalogo.getUserId());
		contentValues.put("id", catalogo.getId());
		contentValues.put("code", catalogo.getCode());
		contentValues.put("description", catalogo.getDescription());
		contentValues.put("value", catalogo.getValue());
		contentValues.put("type", catalogo.getType());
		contentValues.put("state",catalogo.getState() );
		contentValues.put("fechaSistema", Utils.dateToString(new Date()));
		return contentValues;
	}

	public void deleteAllData(){
		try{
			// A null where clause makes SQLiteDatabase.delete remove every row of the table.
			ourDatabase.delete("Perfil", null, null);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	public long insert(CatalogBean catalogo) {
		long id = -1;
		try {
			ContentValues contentValues = toContentValues(catalogo);
			id = ourDatabase.insert("Perfil", null, contentValues);
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return id;
	}

	/**
	 * Matches on the catalog "id" column, not on user_id, so every row with that id is rewritten
	 * whatever its user.
	 */
	public long update(CatalogBean catalogo) {
		long rowsAffected = -1;
		try {
			ContentValues contentValues = toContentValues(catalogo);
			rowsAffected = ourDatabase.update("Perfil", contentValues, "id"
					+ "=?",
					new String[] { String.valueOf(catalogo.getId()) });
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return rowsAffected;
	}
	
    /**
     * Returns the first row for the user's _id, with no ORDER BY. Returns null when there are no
     * rows. A null usuario throws inside the try and also yields null.
     */
    public CatalogBean getPerfilByUser(PersonaBean usuario){
		CatalogBean catalogo = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Perfil"
						+ " WHERE user_id=?",
					new String[]{ String.valueOf(usuario.get_id()) }) ;

			catalogo = toEntity(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return catalogo;
	}
	
	/**
	 * Returns all rows for the user, an empty list when there are none, and null only on an
	 * exception.
	 */
	public List<CatalogBean> getAllPerfilByUser(PersonaBean usuario){
		List<CatalogBean> lista = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Perfil"
						+ " WHERE user_id=?",
					new String[]{ String.valueOf(usuario.get_id()) }) ;

			lista = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return lista;
	}

	private CatalogBean toEntity(Cursor cursor) {
		CatalogBean catalogo = null;
		if(cursor != null){
			List<CatalogBean> datos = toListOfEntities(cursor);
			if(datos != null && datos.size() > 0)
				catalogo = datos.get(0);
		}
		return catalogo;
	}

	/**
	 * An empty cursor gives an empty list, and the cursor is always closed before returning.
	 */
	private List<CatalogBean> toListOfEntities(Cursor cursor) {
		List<CatalogBean> entities = new ArrayList<CatalogBean>();
		if(cursor != null){
			cursor.moveToFirst();


			while(!cursor.isAfterLast()){
				CatalogBean catalogo = new CatalogBean();
				catalogo.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
				catalogo.setId(cursor.getLong(cursor.getColumnIndex("id")));
				catalogo.setCode(cursor.getString(cursor.getColumnIndex("code")));
				catalogo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				catalogo.setValue(cursor.getString(cursor.getColumnIndex("value")));
				catalogo.setType(cursor.getString(cursor.getColumnIndex("type")));
				catalogo.setState(cursor.getString(cursor.getColumnIndex("state")));
				
				entities.add(catalogo);
				cursor.moveToNext();
			}
			if(!cursor.isClosed())
				cursor.close();
		}
		
		return entities;
	}


}
