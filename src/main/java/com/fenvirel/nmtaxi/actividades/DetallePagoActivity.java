/*
 * Shows a receipt without fetching or editing anything. onCreate binds every text view and the
 * detail table, then fills them once from the PagoBean extra. When the extra is missing, the
 * layout keeps its default texts and the table stays empty.
 */
package com.fenvirel.nmtaxi.actividades;

import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.PagoBean;
import com.fenvirel.nmtaxi.modelo.PagoDetalleBean;

/**
 * Shows one payment receipt, passed under PagoBean.TAG: the company header, the driver, the
 * amounts and one table row per detail line.
 */
public class DetallePagoActivity extends BaseActionBarActivity {

    /**
     * Each field holds one receipt line and is written only inside mostrarRecibo.
     */
    private TextView txtEmpresa, txtNit, txtDireccion, txtDian, txtNumeroRecibo, txtFecha,
            txtOperador, txtConductor, txtTotal, txtValorPagado, txtVuelto, txtFormaPago, txtNotas;
    private TableLayout tablaDetalle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pago);
        configurarActionBar(true);

        txtEmpresa = (TextView) findViewById(R.id.txtEmpresa);
        txtNit = (TextView) findViewById(R.id.txtNit);
        txtDireccion = (TextView) findViewById(R.id.txtDireccion);
        txtDian = (TextView) findViewById(R.id.txtDian);
        txtNumeroRecibo = (TextView) findViewById(R.id.txtNumeroRecibo);
        txtFecha = (TextView) findViewById(R.id.txtFecha);
        txtOperador = (TextView) findViewById(R.id.txtOperador);
        txtConductor = (TextView) findViewById(R.id.txtConductor);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtValorPagado = (TextView) findViewById(R.id.txtValorPagado);
        txtVuelto = (TextView) findViewById(R.id.txtVuelto);
        txtFormaPago = (TextView) findViewById(R.id.txtFormaPago);
        txtNotas = (TextView) findViewById(R.id.txtNotas);
        tablaDetalle = (TableLayout) findViewById(R.id.tablaDetalle);

        // getParcelableExtra gives null when nothing was put under PagoBean.TAG, so the filling
        // step is skipped and the screen shows only the layout.
        PagoBean pagoBean = getIntent().getParcelableExtra(PagoBean.TAG);
        if (pagoBean != null) {
            mostrarRecibo(pagoBean);
        }
    }

    /**
     * The fixed labels are joined to the values by string concatenation, so any value that is null
     * appears as the word null after its label, for example "NIT: null".
     */
    private void mostrarRecibo(PagoBean pagoBean) {
        try {
            txtEmpresa.setText(pagoBean.getEmpresa());
            txtNit.setText("NIT: " + pagoBean.getNit());
            txtDireccion.setText(pagoBean.getDireccion());
            txtDian.setText(pagoBean.getDian());
            txtNumeroRecibo.setText("Recibo N° " + pagoBean.getNumeroRecibo());
            txtFecha.setText(pagoBean.getFecha());
            txtOperador.setText("Operador: " + pagoBean.getOperador());
            // The driver is a separate object, so its name is read only when that object is
            // present; otherwise the layout text stays.
            if (pagoBean.getConductor() != null) {
                txtConductor.setText("Conductor: " + pagoBean.getConductor().getNombre());
            }
            txtTotal.setText("Total: $" + pagoBean.getTotal());
            txtValorPagado.setText("Pagado: $" + pagoBean.getValorPagado());
            txtVuelto.setText("Vuelto: $" + pagoBean.getVuelto());
            txtFormaPago.setText("Forma de pago: " + pagoBean.getFormaPago());
            txtNotas.setText(pagoBean.getNotas());
            // Each detail line builds its own TableRow, and the rows are appended after whatever
            // the table already holds, in the order of the list.
            if (pagoBean.getDetallePago() != null) {
                for (PagoDetalleBean detalle : pagoBean.getDetallePago()) {
                    tablaDetalle.addView(detalle.toTableRow(mContext));
                }
            }
        } catch (Exception e) {
            // A failure stops the filling at that field. The views set before it keep their
            // values, and the error is only logged.
            log(ERROR, e);
        }
    }
}
