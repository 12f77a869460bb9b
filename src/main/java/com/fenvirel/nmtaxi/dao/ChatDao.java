/*
 * Stores chat messages and the contact list in the app's SQLite database through GenericDao's
 * ourDatabase handle, as a process-wide singleton built on the application context. Messages are
 * written one at a time and read back per contact, ordered by time. Contacts are either replaced
 * as a whole in one transaction or patched one at a time. Every method logs and swallows its
 * exceptions, returning -1 or null instead, so callers must check the result.
 */
package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Data access for the chat: the messages ("Chat") and the dispatch contacts they are exchanged with
 * ("DestinatarioMensaje"). A message is filed under its contact's id (origenId), whichever side
 * wrote it.
 */
public class ChatDao extends GenericDao {

	/**
	 * Created on first use and never replaced afterwards.
	 */
	private static ChatDao mInstance;
	protected ChatDao(Context global){
		super(global);
		ourContext = global;
	}

	public static ChatDao getInstance(Context global){
		// The application context is kept rather than the caller's, so the singleton never holds
		// an activity.
		if(mInstance == null){
			mInstance = new ChatDao(global.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * The origin's name is the message's sender (MensajeChatBean.getRemitente).
	 */
	private ContentValues toContentValues(MensajeChatBean mensaje) {
		ContentValues contentValues = new ContentValues();
		CatalogBean origen = mensaje.getOrigen();
		contentValues.put("Titulo", mensaje.getTitulo());
		// Column names must match the table exactly, including Mesaje, because
		// getListaMensajesByOrigenId reads back the same names.
		contentValues.put("Mesaje", mensaje.getMensaje());
		contentValues.put("MensajeInterno", mensaje.getMensajeInterno());
		contentValues.put("generado", mensaje.getGenerado());
		// A message with no origin is filed under contact 0.
		contentValues.put("origenId", origen != null ? origen.getId() : 0);
		contentValues.put("origen", mensaje.getRemitente());
		contentValues.put("tipo", mensaje.getTipo());
		// Booleans are stored as integers through Utils.toInt and read back with Utils.toBoolean.
		contentValues.put("leer", Utils.toInt(mensaje.isLeer()));
		contentValues.put("mensajeFrom", Utils.toInt(mensaje.isFromMe()));
		// fechaSistema records when the row was stored, which is separate from generado.
		contentValues.put("fechaSistema", Utils.dateToString(new Date()));
		return contentValues;
	}

	private ContentValues toContentValues(CatalogBean contacto) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("Destinatarioid", contacto.getId());
		contentValues.put("descripcion", contacto.getDescription());
		contentValues.put("foto", contacto.getValue());
		contentValues.put("color", contacto.getType());
		return contentValues;
	}

	public long insert(MensajeChatBean mensaje) {
		long id = -1;
		try {
			// SQLiteDatabase.insert returns -1 on a database error rather than throwing. The catch
			// covers failures while building the values, such as getRemitente.
			id = ourDatabase.insert("Chat", null, toContentValues(mensaje));
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return id;
	}

	/**
	 * The conversation with one contact, oldest first. Returns null on error.
	 */
	public ArrayList<MensajeChatBean> getListaMensajesByOrigenId(long origenId){
		ArrayList<MensajeChatBean> mensajes = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Chat"
					+ " WHERE origenId = ? ORDER BY generado, _id",
					new String[]{ String.valueOf(origenId) });
			mensajes = new ArrayList<MensajeChatBean>();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				MensajeChatBean mensaje = new MensajeChatBean();
				mensaje.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				mensaje.setTitulo(cursor.getString(cursor.getColumnIndex("Titulo")));
				mensaje.setMensaje(cursor.getString(cursor.getColumnIndex("Mesaje")));
				mensaje.setMensajeInterno(cursor.getString(cursor.getColumnIndex("MensajeInterno")));
				mensaje.setGenerado(cursor.getLong(cursor.getColumnIndex("generado")));
				mensaje.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
				mensaje.setLeer(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("leer"))));
				mensaje.setFromMe(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("mensajeFrom"))));
				CatalogBean origen = new CatalogBean();
				origen.setId(cursor.getLong(cursor.getColumnIndex("origenId")));
				origen.setDescription(cursor.getString(cursor.getColumnIndex("origen")));
				mensaje.setOrigen(origen);
				// The sender's name is set on both the origin and origenNombre.
				mensaje.setOrigenNombre(origen.getDescription());
				mensajes.add(mensaje);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return mensajes;
	}

	/**
	 * The stored contacts: id, name (description), picture URL (value) and colour (type). Returns
	 * null on error.
	 */
	public ArrayList<CatalogBean> listaAdmintradores(){
		ArrayList<CatalogBean> contactos = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "DestinatarioMensaje"
					+ " ORDER BY _id", null);
			contactos = new ArrayList<CatalogBean>();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				CatalogBean contacto = new CatalogBean();
				contacto.setId(cursor.getLong(cursor.getColumnIndex("Destinatarioid")));
				contacto.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")));
				contacto.setValue(cursor.getString(cursor.getColumnIndex("foto")));
				contacto.setType(cursor.getString(cursor.getColumnIndex("color")));
				contactos.add(contacto);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return contactos;
	}

	/**
	 * Replaces the stored contacts with the list given (the full list from the server); on error
	 * the old ones stay.
	 */
	public void insertDestinario(ArrayList<CatalogBean> contactos){
		try{
			// The delete and the inserts share one transaction. endTransaction without
			// setTransactionSuccessful rolls everything back, so a failed insert restores the old
			// list.
			ourDatabase.beginTransaction();
			try{
				ourDatabase.delete("DestinatarioMensaje", null, null);
				for (CatalogBean contacto : contactos) {
					// insertOrThrow, unlike insert, throws on failure. That skips
					// setTransactionSuccessful and causes the rollback.
					ourDatabase.insertOrThrow("DestinatarioMensaje", null, toContentValues(contacto));
				}
				ourDatabase.setTransactionSuccessful();
			}finally{
				ourDatabase.endTransaction();
			}
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Rewrites the stored contact with the same id from the fields the update carries (name,
	 * picture, colour); fields it leaves null keep their value.
	 */
	public long actualizarDestinario(CatalogBean contacto){
		long rowsAffected = -1;
		try{
			ContentValues contentValues = toContentValues(contacto);
			// The id only selects the row and is never rewritten.
			contentValues.remove("Destinatarioid");
			for (String columna : new String[]{"descripcion", "foto", "color"}) {
				// For example, an update that carries only a new colour leaves just the color
				// column, so the name and picture keep their stored values.
				if(contentValues.get(columna) == null) contentValues.remove(columna);
			}
			// When there is nothing to change, no update runs and -1 is returned, the same as on
			// error. Otherwise the result is the number of rows changed, which is 0 when no
			// contact has that id.
			if(contentValues.size() > 0){
				rowsAffected = ourDatabase.update("DestinatarioMensaje", contentValues,
						"Destinatarioid = ?", new String[]{ String.valueOf(contacto.getId()) });
			}
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return rowsAffected;
	}
}
