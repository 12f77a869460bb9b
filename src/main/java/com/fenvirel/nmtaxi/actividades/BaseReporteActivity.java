/*
 * Holds the start and end of a report's date-time range and lets the user change it through date
 * and time picker dialogs. The range lives in static fields shared by the activity and its static
 * nested dialog fragments. The dia/mes/anno fields and the Fin trio hold the chosen days,
 * horaInicio and horaFin hold full epoch-millisecond instants, and four static TextViews show
 * them. A subclass calls configurarVista after setting its layout; this binds the views and seeds
 * the range to the last hour before now. The show methods then open the pickers, whose callbacks
 * write back into the same fields and labels.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BaseReporteActivity extends BaseActionBarActivity {
    /**
     * Static so the nested fragments, which hold no reference to the activity, can update the
     * labels; they point at the views of whichever activity ran configurarVista last.
     */
    protected static TextView txtDiaFinal, txtDiaInicial, txtHoraInicio, txtHoraFin;
    /**
     * Month is zero-based as in Calendar, so January is 0, and every label adds 1 when formatting.
     */
    protected static int dia, anno, mes;
    protected static int diaFin, annoFin, mesFin;
    /**
     * View id of the time label last tapped; TimePickerFragment.onTimeSet switches on it to choose
     * which instant to overwrite.
     */
    protected static int horaSeleccionada;
    /**
     * Upper limit for both date pickers, taken when setDate ran, so no day after that day can be
     * picked.
     */
    private static long maxdate;

    /**
     * Instants in epoch milliseconds; the date pickers replace their day and keep the time of day,
     * while the time picker replaces the time of day on the stored day.
     */
    protected static long horaInicio;
    protected static long horaFin;

    protected AppBarLayout mAppBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after the subclass's setContentView, because the lookups return null before the
     * layout exists and setDate would then throw on the null labels and only log it.
     */
    protected void configurarVista(){
        txtDiaFinal = (TextView) findViewById(R.id.txtDiaFinal);
        txtDiaInicial = (TextView) findViewById(R.id.txtDiaInicial);

        txtHoraInicio = (TextView) findViewById(R.id.txtHoraInicio);
        txtHoraFin = (TextView) findViewById(R.id.txtHoraFin);
        setDate();

        mAppBarLayout =  (AppBarLayout) findViewById(R.id.app_bar_layout);
    }

    public void appBarLayoutCollapsed() {

        if (mAppBarLayout != null ) {
            mAppBarLayout.setExpanded(false, true);
        }
    }

    public void appBarLayoutExpanded() {

        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true,true);
        }
    }

    /**
     * Both days start at today and the range covers the last hour; for example at 14:20 the end
     * label reads 14:20 and the start label 13:20.
     */
    protected void setDate(){
        try {
            Calendar c = Calendar.getInstance();
            anno = c.get(Calendar.YEAR);
            mes = c.get(Calendar.MONTH);
            dia = c.get(Calendar.DATE);

            annoFin = anno;
            mesFin = mes;
            diaFin = dia;

            String fecha = dia + "/" + (mes + 1) + "/" + anno;

            txtDiaInicial.setText(fecha);
            txtDiaFinal.setText(fecha);

            // Same Calendar as read above, so the picker limit is the moment this method ran.
            maxdate = c.getTimeInMillis();

            Date horaActual = new Date();
            txtHoraFin.setText(Utils.dateToHora(horaActual));
            horaFin = horaActual.getTime();
            // 1000 * 3600 is one hour in milliseconds, so horaInicio is 3 600 000 ms before
            // horaFin.
            horaInicio = horaFin - (1000 * 3600);

            Date horaInicioBase = new Date(horaInicio);
            txtHoraInicio.setText(Utils.dateToHora(horaInicioBase));
        }catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    /**
     * Subtracts the hour of day from the given time, moving it back to hour 0 of the same day
     * while keeping minutes and seconds; for example 14:35:10 becomes 00:35:10.
     */
    protected Date sumarRestarHorasFecha(Date fecha){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha); // Configuramos la fecha que se recibe

        calendar.add(Calendar.HOUR, -calendar.get(Calendar.HOUR_OF_DAY));  // numero de horas a añadir, o restar en caso de horas<0

        return calendar.getTime();
    }

    /**
     * The switch sets inicio from the tapped view id; any other id keeps inicio true and leaves
     * horaSeleccionada unmatched, so onTimeSet then writes nothing.
     */
    public void showTimePickerDialog(View v) {
        horaSeleccionada = v.getId();
        boolean inicio = true;

        switch (horaSeleccionada){
            case R.id.txtHoraInicio:
                inicio = true;
                break;
            case R.id.txtHoraFin:
                inicio = false;
                break;
        }

        TimePickerFragment timePickerFragment = new TimePickerFragment();

        timePickerFragment.setInicio(inicio);

        timePickerFragment.show(getSupportFragmentManager(), "timePicker");

    }

    /**
     * DialogFragment used to pick the start date.
     */
    public static class DatePickerFragmentInicio extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Opens on the stored start day and caps the selectable range at maxdate.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, anno, mes, dia);
            datePickerDialog.getDatePicker().setMaxDate(maxdate);

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            anno = year;

            mes = month;

            dia = day;

            String fecha = day + "/" + (month + 1) + "/" + year;

            txtDiaInicial.setText(fecha);

            // set(year, month, day) changes only the date fields, so the start time of day stays;
            // for example 13:20 on the 5th picked as the 3rd becomes 13:20 on the 3rd.
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(horaInicio);
            calendar.set(anno,mes,dia);

            txtHoraInicio.setText(Utils.dateToHora(calendar.getTime()));

            horaInicio = calendar.getTimeInMillis();
        }
    }

    /**
     * DialogFragment used to pick the end date.
     */
    public static class DatePickerFragmentFin extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, annoFin, mesFin, diaFin);
            datePickerDialog.getDatePicker().setMaxDate(maxdate);

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            annoFin = year;

            mesFin = month;

            diaFin = day;

            String fecha = day + "/" + (month + 1) + "/" + year;

            txtDiaFinal.setText(fecha);

            // As in the start picker, only the date part of horaFin changes and its time of day
            // stays.
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(horaFin);
            calendar.set(annoFin,mesFin,diaFin);

            horaFin = calendar.getTimeInMillis();

            txtHoraFin.setText(Utils.dateToHora(calendar.getTime()));
        }
    }


    public void showDatePickerDialogInicio(View v) {
        DialogFragment newFragment = new DatePickerFragmentInicio();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void showDatePickerDialogFin(View v) {
        DialogFragment newFragment = new DatePickerFragmentFin();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    /**
     * DialogFragment used to pick the start or end time.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * Chooses which stored instant seeds the dialog and which stored day the picked time is
         * placed on; showTimePickerDialog sets it before showing.
         */
        private boolean inicio = true;

        public boolean isInicio() {
            return inicio;
        }

        public void setInicio(boolean inicio) {
            this.inicio = inicio;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the currently selected start or end time as the default values for the time picker

            final Calendar c = Calendar.getInstance();

            int hour = 0;
            int minute = 0;

            if (inicio){
                c.setTimeInMillis(horaInicio);

            }else{
                c.setTimeInMillis(horaFin);
            }

            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            Calendar calendar;

            if (inicio){
                // This GregorianCalendar constructor leaves seconds and milliseconds at zero, so
                // the new instant falls exactly on the picked minute.
                calendar =  new GregorianCalendar(anno, mes, dia, hourOfDay, minute);
            }else {
                calendar =  new GregorianCalendar(annoFin, mesFin, diaFin, hourOfDay, minute);
            }

            // horaSeleccionada, not inicio, decides which field is written; the two agree when the
            // dialog was opened through showTimePickerDialog.
            switch (horaSeleccionada){
                case R.id.txtHoraInicio:
                    horaInicio = calendar.getTimeInMillis();
                    txtHoraInicio.setText(Utils.dateToHora(new Date(horaInicio)));
                    break;

                case R.id.txtHoraFin:
                    horaFin = calendar.getTimeInMillis();
                    txtHoraFin.setText(Utils.dateToHora(new Date(horaFin)));
                    break;
            }

        }

    }
}
