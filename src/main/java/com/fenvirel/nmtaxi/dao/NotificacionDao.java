/*
 * Stores taxi service notifications in the "Notificacion" SQLite table and reads them back as
 * NotificacionBean objects through one shared instance. Writes go through toContentValues, which
 * maps the bean fields to columns. Reads run SQL and pass the cursor to toListOfEntities, which
 * builds the beans and closes the cursor, and toEntity keeps only the first row. Queries that
 * filter by a list of types pair crearMarcadores, which writes the "?" placeholders, with a
 * crearParametros overload that fills the matching arguments in the same order. Each data method
 * catches its exceptions, logs them and returns -1, null or nothing.
 */
package com.fenvirel.nmtaxi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvirel.nmtaxi.basedato.NMTaxiContract.EstadoServicio;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotificacionDao extends GenericDao {

	/**
	 * Single shared instance, created lazily by getInstance and never replaced in this class.
	 */
	private static NotificacionDao mInstance;
	protected NotificacionDao(Context global){
		super(global);
		ourContext = global;
	}

	/**
	 * Only the first call creates the instance, and it keeps that call's application context
	 * rather than the one passed in, so an Activity context is not held. Later calls ignore their
	 * argument.
	 */
	public static NotificacionDao getInstance(Context global){
		if(mInstance == null){
			mInstance = new NotificacionDao(global.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Builds the column map used by insert, update and setEstadoServicio(NotificacionBean). It has
	 * no "_id", so inserts get a key assigned by the database and updates leave the key alone. It
	 * also has no "fechaUsuarioAbordo", which only the state setters write.
	 */
	private ContentValues toContentValues(NotificacionBean notificacion) {
		ContentValues contentValues = new ContentValues();
		// Every write through this map sets eliminado to 0, including updates of an existing row.
		contentValues.put("eliminado", 0);
		contentValues.put("evento", notificacion.getEvento());
		contentValues.put("fecha", notificacion.getLongDate());
		contentValues.put("requiereAtencion", Utils.toInt(notificacion.isRequiereAtencion()));
		contentValues.put("idDispositivo", notificacion.getIdDispositivo());
		contentValues.put("msg", notificacion.getMsg());
		contentValues.put("msgInterno", notificacion.getMensajeInterno());
		contentValues.put("placa", notificacion.getPlaca());
		contentValues.put("vibration", notificacion.getVibration());
		// fechaSistema is the notification's own timestamp (getLongDate, used as milliseconds by
		// Date) formatted by Utils.dateToString, not the time of the write.
		contentValues.put("fechaSistema", Utils.dateToString(new Date(notificacion.getLongDate())));
		contentValues.put("titulo", notificacion.getTitulo());
		contentValues.put("type", notificacion.getType());
		contentValues.put("latitud", notificacion.getLatitud());
		contentValues.put("longitud", notificacion.getLongitud());
		contentValues.put("servicioId", notificacion.getServicioId());
		contentValues.put("cliente", notificacion.getNombreCliente());
		contentValues.put("telefono", notificacion.getTelefonoCliente());
		contentValues.put("imagen", notificacion.getImagen());
		contentValues.put("observaciones", notificacion.getObservaciones());
		contentValues.put("edificio", notificacion.getEdificio());
		contentValues.put("pendiente", Utils.toInt(notificacion.isPendiente()));
		contentValues.put("estado", notificacion.getEstadoId());
		contentValues.put("appCliente", Utils.toInt(notificacion.isServicioAppCliente()));
		contentValues.put("hasDestino", Utils.toInt(notificacion.hasDestino()));
		contentValues.put("destinoDescripcion", notificacion.getDestinoDescripcion());
		contentValues.put("destinoDireccion", notificacion.getDestinoDireccion());
		contentValues.put("destinoLatitud", notificacion.getDestinoLatitud());
		contentValues.put("destinoLongitud", notificacion.getDestinoLongitud());
		contentValues.put("valor", notificacion.getValor());
		contentValues.put("informacionAdicional", notificacion.getInformacionAdicional());
		contentValues.put("informacionAdicionalColor", notificacion.getInformacionAdicionalColor());
		contentValues.put("precioPrecargado", Utils.toInt(notificacion.isPrecioPrecargado()));
		contentValues.put("precioSugerido", notificacion.getPrecioSugerido());
		contentValues.put("reserva", Utils.toInt(notificacion.isReserva()));
		contentValues.put("reservaTiempo", notificacion.getReservaTiempo());
		contentValues.put("informacionReserva", notificacion.getInformacionReserva());
		return contentValues;
	}

	/**
	 * Keeps rows whose estado is one of four active states (TAXISTA_ACEPTA, USUARIO_ABORDO,
	 * ESPERANDO_USUARIO, TAXISTA_ACEPTA_RESERVA) and deletes every other row.
	 */
	public void deleteAllData(){
		try{
			// The IS NULL branch is needed because in SQL "estado != ?" is never true for a NULL
			// estado, so without it rows with no state would not be deleted.
			ourDatabase.delete("Notificacion", "(estado != ? AND estado != ? " +
					"AND estado != ? AND estado != ?) OR estado IS NULL", 
					new String[]{String.valueOf(EstadoServicio.TAXISTA_ACEPTA),
					String.valueOf(EstadoServicio.USUARIO_ABORDO),
					String.valueOf(EstadoServicio.ESPERANDO_USUARIO),
					String.valueOf(EstadoServicio.TAXISTA_ACEPTA_RESERVA)} );
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws.
	 */
	public long insert(NotificacionBean notificacion) {
		long id = -1;
		try {
			ContentValues contentValues = toContentValues(notificacion);
			id = ourDatabase.insert("Notificacion", null, contentValues);
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return id;
	}

	/**
	 * Inserts rows one at a time with no enclosing transaction. A failing row is logged inside
	 * insert(NotificacionBean), and the loop moves on to the next, so rows stored earlier remain.
	 */
	public void insert(ArrayList<NotificacionBean> notificaciones) {
		try {
			for (NotificacionBean notificacion : notificaciones) {
				insert(notificacion);
			}
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
	}

	/**
	 * Rewrites every mapped column of the row whose _id equals the bean's id. Returns the number
	 * of rows changed, 0 if no row matches, or -1 on an exception.
	 */
	public long update(NotificacionBean notificacion) {
		long rowsAffected = -1;
		try {
			ContentValues contentValues = toContentValues(notificacion);
			rowsAffected = ourDatabase.update("Notificacion", contentValues, "_id"
					+ "=?",
					new String[] { String.valueOf(notificacion.getId()) });
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return rowsAffected;
	}

	/**
	 * Full-row update like update(), plus fechaUsuarioAbordo when the new state is USUARIO_ABORDO.
	 * A state of 0 or less writes nothing and returns -1, the same value a failure returns.
	 */
	public long setEstadoServicio(NotificacionBean notificacion) {
		long rowsAffected = -1;
		try {
			long estado = notificacion.getEstadoId();
			if(estado > 0){
				ContentValues contentValues = new ContentValues(toContentValues(notificacion));
				contentValues.put("estado", estado );
			    // The boarding time is written only on the change to USUARIO_ABORDO; other states
			    // leave any earlier value in place.
			    if(estado == EstadoServicio.USUARIO_ABORDO){ contentValues.put("fechaUsuarioAbordo", notificacion.getFechausuarioAbordo()); }
				rowsAffected = ourDatabase.update("Notificacion", contentValues, "_id"
						+ "=?",
						new String[] { String.valueOf(notificacion.getId()) });
			}
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return rowsAffected;
	}
	
	/**
	 * Changes only estado, pendiente (cleared to 0) and, on boarding, fechaUsuarioAbordo. It does
	 * this on every row that shares the bean's servicioId, so the returned count can be above 1. A
	 * state of 0 or less returns -1 without touching the table.
	 */
	public long setEstadoServicioByServicioId(NotificacionBean notificacion) {
		long rowsAffected = -1;
		try {
			long estado = notificacion.getEstadoId();
			if(estado > 0){
				ContentValues contentValues = new ContentValues();
				contentValues.put("estado", estado );
				contentValues.put("pendiente", 0);
			    if(estado == EstadoServicio.USUARIO_ABORDO){ contentValues.put("fechaUsuarioAbordo", notificacion.getFechausuarioAbordo()); }
				rowsAffected = ourDatabase.update("Notificacion", contentValues, "servicioId"
						+ "=?",
						new String[] { String.valueOf(notificacion.getServicioId()) });
			}
		} catch (Exception e) {
			log(Log.DEBUG, e );
		}
		return rowsAffected;
	}

    /**
     * Writes estado alone on every row with this servicioId and leaves pendiente and the boarding
     * time as they are. A state of 0 or less returns -1.
     */
    public long setEstadoServicio(long servicioId, int state){
        long rowsAffected = -1;
        try {
            if(state > 0){
                ContentValues contentValues = new ContentValues();
                contentValues.put("estado", state );
                rowsAffected = ourDatabase.update("Notificacion", contentValues, "servicioId"
                                + "=?",
                        new String[] { String.valueOf(servicioId) });
            }
        } catch (Exception e) {
            log(Log.DEBUG, e );
        }
        return rowsAffected;
    }

	/**
	 * Looks for a non-deleted row of type 2 with a positive servicioId in one of the six listed
	 * states. No ORDER BY is given, so when several rows match, the result is whichever row SQLite
	 * yields first. Returns null when nothing matches or on an exception.
	 */
	public NotificacionBean getServicioActual(){
		NotificacionBean notificacion = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Notificacion"
						+ " WHERE eliminado = 0 "
						+ "AND estado in (?,?,?,?,?,?) "
						+ "AND type = 2 "
						+ "AND servicioId > 0", 
						new String[]{
						String.valueOf(EstadoServicio.SOLICITUD),
						String.valueOf(EstadoServicio.ASIGNACION),
						String.valueOf(EstadoServicio.REASIGNACION),
						String.valueOf(EstadoServicio.TAXISTA_ACEPTA),
						String.valueOf(EstadoServicio.ESPERANDO_USUARIO),
						String.valueOf(EstadoServicio.USUARIO_ABORDO)
						}) ;

			if(cursor != null){
				notificacion = toEntity(cursor);
			}
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificacion;
	}

	/**
	 * Returns the newest pending row, because _id DESC puts the highest id first and toEntity
	 * keeps only that one. Neither eliminado nor estado is checked.
	 */
	public NotificacionBean getServicioPediente(){
		NotificacionBean notificacion = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Notificacion"
						+ " WHERE pendiente = 1 "
						+ "ORDER BY _id DESC", null);

			if(cursor != null){
				notificacion = toEntity(cursor);
			}
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificacion;
	}

    /**
     * Matches on servicioId alone, with no filter on eliminado or type. When several rows share
     * the id, the first row SQLite returns is used.
     */
    public NotificacionBean getByServicioId(final long servicioId){
        NotificacionBean notificacion = null;
        try{
            Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Notificacion"
                    + " WHERE servicioId = ?", new String[]{ String.valueOf(servicioId) });

            if(cursor != null){
                notificacion = toEntity(cursor);
            }
        }catch(Exception e){
            log(Log.DEBUG, e);
        }
        return notificacion;
    }
	
	/**
	 * Returns at most 500 rows, newest _id first. A null types list applies no type filter. An
	 * empty list adds "type = -1", which needs no arguments. For example, types [1, 3] give "WHERE
	 * type IN (?,?)" with the arguments {"1","3"}.
	 */
	public ArrayList<NotificacionBean> getLast20(List<Integer> types){
		ArrayList<NotificacionBean> notificaciones = null;
		try{
			
	    	String sql = "SELECT * FROM " + "Notificacion";
    		if(types != null){
    			if(types.size() > 0)
    				sql += " WHERE type IN (" + crearMarcadores(types.size()) + ")";
    			else sql += " WHERE type = -1";
    		}
                									
	    	sql += " order by _id DESC LIMIT 500";
	    		    	
	    	// With null or empty types this array is empty, which matches a query that has no
	    	// placeholders.
	    	String[] parametros = crearParametros(types);
			
			Cursor cursor = ourDatabase.rawQuery(sql, parametros); 
												
			notificaciones = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificaciones;
	}

	/**
	 * At most 20 rows for one device, newest first; types are handled as in the other overload.
	 * For example, device 7 with types [2] gives "idDispositivo = ? AND type IN (?)" with the
	 * arguments {"7","2"}. The device id must come first because its placeholder comes first.
	 */
	public ArrayList<NotificacionBean> getLast20(long idDispositivo, List<Integer> types){
		ArrayList<NotificacionBean> notificaciones = null;
		try{
			
	    	String sql = "SELECT * FROM " + "Notificacion" + " WHERE idDispositivo = ? ";
	    	
    		if(types != null){
    			if(types.size() > 0)
    				sql += " AND type IN (" + crearMarcadores(types.size()) + ")";
    			else sql += " AND type = -1";
    		}
                									
	    	sql += " order by _id DESC LIMIT 20";
	    		    	
	    	String[] parametros = crearParametros(idDispositivo, types);
			
			Cursor cursor = ourDatabase.rawQuery(sql, parametros); 
												
			notificaciones = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificaciones;
	}

	/**
	 * Both bounds are inclusive and are compared with the stored fecha, which is the getLongDate
	 * value. There is no ordering or limit.
	 */
	public ArrayList<NotificacionBean> getAllByFecha(long fechaI, long fechaF){
		ArrayList<NotificacionBean> notificaciones = null;
		try{
	    	String sql = "SELECT * FROM " + "Notificacion" + " WHERE fecha >= ? AND fecha <= ?";
	    		    	
			Cursor cursor = ourDatabase.rawQuery(sql, new String[]{Long.toString(fechaI),
					Long.toString(fechaF)} ); 
												
			notificaciones = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificaciones;
	}

	/**
	 * Same inclusive range, restricted to one exact type.
	 */
	public ArrayList<NotificacionBean> getAllByFechaAndType(long fechaI, long fechaF, int type){
		ArrayList<NotificacionBean> notificaciones = null;
		try{
	    	String sql = "SELECT * FROM " + "Notificacion" + " WHERE fecha >= ? AND fecha <= ? "
	    			+ "AND type = ?";
	    		    	
			Cursor cursor = ourDatabase.rawQuery(sql, new String[]{Long.toString(fechaI),
					Long.toString(fechaF), Integer.toString(type)} ); 
												
			notificaciones = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificaciones;
	}

	/**
	 * The type list is handled as in getLast20, and the arguments follow the placeholder order:
	 * fechaI, fechaF, then the types.
	 */
	public ArrayList<NotificacionBean> getAllByFechaAndType(long fechaI, long fechaF, List<Integer> types){
		ArrayList<NotificacionBean> notificaciones = null;
		try{
	    	String sql = "SELECT * FROM " + "Notificacion" + " WHERE fecha >= ? AND fecha <= ? ";
        	
	    	if(types != null){
    			if(types.size() > 0)
    				sql += " AND type IN (" + crearMarcadores(types.size()) + ")";
    			else sql += " AND type = -1";
    		}
	    		    	
			Cursor cursor = ourDatabase.rawQuery(sql, crearParametros(fechaI, fechaF, types)); 
												
			notificaciones = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificaciones;
	}

	/**
	 * The arguments follow placeholder order: device, range, types. For example, device 7, range
	 * 100..200 and types [1, 4] give {"7","100","200","1","4"}.
	 */
	public ArrayList<NotificacionBean> getAllByFechaAndType(long idDispositivo, long fechaI, long fechaF, List<Integer> types){
		ArrayList<NotificacionBean> notificaciones = null;
		try{
	    	String sql = "SELECT * FROM " + "Notificacion" + " WHERE idDispositivo = ? AND "
	    			+ "fecha >= ? AND fecha <= ? ";
        	
	    	if(types != null){
    			if(types.size() > 0)
    				sql += " AND type IN (" + crearMarcadores(types.size()) + ")";
    			else sql += " AND type = -1";
    		}
	    		    	
			Cursor cursor = ourDatabase.rawQuery(sql, crearParametros(idDispositivo, fechaI, fechaF, types));
												
			notificaciones = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificaciones;
	}


	/**
	 * Joins length "?" marks with commas. For example, length 3 gives "?,?,?", which is five
	 * characters, the length*2-1 capacity. It throws below 1, and callers avoid that by writing
	 * "type = -1" for an empty list.
	 */
	private String crearMarcadores(int length) {
        if (length < 1) {
          throw new RuntimeException("No placeholders");
        } else {
          StringBuilder sb = new StringBuilder(length * 2 - 1);
          sb.append("?");
          for (int i = 1; i < length; i++) {
            sb.append(",?");
          }
          return sb.toString();
        }
    }
	
	
	/**
	 * Fills arguments in placeholder order: the two range bounds, then each type as a string. A
	 * null list counts as empty, so the array then holds only the fixed arguments, matching a
	 * query that got no IN clause.
	 */
	private String[] crearParametros(long fechaI, long fechaF, List<Integer> types) {
		if (types == null) types = Collections.emptyList();
		String[] params = new String[types.size()+2];
		params[0] = Long.toString(fechaI);    
		params[1] = Long.toString(fechaF); 
		int count = 2;
		
		for (Integer type : types) {
			params[count] = Integer.toString(type);
			count++;
		}
        return params;
    }
	
	/**
	 * Same layout with the device id first, so the array size is types.size() + 3.
	 */
	private String[] crearParametros(long idDispositivo, long fechaI, long fechaF, List<Integer> types) {
		if (types == null) types = Collections.emptyList();
		String[] params = new String[types.size()+3];
		params[0] = Long.toString(idDispositivo);    
		params[1] = Long.toString(fechaI);
		params[2] = Long.toString(fechaF);
		int count = 3;
		
		for (Integer type : types) {
			params[count] = Integer.toString(type);
			count++;
		}
        return params;
    }
	
	/**
	 * Holds only the type arguments. For a null or empty list it returns an empty array.
	 */
	private String[] crearParametros(List<Integer> types) {
		if (types == null) types = Collections.emptyList();
		String[] params = new String[types.size()];
		int count = 0;
		
		for (Integer type : types) {
			params[count] = Integer.toString(type);
			count++;
		}
        return params;
    }
	
	/**
	 * Device id first, then the types, so the array size is types.size() + 1.
	 */
	private String[] crearParametros(long idDispositivo, List<Integer> types) {
		if (types == null) types = Collections.emptyList();
		String[] params = new String[types.size()+1];
		params[0] = Long.toString(idDispositivo); 
		int count = 1;
		
		for (Integer type : types) {
			params[count] = Integer.toString(type);
			count++;
		}
        return params;
    }

	/**
	 * Returns up to 200 rows of one type that have a positive servicioId, newest first.
	 */
	public ArrayList<NotificacionBean> getAllByTypeId(int type){
		ArrayList<NotificacionBean> notificaciones = null;
		try{
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "Notificacion"
						+ " WHERE servicioId > 0 "
						+ "AND type = ? "
						+ "ORDER BY _id DESC LIMIT 200",
						new String[]{Integer.toString(type)});
			notificaciones = toListOfEntities(cursor);
		}catch(Exception e){
			log(Log.DEBUG, e );
		}
		return notificaciones;
	}

	/**
	 * Reads the whole cursor through toListOfEntities and keeps row 0. The cursor is closed and
	 * any extra rows are discarded. Returns null when there are no rows.
	 */
	private NotificacionBean toEntity(Cursor cursor) {
		NotificacionBean notificacion = null;
		if(cursor != null){
			ArrayList<NotificacionBean> datos = toListOfEntities(cursor);
			if(datos != null && datos.size() > 0)
				notificacion = datos.get(0);
		}
		return notificacion;
	}

	/**
	 * Maps each row by column name, so the column order of SELECT * does not matter. An empty
	 * cursor gives an empty list, because after moveToFirst isAfterLast is already true and the
	 * loop does not run. The cursor is closed here, so callers must not use it again.
	 */
	private ArrayList<NotificacionBean> toListOfEntities(Cursor cursor) {
		ArrayList<NotificacionBean> entities = new ArrayList<NotificacionBean>();
		if(cursor != null){
			cursor.moveToFirst();


			while(!cursor.isAfterLast()){
				NotificacionBean notificacion = new NotificacionBean();
				notificacion.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				notificacion.setEvento(cursor.getInt(cursor.getColumnIndex("evento")));
				notificacion.setLongDate(cursor.getLong(cursor.getColumnIndex("fecha")));
				notificacion.setRequiereAtencion(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("requiereAtencion"))));
				notificacion.setIdDispositivo(cursor.getInt(cursor.getColumnIndex("idDispositivo")));
				notificacion.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				notificacion.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
				notificacion.setVibration(cursor.getInt(cursor.getColumnIndex("vibration")));
				notificacion.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
				notificacion.setType(cursor.getInt(cursor.getColumnIndex("type")));
				notificacion.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
				notificacion.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
				notificacion.setServicioId(cursor.getLong(cursor.getColumnIndex("servicioId")));
				notificacion.setNombreCliente(cursor.getString(cursor.getColumnIndex("cliente")));
				notificacion.setTelefonoCliente(cursor.getString(cursor.getColumnIndex("telefono")));
				notificacion.setEstadoId(cursor.getLong(cursor.getColumnIndex("estado")));
				notificacion.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
				notificacion.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				notificacion.setEdificio(cursor.getString(cursor.getColumnIndex("edificio")));
				notificacion.setPendiente(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("pendiente"))));
				notificacion.setServicioAppCliente(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("appCliente"))));
				notificacion.setMensajeInterno(cursor.getString(cursor.getColumnIndex("msgInterno")));
				notificacion.setHasDestino(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("hasDestino"))));
				notificacion.setDestinoDescripcion(cursor.getString(cursor.getColumnIndex("destinoDescripcion")));
				notificacion.setDestinoDireccion(cursor.getString(cursor.getColumnIndex("destinoDireccion")));
				notificacion.setDestinoLatitud(cursor.getDouble(cursor.getColumnIndex("destinoLatitud")));
				notificacion.setDestinoLongitud(cursor.getDouble(cursor.getColumnIndex("destinoLongitud")));
				// These trailing columns are read only when getColumnIndex finds them, since it
				// returns -1 for a missing column. A table without them still loads, and those
				// bean fields are left unset.
				if(cursor.getColumnIndex("valor") != -1)
					notificacion.setValor(cursor.getString(cursor.getColumnIndex("valor")));
				if(cursor.getColumnIndex("fechaUsuarioAbordo") != -1)
					notificacion.setFechausuarioAbordo(cursor.getLong(cursor.getColumnIndex("fechaUsuarioAbordo")));
				if(cursor.getColumnIndex("informacionAdicional") != -1)
					notificacion.setInformacionAdicional(cursor.getString(cursor.getColumnIndex("informacionAdicional")));
				if(cursor.getColumnIndex("informacionAdicionalColor") != -1)
					notificacion.setInformacionAdicionalColor(cursor.getString(cursor.getColumnIndex("informacionAdicionalColor")));
				if(cursor.getColumnIndex("precioPrecargado") != -1)
					notificacion.setPrecioPrecargado(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("precioPrecargado"))));
				if(cursor.getColumnIndex("precioSugerido") != -1)
					notificacion.setPrecioSugerido(cursor.getInt(cursor.getColumnIndex("precioSugerido")));
				if(cursor.getColumnIndex("reserva") != -1)
					notificacion.setReserva(Utils.toBoolean(cursor.getInt(cursor.getColumnIndex("reserva"))));
				if(cursor.getColumnIndex("reservaTiempo") != -1)
					notificacion.setReservaTiempo(cursor.getInt(cursor.getColumnIndex("reservaTiempo")));
				if(cursor.getColumnIndex("informacionReserva") != -1)
					notificacion.setInformacionReserva(cursor.getString(cursor.getColumnIndex("informacionReserva")));
				entities.add(notificacion);
				cursor.moveToNext();
			}
			// Closing here is what releases each query's cursor, since no caller closes it.
			if(!cursor.isClosed())
				cursor.close();
		}
		
		return entities;
	}


}
