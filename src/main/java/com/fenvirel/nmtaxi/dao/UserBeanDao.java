/*
 * Stores the profile of the logged-in driver in the User table. toContentValues maps a PersonaBean
 * onto every column, always writes eliminado as 0 and stamps fechaSistema with the current time.
 * getUserBean reads the row with the highest _id back into a new PersonaBean. updateMovil rewrites
 * only the vehicle columns of the row whose server id matches. Each method catches and logs its
 * exceptions at DEBUG and returns a sentinel (-1 or null) instead of throwing.
 */
package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.Date;

/**
 * Data access for the "User" table, which holds the one driver logged in on this device.
 */
public class UserBeanDao extends GenericDao {

	private static UserBeanDao mInstance;
	protected UserBeanDao(Context global){
		super(global);
		ourContext = global;
	}

	public static UserBeanDao getInstance(Context global){
		// Only the first call builds the instance, using the application context; later calls
		// return that instance unchanged.
		if(mInstance == null){
			mInstance = new UserBeanDao(global.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * _id is not written here; getUserBean reads it back and orders by it.
	 */
	private ContentValues toContentValues(PersonaBean persona) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", persona.getId());
		contentValues.put("name", persona.getName());
		contentValues.put("lastname", persona.getLastname());
		contentValues.put("fullName", persona.getFullName());
		contentValues.put("numberPhone1", persona.getNumberPhone1());
		contentValues.put("numberPhone2", persona.getNumberPhone2());
		contentValues.put("user", persona.getUser());
		contentValues.put("password", persona.getPassword());
		contentValues.put("email", persona.getEmail());
		contentValues.put("registred", persona.getRegistred());
		contentValues.put("estado", persona.getEstado());
		contentValues.put("ip", persona.getIp());
		contentValues.put("software", persona.getSoftware());
		contentValues.put("imagenPerfil", persona.getImagenPerfil());
		contentValues.put("empresaId", persona.getEmpresaId());
		contentValues.put("movil", persona.getMovil());
		contentValues.put("idDispositivo", persona.getIdDispositivo());
		contentValues.put("membresia", persona.getMembresia());
		contentValues.put("colorFondo", persona.getColorFondo());
		contentValues.put("colorTexto", persona.getColorTexto());
		contentValues.put("tipoVehiculoId", persona.getTipoVehiculoId());
		// Always 0 on write; no method in this DAO reads eliminado back.
		contentValues.put("eliminado", 0);
		// Taken when the values are built, so the stored time is the moment of this insert.
		contentValues.put("fechaSistema", Utils.dateToString(new Date()));
		return contentValues;
	}

	/**
	 * Removes the stored user; the login calls it before storing the new one.
	 */
	public void deleteAllData(){
		try{
			ourDatabase.delete("User", null, null);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Returns the new row id, or -1 on error.
	 */
	public long insert(PersonaBean persona) {
		long id = -1;
		try {
			id = ourDatabase.insert("User", null, toContentValues(persona));
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return id;
	}

	/**
	 * The vehicle of the driver with that id changed: stores the vehicle's label, device id and
	 * vehicle type from the command. Returns the number of rows changed, or -1 on error.
	 */
	public long updateMovil(NotificacionBean notificacion, long personaId) {
		long rowsAffected = -1;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("movil", notificacion.getMovil());
			contentValues.put("idDispositivo", notificacion.getIdDispositivo());
			contentValues.put("tipoVehiculoId", notificacion.getTipoVehiculoId());
			// Matches the server id column, not _id; for personaId 57 the bound argument is "57",
			// and if no row has that id the result is 0 rather than -1.
			rowsAffected = ourDatabase.update("User", contentValues, "id = ?",
					new String[]{ String.valueOf(personaId) });
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return rowsAffected;
	}

	/**
	 * The logged-in user (the last one stored), or null when there is none or on error.
	 */
	public PersonaBean getUserBean(){
		PersonaBean persona = null;
		try{
			// If more than one row exists, for example after a deleteAllData that failed, the most
			// recently inserted row wins.
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "User"
					+ " ORDER BY _id DESC LIMIT 1", null);
			// moveToFirst returns false on an empty table, so persona stays null.
			if(cursor.moveToFirst()){
				persona = new PersonaBean();
				persona.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				persona.setId(cursor.getLong(cursor.getColumnIndex("id")));
				persona.setName(cursor.getString(cursor.getColumnIndex("name")));
				persona.setLastname(cursor.getString(cursor.getColumnIndex("lastname")));
				persona.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
				persona.setNumberPhone1(cursor.getString(cursor.getColumnIndex("numberPhone1")));
				persona.setNumberPhone2(cursor.getString(cursor.getColumnIndex("numberPhone2")));
				persona.setUser(cursor.getString(cursor.getColumnIndex("user")));
				persona.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				persona.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				persona.setRegistred(cursor.getString(cursor.getColumnIndex("registred")));
				persona.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
				persona.setIp(cursor.getString(cursor.getColumnIndex("ip")));
				persona.setSoftware(cursor.getString(cursor.getColumnIndex("software")));
				persona.setImagenPerfil(cursor.getString(cursor.getColumnIndex("imagenPerfil")));
				persona.setEmpresaId(cursor.getLong(cursor.getColumnIndex("empresaId")));
				persona.setMovil(cursor.getString(cursor.getColumnIndex("movil")));
				// idDispositivo is read as a long and tipoVehiculoId as an int, the same column
				// types updateMovil writes from the notification.
				persona.setIdDispositivo(cursor.getLong(cursor.getColumnIndex("idDispositivo")));
				persona.setMembresia(cursor.getString(cursor.getColumnIndex("membresia")));
				persona.setColorFondo(cursor.getString(cursor.getColumnIndex("colorFondo")));
				persona.setColorTexto(cursor.getString(cursor.getColumnIndex("colorTexto")));
				persona.setTipoVehiculoId(cursor.getInt(cursor.getColumnIndex("tipoVehiculoId")));
			}
			cursor.close();
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return persona;
	}
}
