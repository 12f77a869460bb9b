/*
 * Shows the stored details of one vehicle, taken from the fragment arguments, as read-only text in
 * the tab_detalles layout. onCreateView inflates the layout, takes the DetalleVehiculo parcelable,
 * looks up every TextView into a field and only then calls llenarTextos. llenarTextos copies
 * values from the three sub-records returned by getTarjetaPropiedad, getTecnicoMecanica and
 * getSoat into their views. Each sub-record is filled on its own: a null one, or an exception
 * inside one, leaves that group's views as the layout defines them and does not stop the other
 * groups.
 */
package com.fenvirel.nmtaxi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.DetalleVehiculo;
import com.fenvirel.nmtaxi.utils.Utils;

/**
 * Holds no state beyond the view references and the vehicle read from the arguments, and all of
 * them are bound again each time onCreateView runs.
 */
public class TabDetalles extends Fragment{

    /**
     * Views for values from getTarjetaPropiedad, followed by the seven views for
     * getTecnicoMecanica (txtNDeControl through txtNoCertificadoDeAcreditacion). Each stays null
     * until onCreateView assigns it, so llenarTextos must not run before that.
     */
    private TextView txtLicenciaDeTransito,
            txtPlaca,txtMarca,txtLinea,txtModelo,txtCilindradaCc,txtColor,
            txtServicio,txtClaseDeVehiculo,txtTipoCarroceria,txtCombustible, txtCapacidadKg_Psj,
            txtNumeroDeMotor,txtReg,txtVin,txtNumeroDeSerie,txtNumeroDeChasis,txtPropietario,
            txtTipoIdentificacion,txtIdentificacion,txtRestriccionMovilidad,txtBlindaje, txtPotenciaHp,
            txtDeclaracionDeImportación, txtI_E, txtFechaImport, txtPuertas, txtLimitacionALaPropiedad,
            txtFechaMatricula, txtFechaExpLicTto, txtFechaVencimiento,
            txtOrganismoDeTransito, txtNDeControl,txtNConsecutivoRunt, txtCentroDeDiagnosticoAutomotor,
            txtNit,txtFechaDeExpedicionTMC,txtFechaDeVencimiento,txtNoCertificadoDeAcreditacion;

    /**
     * Views for values from getSoat, each matched to one getter; for example txtPrimaSoat shows
     * getPrimaSoat and txtTotalAPagar shows getTotalAPagar.
     */
    private TextView txtFechaDeExpedicionSoat, txtVigencia, txtDesdeLas00HorasDel, txtDesdeLas24HorasDel,
            txtTelefonoTomador, txtCodSucursalExpedidora, txtClaveProductor, txtCiudadExpedicion,
            txtDireccionDelTomador, txtCiudadResidenciaTomador, txtPolizaNo, txtAt1333, txtNoVin,
            txtPasajeros,txtCapacidadTon, txtTarifa, txtPrimaSoat,txtContribucionFosyga,
            txtTasaRunt,txtTotalAPagar;

    /**
     * Vehicle read from the arguments; it is null when the bundle has no parcelable under the key,
     * and llenarTextos then writes nothing.
     */
    private DetalleVehiculo detalleVehiculo;
    /**
     * Tag passed to Utils.log together with any exception caught while a group of views is being
     * filled.
     */
    private static final String TAG = "TabDetalles";

    /**
     * Public no-argument constructor, which the fragment framework needs when it recreates the
     * fragment; data therefore arrives through getArguments and not through constructor
     * parameters.
     */
    public TabDetalles() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent before the
        // framework tries to add it.
        View rootView = inflater.inflate(R.layout.tab_detalles, container, false);

        // The key must match, letter for letter, the one used where the arguments are built,
        // "detalletVehiculo"; TabDocumentos reads the same key.
        detalleVehiculo = getArguments().getParcelable("detalletVehiculo");

