/*
 * Holds one contact card: bindContactoChat shows the CatalogBean's description as the name, uses
 * its type as the background color and loads its value as the picture.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactoChatCard extends RecyclerView.ViewHolder {

    public static final String TAG = ContactoChatCard.class.getSimpleName();

    private CircleImageView imgContacto;
    private TextView txtNombreContacto;
    private RelativeLayout layoutContacto;

    private CatalogBean contacto;

    public ContactoChatCard(View itemView) {
        super(itemView);
        layoutContacto = (RelativeLayout) itemView.findViewById(R.id.layoutContacto);

        txtNombreContacto = (TextView) itemView.findViewById(R.id.txtNombreContacto);
        imgContacto = (CircleImageView) itemView.findViewById(R.id.imgContacto);
    }

    public void bindContactoChat(CatalogBean mcontacto) {
        contacto = mcontacto;
        try {
            txtNombreContacto.setText(contacto.getDescription());
            // Its own try keeps a bad color string from stopping the picture load; on failure the
            // background stays as it was.
            try {
                int color = Color.parseColor(contacto.getType());
                layoutContacto.setBackgroundColor(color);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }

            // Picasso fetches the picture into the round view at 50 by 50, showing the same
            // drawable while loading and on error.
            Picasso.with(NMTaxiApp.getContext())
                    .load(contacto.getValue())
                    .placeholder(R.drawable.chico)
                    .resize(50, 50)
                    .error(R.drawable.chico)
                    .into(imgContacto);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public CatalogBean getContacto() {
        return contacto;
    }

    /**
     * Only replaces the stored bean; the views keep what the last bind set.
     */
    public void setContacto(CatalogBean contacto) {
        this.contacto = contacto;
    }

}
