/*
 * Holds one chat message bubble: bindMensaje sets the text and a date formatted without seconds,
 * then styles and aligns the bubble by sender. Outgoing messages sit right with the outgoing
 * shape, and incoming ones sit left with the incoming shape. A null bean or any exception is
 * logged, and the views keep what they had.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;
import com.fenvirel.nmtaxi.utils.Utils;

public class MensajeCard extends RecyclerView.ViewHolder {

    public static final String TAG = MensajeCard.class.getSimpleName();


    private RelativeLayout layoutMensaje;
    private LinearLayout layoutContenedorMensaje;

    private TextView txtMensaje;

    private TextView txtFecha;

    private Context mContext;

    public MensajeCard( Context context, View itemView) {
        super(itemView);
        mContext = context;
        layoutMensaje = (RelativeLayout) itemView.findViewById(R.id.layoutMensaje);
        layoutContenedorMensaje = (LinearLayout) itemView.findViewById(R.id.layoutContenedorMensaje);

        txtMensaje = (TextView) itemView.findViewById(R.id.txtMensaje);
        txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);

    }

    public void bindMensaje(MensajeChatBean mensajeChatBean){
        try {
            if (mensajeChatBean != null){
                txtMensaje.setText(mensajeChatBean.getMensaje());
                txtFecha.setText(Utils.dateToFechaSinSeg(Long.valueOf(mensajeChatBean.getGenerado())));

                // Both branches set background and gravity, so a recycled holder never keeps the
                // other sender's look.
                if (mensajeChatBean.isFromMe()){
                    layoutContenedorMensaje.setBackgroundResource(R.drawable.shape_outcoming_message);
                    layoutMensaje.setGravity(Gravity.RIGHT);
                } else {
                    layoutContenedorMensaje.setBackgroundResource(R.drawable.shape_incoming_message);
                    layoutMensaje.setGravity(Gravity.LEFT);
                }

            } else {
                // The null case is logged as an exception so it is recorded without throwing.
                Utils.log(TAG, new Exception("mensajeChatBean == null"));
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

}
