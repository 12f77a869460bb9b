/*
 * Binds one service notification bean into a RecyclerView card, filling the id and client,
 * address, state label, time and value, and picking the card background from the state id. States
 * 4, 11 and 23 also notify an optional listener that the service is active, while state 6 masks
 * the client and address. getEstado turns the numeric state into the Spanish label shown on the
 * card. setListener has to be called before bindServicio for that bind's notice to reach anyone,
 * and getNotificacionBean returns whatever bean was last bound.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.Date;

public class ServicioCard extends RecyclerView.ViewHolder {
    private View                        mView;
    /**
     * Last bean passed to bindServicio, null included; getNotificacionBean returns it so a caller
     * can map the card back to its data.
     */
    private NotificacionBean            mNotificacionBean;
    /**
     * Card root whose background marks the state: border_activo for 4, 11 and 23,
     * border_servicio_reserva for 26, and border for everything else, including 6.
     */
    private LinearLayout layout_fondo_servicio_card;
    private TextView txtUsuartx;
    private TextView txtDirecxct;
    private TextView txtEstado;
    private TextView txtTiempo;
    private TextView txtValor;

    /**
     * Stays null until setListener is called; while null, binding an active state notifies nobody.
     */
    private OnServicioActivoListener listener;

    public ServicioCard(View view) {
        super(view);
        /* Guardar la vista */
        mView = view;
        // Views are looked up once here so each bind only sets text; if an id is missing from the
        // layout its field is null and bindServicio fails at its first use, inside the caught
        // block.
        layout_fondo_servicio_card = (LinearLayout) mView.findViewById(R.id.layout_fondo_servicio_card);
        txtUsuartx  = (TextView) mView.findViewById(R.id.txtUsuartx);
        txtDirecxct = (TextView) mView.findViewById(R.id.txtDirecxct);
        txtEstado   = (TextView) mView.findViewById(R.id.txtEstado);
        txtTiempo   = (TextView) mView.findViewById(R.id.txtTiempo);
        txtValor    = (TextView) mView.findViewById(R.id.txtValor);
    }

    /**
     * A null bean is stored but leaves every view untouched, so the card keeps whatever it showed
     * before.
     */
    public void bindServicio(NotificacionBean bean) {
        // For a reservation, getFecha must hold a numeric string; otherwise Long.valueOf throws,
        // and the catch leaves txtTiempo and txtValor with their previous content.
        try {
            // Establecer el bean de notificacion
            mNotificacionBean = bean;
            // Si el bean no es nulo
            if ( mNotificacionBean != null ) {

                layout_fondo_servicio_card.setVisibility(View.VISIBLE);
                /* Obtener el id del servicio */
                long servicioId = mNotificacionBean.getServicioId();
                /* Comprobar si el taxista no responde; se ocultan los datos del servicio */
                if ( mNotificacionBean.getEstadoId() == 6 ) {
                    /* Establecer la informaci\u00f3n basica del servicio */
                    txtUsuartx.setText(servicioId + " - SERVICIO");
                    // Establecer la direccion
                    txtDirecxct.setText("*** # *** - ***, *******");
                    // State 6, labelled Taxista no Responde by getEstado, shows only the id, e.g.
                    // 1234 - SERVICIO, plus a masked address.
                    layout_fondo_servicio_card.setBackgroundResource(R.drawable.border);
                }
                else {
                    /* Establecer la informaci\u00f3n basica del servicio */
                    txtUsuartx.setText(servicioId + " - " + mNotificacionBean.getNombreCliente());
                    // Establecer la direccion
                    txtDirecxct.setText(mNotificacionBean.getTitulo());

                    // Active states, labelled by getEstado as Servicio Aceptado, Usuario a Bordo
                    // and Esperando usuario.
                    if ( mNotificacionBean.getEstadoId() == 4 || mNotificacionBean.getEstadoId() == 11  || mNotificacionBean.getEstadoId() == 23 ) {

                        layout_fondo_servicio_card.setBackgroundResource(R.drawable.border_activo);
                        // The callback runs during binding, so it fires again each time this
                        // holder is rebound with an active bean, always with enviar set to false.
                        if ( listener != null ) {
                            /* Avisar del servicio activo */
                            listener.onShowServicioActivo(mNotificacionBean, false);
                        }

                    }
                    else if ( mNotificacionBean.getEstadoId() == 26 ) {
                        // State 26 is the one getEstado labels Servicio de reserva.
                        layout_fondo_servicio_card.setBackgroundResource(R.drawable.border_servicio_reserva);
                    }
                    else {
                        layout_fondo_servicio_card.setBackgroundResource(R.drawable.border);
                    }

                }

                // Establecer el estado del servicio
                txtEstado.setText( getEstado((int) mNotificacionBean.getEstadoId()) );
                // Obtener la fecha servicio
                if ( mNotificacionBean.isReserva() ) {
                    // Muestra el tiempo del servicio
                    txtTiempo.setText(Utils.dateToFechaSinSeg(Long.valueOf(mNotificacionBean.getFecha())));
                }
                else {
                    // Obtener el tiempo del servicio
                    Date fecha = new Date(mNotificacionBean.getLongDate());
                    // Muestra el tiempo del servicio
                    txtTiempo.setText(Utils.dateToString(fecha));
                }
                // Mostrar el valor del servicio
                txtValor.setText( mNotificacionBean.getValor() );

            }
        }
        catch (Exception ex) {
            // Errors are only printed; views set before the failure keep their new values and
            // later ones keep old ones.
            ex.printStackTrace();
        }
    }

    /**
     * Only binds made after this call notify the listener.
     */
    public void setListener(OnServicioActivoListener listener) {
        this.listener = listener;
    }

    public NotificacionBean getNotificacionBean() {
        return mNotificacionBean;
    }

    /**
     * Ids not in the switch, such as 0 or 17, give Sin Estado. The caller narrows a long with an
     * (int) cast, so an id beyond int range wraps before the lookup.
     */
    private String getEstado(int estadoId) {
        String estadoRetorno = "Sin Estado";

        switch (estadoId) {
            case 1:
                estadoRetorno = "Solicitud";
                break;
            case 2:
                estadoRetorno = "Servicio Asignado";
                break;
            case 3:
                estadoRetorno = "Transferir Servicio";
                break;
            case 4:
                estadoRetorno = "Servicio Aceptado";
                break;
            case 5:
                estadoRetorno = "Servicio rechazado";
                break;
            case 6:
                estadoRetorno = "Taxista no Responde";
                break;
            case 7:
                estadoRetorno = "Taxista se Demora";
                break;
            case 8:
                estadoRetorno = "Central Cancela";
                break;
            case 9:
                estadoRetorno = "Congestion en la Via";
                break;
            case 10:
                estadoRetorno = "Usuario Cancela";
                break;
            case 11:
                estadoRetorno = "Usuario a Bordo";
                break;
            case 12:
                estadoRetorno = "Fin Servicio";
                break;
            case 13:
                estadoRetorno = "Usuario no Encontrado";
                break;
            case 14:
                estadoRetorno = "Falla Mecanica";
                break;
            case 15:
                estadoRetorno = "Sobrecupo";
                break;
            case 16:
                estadoRetorno = "Tarifa no Conciliada";
                break;
            case 23:
                estadoRetorno = "Esperando usuario";
                break;
            case 26:
                estadoRetorno = "Servicio de reserva";
                break;

            // Ids from 200 up form a second range of labels, separate from 1 to 26.
            case 200:
                estadoRetorno = "Usuario ya se fu\u00e9";
                break;
            case 201:
                estadoRetorno = "Distancia";
                break;
            case 202:
                estadoRetorno = "Tarifa";
                break;
            case 203:
                estadoRetorno = "Varado";
                break;
            case 204:
                estadoRetorno = "Trafico";
                break;
            case 205:
                estadoRetorno = "Usuario Ebrio";
                break;
            case 206:
                estadoRetorno = "Zona 0.0";
                break;
            case 207:
                estadoRetorno = "Reemplazo";
                break;
            default:
                estadoRetorno = "Sin Estado";
        }


        return estadoRetorno;
    }

     /**
      * notificacionBean is the bean just bound.
      */
     public interface OnServicioActivoListener {
        /**
         * Mostrar Servicio activo
         * @param notificacionBean Objeto con la informaci\u00f3n del servicio
         * @param enviar Indicador booleano enviado con el servicio
         */
        void onShowServicioActivo(NotificacionBean notificacionBean, boolean enviar);
    }

}