        // Every view is looked up before llenarTextos runs. If an id is absent from tab_detalles
        // its field stays null, and the setText on it then throws inside that group's try, which
        // stops only the remaining assignments of that group.
        txtLicenciaDeTransito = (TextView) rootView.findViewById(R.id.txtLicenciaDeTransito);
        txtPlaca = (TextView)rootView.findViewById(R.id.txtPlaca);
        txtMarca = (TextView)rootView.findViewById(R.id.txtMarca);
        txtLinea = (TextView)rootView.findViewById(R.id.txtLinea);
        txtModelo = (TextView)rootView.findViewById(R.id.txtModelo);
        txtCilindradaCc = (TextView)rootView.findViewById(R.id.txtCilindradaCc);
        txtColor = (TextView)rootView.findViewById(R.id.txtColor);
        txtServicio = (TextView)rootView.findViewById(R.id.txtServicio);
        txtClaseDeVehiculo = (TextView)rootView.findViewById(R.id.txtClaseDeVehiculo);
        txtTipoCarroceria = (TextView)rootView.findViewById(R.id.txtTipoCarroceria);
        txtCombustible = (TextView) rootView.findViewById(R.id.txtCombustible);
        txtCapacidadKg_Psj = (TextView)rootView.findViewById(R.id.txtCapacidadKg_Psj);
        txtNumeroDeMotor = (TextView)rootView.findViewById(R.id.txtNumeroDeMotor);
        txtReg = (TextView)rootView.findViewById(R.id.txtReg);
        txtVin = (TextView)rootView.findViewById(R.id.txtVin);
        txtNumeroDeSerie = (TextView) rootView.findViewById(R.id.txtNumeroDeSerie);
        txtNumeroDeChasis = (TextView) rootView.findViewById(R.id.txtNumeroDeChasis);
        txtPropietario = (TextView)rootView.findViewById(R.id.txtPropietario);
        txtTipoIdentificacion = (TextView) rootView.findViewById(R.id.txtTipoIdentificacion);
        txtIdentificacion = (TextView) rootView.findViewById(R.id.txtIdentificacion);
        txtRestriccionMovilidad = (TextView)rootView.findViewById(R.id.txtRestriccionMovilidad);
        txtBlindaje = (TextView)rootView.findViewById(R.id.txtBlindaje);
        txtPotenciaHp = (TextView)rootView.findViewById(R.id.txtPotenciaHp);
        txtDeclaracionDeImportación = (TextView) rootView.findViewById(R.id.txtDeclaracionDeImportación);
        txtI_E = (TextView)rootView.findViewById(R.id.txtI_E);
        txtFechaImport = (TextView)rootView.findViewById(R.id.txtFechaImport);
        txtPuertas = (TextView)rootView.findViewById(R.id.txtPuertas);
        txtLimitacionALaPropiedad = (TextView)rootView.findViewById(R.id.txtLimitacionALaPropiedad);
        txtFechaMatricula = (TextView)rootView.findViewById(R.id.txtFechaMatricula);
        txtFechaExpLicTto = (TextView)rootView.findViewById(R.id.txtFechaExpLicTto);
        txtFechaVencimiento = (TextView)rootView.findViewById(R.id.txtFechaVencimiento);
        txtOrganismoDeTransito = (TextView)rootView.findViewById(R.id.txtOrganismoDeTransito);

        // Views for the technical-mechanical group, filled from getTecnicoMecanica.
        txtNDeControl = (TextView)rootView.findViewById(R.id.txtNDeControl);
        txtNConsecutivoRunt = (TextView)rootView.findViewById(R.id.txtNConsecutivoRunt);
        txtCentroDeDiagnosticoAutomotor = (TextView) rootView.findViewById(R.id.txtCentroDeDiagnosticoAutomotor);
        txtNit = (TextView)rootView.findViewById(R.id.txtNit);
        txtFechaDeExpedicionTMC = (TextView)rootView.findViewById(R.id.txtFechaDeExpedicionTMC);
        txtFechaDeVencimiento = (TextView)rootView.findViewById(R.id.txtFechaDeVencimiento);
        txtNoCertificadoDeAcreditacion = (TextView) rootView.findViewById(R.id.txtNoCertificadoDeAcreditacion);

