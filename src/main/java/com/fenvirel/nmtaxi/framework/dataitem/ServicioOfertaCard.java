package com.fenvirel.nmtaxi.framework.dataitem;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.listener.OnServicioOfertaListener;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.maps.android.SphericalUtil;

/**
 * Row holder for one service offer. It shows the pickup, destination and type. It also shows the
 * distance from the driver's last GPS point, and shows the take button only within the offer's
 * maximum distance.
 */
public class ServicioOfertaCard extends RecyclerView.ViewHolder {
    public static final String TAG = "ServicioOfertaCard";
    // Layout Padre
    private LinearLayout layoutPadre;
    // Layout Origen
    private LinearLayout layoutOrigen;
    // Layout Destino
    private LinearLayout layoutDestino;
    // Layout Tipo Servicio
    private LinearLayout layoutTipoServicio;
    // Separador 1
    private View separador1;
    // Separador 2
    private View separador2;
    // Formularios
    private TextView  txtServicioId;    // Identificador del Servicio
    private TextView  txtDirecxct;      // Direcci\u00f3n del Servicio
    private TextView  txtTiempo;        // Tiempo del Servicio
    private TextView  txtNombreZona;    // Nombre zona del servicio
    private TextView  txtDistancia;     // Distancia desde el movil hasta el origen del servicio
    private TextView  txtDestino;       // Direcci\u00f3n del Destino
    private TextView  txtTipoServicio;  // Tipo de Servicio Normal, Express,
    private TextView  txtValor;         // Valor del servicio

    private ProgressBar progressBar;    // Mostrar progreso
    private Button      btnTomarServicio; // Tomar servicio

    private ServicioOfertaBean servicioOfertaBean;
    private OnServicioOfertaListener listener;

