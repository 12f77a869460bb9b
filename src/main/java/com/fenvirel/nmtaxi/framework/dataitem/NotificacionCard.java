/*
 * Holds one notification card: bindNotificacion shows title and message, an elapsed-time label
 * and, when the bean has an image address, a picture loaded with Picasso. The bean is kept for
 * getNotificacionBean. Exceptions, including a null bean, are logged.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class NotificacionCard extends RecyclerView.ViewHolder {

    private static final String TAG = NotificacionCard.class.getSimpleName();

    private NotificacionBean mNotificacionBean;

    private TextView txtTitulo;
    private TextView txtMensaje;
    private TextView txtFecha;
    private ImageView foto;

    public NotificacionCard(View v) {
        super(v);

        txtTitulo = (TextView) v.findViewById(R.id.txtTituloNotificacion);
        txtMensaje = (TextView) v.findViewById(R.id.txtMensajeNotificacion);
        txtFecha = (TextView) v.findViewById(R.id.txtFechaNotificacion);
        foto = (ImageView) v.findViewById(R.id.imgNotificacion);
    }
    public void bindNotificacion(NotificacionBean notificacionBean) {
        try {
            mNotificacionBean = notificacionBean;
            txtTitulo.setText(mNotificacionBean.getTitulo());
            txtMensaje.setText(mNotificacionBean.getMsg());
            Date now = new Date();
            // Milliseconds between now and the notification's time, given to
            // Utils.getFrindlyTimeShort; for example, a notification from 90 seconds ago gives
            // 90000.
            long difTiempo = now.getTime() - mNotificacionBean.getLongDate();
            String tiempo = Utils.getFrindlyTimeShort(difTiempo);
            txtFecha.setText(tiempo);

            String path = mNotificacionBean.getImagen();
            // The image shows only when the path is non-null, not empty and not the text "null" in
            // any case; for example, "NULL" hides it.
            if (path != null && !path.equalsIgnoreCase("null") && !path.equalsIgnoreCase("")) {
                foto.setVisibility(View.VISIBLE);
                Picasso.with(NMTaxiApp.getContext())
                        .load(path)
                        .placeholder(R.drawable.ic_action_stop)
                        .error(R.drawable.warning)
                        .into(foto);
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the layout, and it also
                // hides a picture left from the recycled item.
                foto.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public NotificacionBean getNotificacionBean() {
        return mNotificacionBean;
    }

}
