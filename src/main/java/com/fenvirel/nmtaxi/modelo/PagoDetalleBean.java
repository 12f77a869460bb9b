/*
 * One immutable receipt line: an id, a reference text and an integer amount. It is Parcelable, and
 * it can build a two-column TableRow that shows the reference on the left and the amount on the
 * right.
 */
package com.fenvirel.nmtaxi.modelo;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.utils.Utils;

public class PagoDetalleBean implements Parcelable {

    public static final String TAG = "PagoDetalleBean";

    /**
     * All fields are final and set only by the constructors, so an instance never changes after
     * creation.
     */
    private final int id;
    private final String referenciaDetalle;
    /**
     * An int, while the totals in PagoBean are longs.
     */
    private final int valor;

    public PagoDetalleBean(int id, String referenciaDetalle, int valor) {
        this.id = id;
        this.referenciaDetalle = referenciaDetalle;
        this.valor = valor;
    }

    public int getId() {
        return id;
    }

    public String getReferenciaDetalle() {
        return referenciaDetalle;
    }

    public int getValor() {
        return valor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor from Parcel reads id, reference and value in this same order.
        dest.writeInt(this.id);
        dest.writeString(this.referenciaDetalle);
        dest.writeInt(this.valor);
    }

    protected PagoDetalleBean(Parcel in) {
        this.id = in.readInt();
        this.referenciaDetalle = in.readString();
        this.valor = in.readInt();
    }

    public static final Parcelable.Creator<PagoDetalleBean> CREATOR = new Parcelable.Creator<PagoDetalleBean>() {
        @Override
        public PagoDetalleBean createFromParcel(Parcel source) {
            return new PagoDetalleBean(source);
        }

        @Override
        public PagoDetalleBean[] newArray(int size) {
            return new PagoDetalleBean[size];
        }
    };

    /**
     * Any exception while building is logged and swallowed, so the caller always gets a row,
     * possibly with fewer than two cells.
     */
    public TableRow toTableRow(Context context){

        TableRow row = new TableRow(context);

        try {
            int gravity = Gravity.LEFT;
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.addView(getTextView(context, referenciaDetalle, gravity, 0));
            // String.valueOf adds no grouping or currency, so 15000 shows as "15000".
            row.addView(getTextView(context, String.valueOf(valor), Gravity.RIGHT, 1));

        }catch(Exception e){
            Utils.log(TAG, e);
        }
        return row;
    }

    private TextView getTextView(Context context, String texto, int gravity, int columna){
        TextView textView = new TextView(context);
        textView.setText(texto);
        textView.setGravity(gravity);
        // Padding is given in raw pixels, so its visible width changes with screen density.
        textView.setPadding(5,0,5,0);

        // This constructor takes the column index, 0 for the reference and 1 for the amount.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                columna
        );

        textView.setLayoutParams(params);
        textView.setTextColor(Color.WHITE);
        // getDimension returns pixels; dividing by density turns them into dp, and the int cast
        // drops any fraction before setTextSize reads the value as sp. For example, 27 px at
        // density 2.0 gives 13.5, which becomes 13.
        textView.setTextSize((int) ((context.getResources().getDimension(R.dimen.tamano_letra_lista_detalle_pago) / context.getResources().getDisplayMetrics().density)));


        return textView;
    }


}