        // Views for the SOAT group, filled from getSoat.
        txtFechaDeExpedicionSoat = (TextView)rootView.findViewById(R.id.txtFechaDeExpedicionSoat);
        txtVigencia = (TextView)rootView.findViewById(R.id.txtVigencia);
        txtDesdeLas00HorasDel = (TextView)rootView.findViewById(R.id.txtDesdeLas00HorasDel);
        txtDesdeLas24HorasDel = (TextView)rootView.findViewById(R.id.txtDesdeLas24HorasDel);
        txtTelefonoTomador = (TextView)rootView.findViewById(R.id.txtTelefonoTomador);
        txtCodSucursalExpedidora = (TextView)rootView.findViewById(R.id.txtCodSucursalExpedidora);
        txtClaveProductor = (TextView)rootView.findViewById(R.id.txtClaveProductor);
        txtCiudadExpedicion = (TextView)rootView.findViewById(R.id.txtCiudadExpedicion);
        txtDireccionDelTomador = (TextView)rootView.findViewById(R.id.txtDireccionDelTomador);
        txtCiudadResidenciaTomador = (TextView)rootView.findViewById(R.id.txtCiudadResidenciaTomador);
        txtPolizaNo = (TextView)rootView.findViewById(R.id.txtPolizaNo);
        txtAt1333 = (TextView)rootView.findViewById(R.id.txtAt1333);
        txtNoVin = (TextView)rootView.findViewById(R.id.txtNoVin);
        txtPasajeros = (TextView)rootView.findViewById(R.id.txtPasajeros);
        txtCapacidadTon = (TextView)rootView.findViewById(R.id.txtCapacidadTon);
        txtTarifa = (TextView)rootView.findViewById(R.id.txtTarifa);
        txtPrimaSoat = (TextView)rootView.findViewById(R.id.txtPrimaSoat);
        txtContribucionFosyga = (TextView)rootView.findViewById(R.id.txtContribucionFosyga);
        txtTasaRunt = (TextView)rootView.findViewById(R.id.txtTasaRunt);
        txtTotalAPagar= (TextView)rootView.findViewById(R.id.txtTotalAPagar);

        // Called only after all lookups, because llenarTextos writes to the view fields directly.
        llenarTextos();

