/*
 * Binds a vehicle bean into a RecyclerView card that shows its description, plate and a Spanish
 * label for its activity id. A vacio flag blanks the three texts and hides the card with
 * INVISIBLE, which keeps its layout space. A normal bind makes the card visible again, so a
 * recycled holder recovers from an earlier vacio bind. getVehiculoBean returns the last bound
 * bean.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.MovilBean;
import com.fenvirel.nmtaxi.utils.Utils;

public class VehiculoCard extends RecyclerView.ViewHolder {
    public static final String TAG = "VehiculoCard";

    // Datos
    protected MovilBean mVehiculoBean;
    // Formularios
    protected TextView           txtMovil;
    protected TextView           txtPlaca;
    protected TextView           txtEstado;
    // Vista
    protected View  mView;

    /**
     * The three text views are looked up once. A missing id leaves its field null, and the first
     * bind then fails inside its caught block.
     */
    public VehiculoCard(View view) {
        super(view);
        // Guardar la vista
        mView = view;

        txtMovil = (TextView) mView.findViewById(R.id.txtMovil);
        txtPlaca = (TextView) mView.findViewById(R.id.txtPlaca);
        txtEstado = (TextView) mView.findViewById(R.id.txtEstado);
    }

    /**
     * When bean is null the views are not touched, even if vacio is true. The null is still
     * stored, so getVehiculoBean returns null afterwards.
     */
    public void bindVehiculoBean(MovilBean bean, boolean vacio) {
        try {
            // Establecer el bean de vehiculo
            mVehiculoBean = bean;
            // Si el bean no es nulo
            if ( mVehiculoBean != null ) {

                // The texts are cleared as well as hidden so this holder keeps no earlier
                // vehicle's data. The else branch must set VISIBLE, because a holder reused after
                // a vacio bind would otherwise stay hidden.
                if ( vacio ) {

                    txtMovil.setText("");
                    txtPlaca.setText("");
                    txtEstado.setText("");
                    mView.setVisibility(View.INVISIBLE);

                }
                else {

                    // Establecer los datos b\u00e1sicos
                    mView.setVisibility(View.VISIBLE);
                    txtMovil.setText(mVehiculoBean.getDescripcion());
                    txtPlaca.setText(mVehiculoBean.getPlaca());

                    // Esatblecer el estado
                    String estadoDescripcion;
                    // Switch
                    switch (mVehiculoBean.getActividadId()) {
                        // Ids 0 and 1 share the Disponible label.
                        case 1:
                        case 0:
                            estadoDescripcion = "Disponible";
                            break;
                        case 2:
                            estadoDescripcion = "Ocupado";
                            break;
                        case 3:
                            estadoDescripcion = "Inicio Jornada";
                            break;
                        case 4:
                            estadoDescripcion = "Fin Jornada";
                            break;
                        case 5:
                            estadoDescripcion = "Descanso";
                            break;
                        case 6:
                            estadoDescripcion = "Fuera de Servicio";
                            break;
                        case 7:
                            estadoDescripcion = "Suspendido";
                            break;
                        case 8:
                            estadoDescripcion = "Panico";
                            break;
                        case 9:
                            estadoDescripcion = "Ambulancia";
                            break;
                        case 10:
                            estadoDescripcion = "Policia";
                            break;
                        case 11:
                            estadoDescripcion = "Mecanico";
                            break;
                        case 12:
                            estadoDescripcion = "Bomberos";
                            break;
                        case 13:
                            estadoDescripcion = "Grua";
                            break;
                        case 14:
                            estadoDescripcion = "Accidente";
                            break;
                        case 15:
                            estadoDescripcion = "Sin Reporte de Ubicaci\u00f3n";
                            break;
                        case 16:
                            estadoDescripcion = "Servicio Tierra";
                            break;
                        case 17:
                            estadoDescripcion = "Cierre de Sesi\u00f3n";
                            break;
                        case 18:
                            estadoDescripcion = "Desinstalada";
                            break;
                        case 19:
                            estadoDescripcion = "Error GPS";
                            break;
                        case 20:
                            estadoDescripcion = "Error RTC";
                            break;
                        // Any id outside 0 to 20, e.g. 21 or -1, lands here.
                        default:
                            estadoDescripcion = "Actividd no registrada";
                            break;
                    }
                    // Establecer el estado
                    txtEstado.setText(estadoDescripcion);

                }
            }
        }
        catch (Exception ex) {
            // Failures are logged through Utils.log; views set before the failure keep their new
            // values.
            Utils.log(TAG, ex);
        }
    }

    /**
     * May be null, or a bean bound with vacio set whose data is not shown.
     */
    public MovilBean getVehiculoBean() {
        return mVehiculoBean;
    }

}