    public ServicioOfertaCard(View view) {
        super(view);
        // Cuerpo
        layoutPadre       = (LinearLayout) view.findViewById(R.id.layout_fondo_servicio_card);
        // Origen
        layoutOrigen      = (LinearLayout) view.findViewById(R.id.layoutOrigen);
        // Destino
        layoutDestino     = (LinearLayout) view.findViewById(R.id.layoutDestino);
        // Tipo Servicio
        layoutTipoServicio = (LinearLayout) view.findViewById(R.id.layoutTipoServicio);
        // Separador 1
        separador1        = view.findViewById(R.id.separador1);
        // Separador 2
        separador2        = view.findViewById(R.id.separador2);
        // Identificador del Servicio
        txtServicioId     = (TextView) view.findViewById(R.id.txtServicioId);
        // Direcci\u00f3n del Servicio
        txtDirecxct       = (TextView) view.findViewById(R.id.txtDirecxct);
        // Tiempo del Servicio
        txtTiempo         = (TextView) view.findViewById(R.id.txtTiempo);
        // Nombre zona del servicio
        txtNombreZona     = (TextView) view.findViewById(R.id.txtNombreZona);
        // Distancia del servicio
        txtDistancia      = (TextView) view.findViewById(R.id.txtDistancia);
        // Direcci\u00f3n del Destino
        txtDestino        = (TextView) view.findViewById(R.id.txtDestino);
        // Tipo de Servicio Normal, Express,
        txtTipoServicio   = (TextView) view.findViewById(R.id.txtTipoServicio);
        // Valor del servicio
        txtValor          = (TextView) view.findViewById(R.id.txtValor);

        progressBar       = (ProgressBar) view.findViewById(R.id.progressBar);

        btnTomarServicio  = (Button) view.findViewById(R.id.btnTomarServicio);
        // Reads the bean when the button is clicked, so it uses the most recent bind. Before any
        // bind it passes null.
        btnTomarServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evento tomar servicio
                if ( listener != null ) {
                    listener.onTomarServicio(servicioOfertaBean);
                }
            }
        });

    }

    /**
     * A null bean throws on the first setText and is caught at the end of this method. After that,
     * none of the views below have changed.
     */
    public void bindServicioOferta(int tipoVehiculoIdLocal, ServicioOfertaBean servicioOfertaBean) {
        try {
            // Servicio Oferta
            this.servicioOfertaBean = servicioOfertaBean;
            // Mostrar el identificador el servicio
            txtServicioId.setText(String.valueOf(servicioOfertaBean.getId()));
            // Mostrar el nombre de la zona
            txtNombreZona.setText(servicioOfertaBean.getNombreZona());
            // Mostrar la direcci\u00f3n del servicio
            txtDirecxct.setText(servicioOfertaBean.getDireccion() != null ? Html.fromHtml(servicioOfertaBean.getDireccion()) : "");
            // Mostrar la direcci\u00f3n del destino
            txtDestino.setText(servicioOfertaBean.getDestinodireccion());
            // Mostrar el tipo de servicio
            txtTipoServicio.setText(servicioOfertaBean.getTipoServicio());
            // Mostrar el valor del servicio
            txtValor.setText(servicioOfertaBean.getValor());
            // Mostrar el tiempo del servicio
            txtTiempo.setText(servicioOfertaBean.getFechaFormato());

            // Verificar si debe mostrar la direcci\u00f3n
            if (servicioOfertaBean.getDireccion() != null && !servicioOfertaBean.getDireccion().isEmpty()) {
                layoutOrigen.setVisibility(View.VISIBLE);
            }
            else {
                layoutOrigen.setVisibility(View.GONE);
            }
            // Verificar si debe mostrar la direcci\u00f3n
            if (servicioOfertaBean.getDestinodireccion() != null && !servicioOfertaBean.getDestinodireccion().isEmpty()) {
                layoutDestino.setVisibility(View.VISIBLE);
            }
            else {
                layoutDestino.setVisibility(View.GONE);
            }
            // Verificar si debe mostrar el separador
            if ((servicioOfertaBean.getDireccion() != null && !servicioOfertaBean.getDireccion().isEmpty()) ||
                    (servicioOfertaBean.getDestinodireccion() != null && !servicioOfertaBean.getDestinodireccion().isEmpty())) {
                separador1.setVisibility(View.VISIBLE);
                separador2.setVisibility(View.VISIBLE);
            }
            else {
                separador1.setVisibility(View.GONE);
                separador2.setVisibility(View.GONE);
            }
            // Verificar si debe mostrar el tipo servicio
            if (servicioOfertaBean.getTipoServicio() != null && !servicioOfertaBean.getTipoServicio().isEmpty()) {
                layoutTipoServicio.setVisibility(View.VISIBLE);
            }
            else {
                layoutTipoServicio.setVisibility(View.GONE);
            }
            // Calcular la distancia entre el conducto y el origen del servicio
            try {
                // Without a GPS point the distance is unknown, so the button is hidden as for an
                // offer out of reach.
                if (LocalizacionService.getGpsPointBean() != null && servicioOfertaBean != null) {
                    //llamar para que calcule la distancia entre el conductor y el servicio esto es en metros
                    double distancia = SphericalUtil.computeDistanceBetween(LocalizacionService.getGpsPointBean().getLatLng(), servicioOfertaBean.getLatLng());
                    // A negative distance shows "Desconocido" and still lets the driver take the
                    // service.
                    if (distancia >= 0) {
                        // Cadena con la distancia
                        String cadenadistancia = "";
                        //mostrar la ditancia en metros y si es mayor a 1000 mostrarla en KM
                        if (distancia >= 1000) {
                            Double kms = Utils.formatDoubleTo(distancia / 1000);
                            cadenadistancia = String.valueOf(kms) + " Km" + (kms > 1 ? "s" : "");
                        } else {
                            cadenadistancia = String.valueOf(Utils.formatDoubleTo(distancia)) + " metro" + (distancia != 1 ? "s" : "");
                        }
                        txtDistancia.setText(cadenadistancia);
                        // Si cumple con la condici\u00f3n mostrar el bot\u00f3n
                        if (distancia <= servicioOfertaBean.getDistanciaMaxima()){
                            btnTomarServicio.setVisibility(View.VISIBLE);
                        }
                        else {
                            btnTomarServicio.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        txtDistancia.setText("Desconocido");
                        btnTomarServicio.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    txtDistancia.setText("Desconocido");
                    btnTomarServicio.setVisibility(View.INVISIBLE);
                }
                // Runs whenever no exception is thrown, including when there is no GPS point.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (txtDistancia != null) txtDistancia.setVisibility(View.VISIBLE);
            }
            catch (Exception ex) {
                // Only the distance part is abandoned. The fields bound above stay set.
                Utils.log(TAG, ex);
            }
        }
        catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    public void setListener(OnServicioOfertaListener listener) {
        this.listener = listener;
    }

    public ServicioOfertaBean getServicioOfertaBean() {
        return servicioOfertaBean;
    }

    /**
     * Shows or hides the whole card body without rebinding its data.
     */
    public void mostrar() {
        layoutPadre.setVisibility(View.VISIBLE);
    }
    public void ocultar() {
        layoutPadre.setVisibility(View.GONE);
    }

    /**
     * Works out the same distance off the main thread, showing the progress bar while it runs. It
     * formats the result the same way as bindServicioOferta.
     */
    private class CarlcularDistancia extends AsyncTask<Void,Void,Double> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
            if (txtDistancia != null)
            txtDistancia.setVisibility(View.GONE);
        }

        @Override
        protected Double doInBackground(Void... params) {
            // Stays 0 when there is no GPS point or the calculation throws. The result then shows
            // as a zero metre distance rather than "Desconocido".
            double distancia = 0;
            try {
                if (LocalizacionService.getGpsPointBean() != null && servicioOfertaBean != null) {
                    //llamar para que calcule la distancia entre el conductor y el servicio esto es en metros
                    distancia = SphericalUtil.computeDistanceBetween(LocalizacionService.getGpsPointBean().getLatLng(),servicioOfertaBean.getLatLng());
                }
            }
            catch (Exception ex) {
                Utils.log(TAG, ex);
            }
            return distancia;
        }

        @Override
        protected void onPostExecute(Double distancia) {
            // Runs on the main thread, so the views can be touched here.
            super.onPostExecute(distancia);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (txtDistancia != null) {

                if (distancia >= 0) {
                    // Cadena con la distancia
                    String cadenadistancia = "";
                    //mostrar la ditancia en metros y si es mayor a 1000 mostrarla en KM
                    if (distancia >= 1000) {
                        Double kms = Utils.formatDoubleTo(distancia / 1000);
                        cadenadistancia = String.valueOf(kms) + " Km" + (kms > 1 ? "s" : "");
                    } else {
                        cadenadistancia = String.valueOf(Utils.formatDoubleTo(distancia)) + " metro" + (distancia != 1 ? "s" : "");
                    }
                    txtDistancia.setText(cadenadistancia);
                } else {
                    txtDistancia.setText("Desconocido");
                }

                txtDistancia.setVisibility(View.VISIBLE);
            }

        }
    }

}