        return rootView;
    }
    /**
     * Copies values from detalleVehiculo into the bound views, calling the getters again on every
     * call and overwriting the current text. Each of the three groups has its own null check and
     * its own try block, so the groups succeed or fail independently.
     */
    public void llenarTextos(){
        // With no vehicle, nothing is written and every view keeps the text from the layout.
        if(detalleVehiculo != null){

            // Skipped when getTarjetaPropiedad returns null, which leaves these views unchanged.
            if(detalleVehiculo.getTarjetaPropiedad() != null){
                // One try covers the whole block, so an exception at one setText keeps the earlier
                // views filled and leaves the later ones of this group untouched. For example, a
                // failure at txtVin keeps txtLicenciaDeTransito through txtReg filled, while
                // txtNumeroDeSerie onward are never set.
                try {
                    txtLicenciaDeTransito.setText(detalleVehiculo.getTarjetaPropiedad().getLicenciaTransito());
                    txtPlaca.setText(detalleVehiculo.getTarjetaPropiedad().getPlaca());
                    txtMarca.setText(detalleVehiculo.getTarjetaPropiedad().getMarca());
                    txtLinea.setText(detalleVehiculo.getTarjetaPropiedad().getLinea());
                    txtModelo.setText(detalleVehiculo.getTarjetaPropiedad().getModelo());
                    txtCilindradaCc.setText(detalleVehiculo.getTarjetaPropiedad().getCilindradaCc());
                    txtColor.setText(detalleVehiculo.getTarjetaPropiedad().getColor());
                    txtServicio.setText(detalleVehiculo.getTarjetaPropiedad().getServicio());
                    txtClaseDeVehiculo.setText(detalleVehiculo.getTarjetaPropiedad().getClaseVehiculo());
                    txtTipoCarroceria.setText(detalleVehiculo.getTarjetaPropiedad().getTipoCarroceria());
                    txtCombustible.setText(detalleVehiculo.getTarjetaPropiedad().getCombustible());
                    txtCapacidadKg_Psj.setText(detalleVehiculo.getTarjetaPropiedad().getCapacidadKgPsj());
                    txtNumeroDeMotor.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroMotor());
                    txtReg.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroMotorReg());
                    txtVin.setText(detalleVehiculo.getTarjetaPropiedad().getVin());
                    txtNumeroDeSerie.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroSerie());
                    txtNumeroDeChasis.setText(detalleVehiculo.getTarjetaPropiedad().getNumeroChasis());
                    txtPropietario.setText(detalleVehiculo.getTarjetaPropiedad().getPropietario());
                    txtTipoIdentificacion.setText(detalleVehiculo.getTarjetaPropiedad().getTipoIdentificacion());
                    txtIdentificacion.setText(detalleVehiculo.getTarjetaPropiedad().getIdentificacion());
                    txtRestriccionMovilidad.setText(detalleVehiculo.getTarjetaPropiedad().getRestriccionMovilidad());
                    txtBlindaje.setText(detalleVehiculo.getTarjetaPropiedad().getBlindaje());
                    txtPotenciaHp.setText(detalleVehiculo.getTarjetaPropiedad().getPotenciaHp());
                    txtDeclaracionDeImportación.setText(detalleVehiculo.getTarjetaPropiedad().getDeclaracionImportacion());
                    txtI_E.setText(detalleVehiculo.getTarjetaPropiedad().getIE());
                    txtFechaImport.setText(detalleVehiculo.getTarjetaPropiedad().getFechaImport());
                    txtPuertas.setText(detalleVehiculo.getTarjetaPropiedad().getPuertas());
                    txtLimitacionALaPropiedad.setText(detalleVehiculo.getTarjetaPropiedad().getLimitacionALaPropiedad());
                    txtFechaMatricula.setText(detalleVehiculo.getTarjetaPropiedad().getFechaMatricula());
                    txtFechaExpLicTto.setText(detalleVehiculo.getTarjetaPropiedad().getFechaExpLictto());
                    txtFechaVencimiento.setText(detalleVehiculo.getTarjetaPropiedad().getFechaVencimiento());
                    txtOrganismoDeTransito.setText(detalleVehiculo.getTarjetaPropiedad().getOrganismoTransito());
                }catch (Exception e){
                    // Logged and swallowed so that the technical-mechanical and SOAT groups still
                    // run.
                    Utils.log(TAG, e);
                }
            }

            // Runs whether or not the previous group failed, since that failure was already
            // caught.
            if(detalleVehiculo.getTecnicoMecanica() != null){
                try {
                    txtNDeControl.setText(detalleVehiculo.getTecnicoMecanica().getNroControl());
                    txtNConsecutivoRunt.setText(detalleVehiculo.getTecnicoMecanica().getNroConsecutivoRunt());
                    txtCentroDeDiagnosticoAutomotor.setText(detalleVehiculo.getTecnicoMecanica().getCentroDianosticoAutomotor());
                    txtNit.setText(detalleVehiculo.getTecnicoMecanica().getNit());
                    txtFechaDeExpedicionTMC.setText(detalleVehiculo.getTecnicoMecanica().getFechaExpedicion());
                    txtFechaDeVencimiento.setText(detalleVehiculo.getTecnicoMecanica().getFechaVencimiento());
                    txtNoCertificadoDeAcreditacion.setText(detalleVehiculo.getTecnicoMecanica().getNroCertificadoAcredicaion());
                }catch (Exception e){
                    // Logged and swallowed; the SOAT group still runs.
                    Utils.log(TAG, e);
                }
            }

            // Last group, skipped when getSoat returns null.
            if(detalleVehiculo.getSoat() != null){
                try {
                    txtFechaDeExpedicionSoat.setText(detalleVehiculo.getSoat().getFechaExpedicion());
                    txtVigencia.setText(detalleVehiculo.getSoat().getVigencia());
                    txtDesdeLas00HorasDel.setText(detalleVehiculo.getSoat().getDesde00Horas());
                    txtDesdeLas24HorasDel.setText(detalleVehiculo.getSoat().getDesde24Horas());
                    txtTelefonoTomador.setText(detalleVehiculo.getSoat().getTelefonoTomador());
                    txtCodSucursalExpedidora.setText(detalleVehiculo.getSoat().getCodSucursalExpedidora());
                    txtClaveProductor.setText(detalleVehiculo.getSoat().getClaveProductor());
                    txtCiudadExpedicion.setText(detalleVehiculo.getSoat().getCiudadExpedicion());
                    txtDireccionDelTomador.setText(detalleVehiculo.getSoat().getDireccionTomador());
                    txtCiudadResidenciaTomador.setText(detalleVehiculo.getSoat().getCiudadResidenciaTomador());
                    txtPolizaNo.setText(detalleVehiculo.getSoat().getPolizaNo());
                    txtAt1333.setText(detalleVehiculo.getSoat().getAt1333());
                    txtNoVin.setText(detalleVehiculo.getSoat().getNroVin());
                    txtPasajeros.setText(detalleVehiculo.getSoat().getPasajeros());
                    txtCapacidadTon.setText(detalleVehiculo.getSoat().getCapacidadTon());
                    txtTarifa.setText(detalleVehiculo.getSoat().getTarifa());
                    txtPrimaSoat.setText(detalleVehiculo.getSoat().getPrimaSoat());
                    txtContribucionFosyga.setText(detalleVehiculo.getSoat().getContribucionFosyga());
                    txtTasaRunt.setText(detalleVehiculo.getSoat().getTasaRunt());
                    txtTotalAPagar.setText(detalleVehiculo.getSoat().getTotalAPagar());
                }catch (Exception e){
                    // Logged and swallowed; the method then returns normally and the view is shown
                    // with whatever was filled before the failure.
                    Utils.log(TAG, e);
                }
            }


        }
    }
}
