/*
 * Shows on a Google map the route traced by a person's GPS history between a chosen start and end
 * hour, and can replay that route with a car marker. The search button calls buscar, which clears
 * the previous route and starts GetHistorial. That task fetches the points off the UI thread and
 * hands them one at a time to pintarPunto, which appends each point to the shared markers list,
 * the bounds builder and two polylines. Animator then walks markers segment by segment through
 * mHandler posts every 16 ms; the buttons and the running loop share the stopAnimation,
 * pauseAnimation and isPlayAnimation flags. buscar and playback use mapa directly, so they depend
 * on onMapReady having run.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.HistorialBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * horaInicio, horaFin, personaBean, vibrador and mContext are not declared here and are inherited;
 * map callbacks arrive through onMapReady, registered via getMapAsync in onCreate.
 */
public class HistorialActivity extends BaseReporteActivity implements OnMapReadyCallback {

    private MapView mMapView;
    private DrawerLayout drawerLayout;
    private NavigationView navviewRigth;
    private Button btnResumenRecorrido;
    private ToggleButton checkVistaSat;

    private GoogleMap mapa;
    /**
     * Route points in the order they arrive. The animation treats each consecutive pair as one
     * segment, and both route polylines are set from this same list.
     */
    private List<LatLng> markers = new ArrayList<>();
    private Polyline mPolyline1, mPolyline2;
    private Marker trackingMarker;
    /**
     * Collects every drawn point so onPostExecute can fit the camera to the whole route; buscar
     * recreates it for each search.
     */
    private LatLngBounds.Builder mLatLngBounds;

    /**
     * Created with the activity on the main thread, so Animator.run callbacks posted here execute
     * on the UI thread, where the Maps API must be called.
     */
    private final Handler mHandler = new Handler();

    private Animator animator = new Animator();
    /**
     * Set by detener and checked when the initial camera move or a segment finishes, so a stopped
     * playback does not continue.
     */
    private boolean stopAnimation = false;
    /**
     * While true, run keeps rescheduling itself without moving the marker.
     */
    private boolean pauseAnimation = false;
    /**
     * True from startAnimation until stop(); pausa toggles pause only while this is set.
     */
    private boolean isPlayAnimation = false;
    /**
     * Every segment takes this long whatever its length, so a short hop and a long hop each last
     * 300 ms.
     */
    public int ANIMATE_SPEEED = 300;  // The duration in milliseconds we will animate
    public int ANIMATE_SPEEED_TURN = 600; // Duration in milliseconds of the camera animation


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historial);

        configurarActionBar(true);

        configurarVista();

        mMapView = (MapView) findViewById(R.id.map);
        if (mMapView != null) {
            // MapView needs the host activity to forward its lifecycle calls; onResume, onPause
            // and onDestroy below forward the rest.
            mMapView.onCreate(savedInstanceState);
            // onMapReady fires later, and mapa stays null until then.
            mMapView.getMapAsync(this);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_historial);
        navviewRigth = (NavigationView) findViewById(R.id.navviewRigth);
        if (drawerLayout != null && navviewRigth != null) {
            // The right drawer starts open; buscar closes it when a search runs.
            drawerLayout.openDrawer(navviewRigth);
        }

        btnResumenRecorrido = (Button) findViewById(R.id.btnResumenRecorrido);

        checkVistaSat = (ToggleButton) findViewById(R.id.checkVistaSat);
        checkVistaSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the map has loaded there is nothing to switch, so the tap is undone.
                if (mapa == null) {
                    checkVistaSat.toggle();
                    return;
                }
                if (checkVistaSat.isChecked()) {
                    mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    checkVistaSat.setBackgroundResource(R.drawable.street);
                } else {
                    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    checkVistaSat.setBackgroundResource(R.drawable.satelite);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_historial, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_open_menu:
                drawerLayout.openDrawer(navviewRigth);
                break;
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapa = googleMap;
        this.mapa.getUiSettings().setZoomControlsEnabled(true);
        this.mapa.getUiSettings().setMapToolbarEnabled(false);
        try {
            Calendar cal = Calendar.getInstance();
            int hora = cal.get(Calendar.HOUR_OF_DAY);
            // Night style covers 18:00 through 05:59. For example, hour 5 is night, while hour 6
            // keeps the default style. The check runs only once, when the map loads.
            if ((hora >= 18 && hora <= 23) || (hora >= 0 && hora <= 5))
                mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));

        } catch (Resources.NotFoundException e) {
            log(Log.DEBUG, e);
        }

        // Centres on the last known GPS point at zoom 12; any failure is only logged.
        if (NMTaxiApp.getGpsPointBean() != null) {
            try {
                LatLng latLng = NMTaxiApp.getGpsPointBean().getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(12f).build();
                this.mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    public void buscar(View v) {
        // Both hours must be positive. Otherwise the app bar is expanded, the phone vibrates and a
        // short toast asks for the hour range.
        if (horaFin > 0 && horaInicio > 0) {

            drawerLayout.closeDrawer(navviewRigth);

            btnResumenRecorrido.setVisibility(View.GONE);

            try {
                // A fresh builder per search keeps points from earlier routes out of the fitted
                // bounds.
                mLatLngBounds = null;
                mLatLngBounds = new LatLngBounds.Builder();
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }

            // Stops any playback first so the animator does not keep moving a marker on the
            // cleared map.
            detener(null);
            mapa.clear(); // the previous search's start and end flags too

            if (trackingMarker != null)
                trackingMarker.remove();

            // Nulling the polylines makes pintarPunto create new ones for this search instead of
            // updating the cleared ones.
            if (mPolyline1 != null) {
                mPolyline1.remove();
                mPolyline1 = null;
            }
            if (mPolyline2 != null) {
                mPolyline2.remove();
                mPolyline2 = null;
            }

            // Emptied before the task starts, because pintarPunto appends to it from
            // onProgressUpdate.
            markers.clear();

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            new GetHistorial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            appBarLayoutExpanded();
            vibrador.vibrate(Parametro.VIBRAR_SHORT);
            Toast.makeText(this, "Rango de hora", Toast.LENGTH_SHORT).show();
        }
    }

    public void animar(View v) {
        // Plays without the trail polyline; startAnimation schedules nothing unless there are more
        // than two points.
        animator.startAnimation(false);
    }

    public void detener(View v) {
        // Setting the flag before stop() also stops the pending camera callback in
        // setupCameraPositionForMovement from starting playback.
        stopAnimation = true;
        animator.stop();
    }

    public void pausa(View v) {
        animator.pausa();
    }


    /**
     * Moves trackingMarker from markers[currentIndex] to markers[currentIndex + 1] by linear
     * interpolation over ANIMATE_SPEEED ms, then advances to the next pair until the last point.
     * It reschedules itself through mHandler. The outer field holds one shared instance, so stop()
     * removing its callbacks halts the playback in progress.
     */
    public class Animator implements Runnable {
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Index of the current segment's start point; its end point is always the next element.
         */
        int currentIndex = 0;
        /**
         * Time the current segment started; run measures progress from this value.
         */
        long start = SystemClock.uptimeMillis();
        LatLng endLatLng = null;
        LatLng beginLatLng = null;
        boolean showPolyline = false;
        private Polyline polyLine;
        private PolylineOptions rectOptions = new PolylineOptions();

        /**
         * Restarts at the first segment, with begin at markers[0] and end at markers[1], so at
         * least two points are required.
         */
        public void reset() {
            start = SystemClock.uptimeMillis();

            currentIndex = 0;
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();

        }

        public void stop() {
            pauseAnimation = false;
            isPlayAnimation = false;
            // Drops any queued frame so run does not fire again.
            mHandler.removeCallbacks(animator);
        }

        public void pausa() {
            if (isPlayAnimation)
                pauseAnimation = !pauseAnimation;
        }

        /**
         * The marker and camera are set up first; run is posted only when that camera move
         * finishes.
         */
        public void initialize(boolean showPolyLine) {
            reset();
            this.showPolyline = showPolyLine;
            if (showPolyLine) {
                this.polyLine = initializePolyLine();
            }

            // We first need to put the camera in the correct position for the first run
            LatLng markerPos = markers.get(0);

            setupCameraPositionForMovement(markerPos);

        }

        /**
         * Places the car icon on the first point and pans there in ANIMATE_SPEEED_TURN ms, keeping
         * the current zoom.
         */
        private void setupCameraPositionForMovement(LatLng markerPos) {

            BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.default_car);

            // Stored in the outer field so run, startAnimation and buscar can move or remove it.
            trackingMarker = mapa.addMarker(new MarkerOptions().position(markerPos).icon(carIcon));

            CameraPosition cameraPosition =
                    new CameraPosition.Builder()
                            .target(markerPos)
                            .zoom(mapa.getCameraPosition().zoom)
                            .build();

            mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_SPEEED_TURN,
                    new GoogleMap.CancelableCallback() {

                        @Override
                        public void onFinish() {
                            // reset() restarts the timer so the first segment does not count the
                            // time spent on the camera move. If the move is cancelled, or playback
                            // was stopped meanwhile (a new search empties the points), playback
                            // does not start.
                            if (stopAnimation)
                                return;
                            animator.reset();
                            mHandler.post(animator);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }
            );
        }

        /**
         * Starts the trail at the first route point; when the trail is enabled, run appends each
         * interpolated position through updatePolyLine.
         */
        private Polyline initializePolyLine() {
            rectOptions.add(markers.get(0));
            return mapa.addPolyline(rectOptions.color(Color.BLUE));
        }

        /**
         * Add the point to the polyline.
         */
        private void updatePolyLine(LatLng latLng) {
            // getPoints returns a snapshot, so the edited list must be set back for the drawn line
            // to change.
            List<LatLng> points = polyLine.getPoints();
            points.add(latLng);
            polyLine.setPoints(points);
        }


        /**
         * Ends playback and removes the trail; run calls this once the last segment finishes or
         * playback has been stopped.
         */
        public void stopAnimation() {
            animator.stop();
            if (polyLine != null) polyLine.remove();
        }

        public void startAnimation(boolean showPolyLine) {
            // Any marker or trail left by an earlier playback is removed before starting again.
            isPlayAnimation = true;
            if (trackingMarker != null) {
                trackingMarker.remove();
            }
            if (polyLine != null) polyLine.remove();

            // Needs more than two points; for example, three points give two segments. With fewer
            // points nothing is scheduled.
            if (markers.size() > 2) {
                stopAnimation = false;
                pauseAnimation = false;
                animator.initialize(showPolyLine);
            }

        }


        @Override
        public void run() {

            if (!pauseAnimation) {

                // Worked example: 150 ms into a 300 ms segment gives t = 0.5, which puts the
                // marker midway between begin and end in both latitude and longitude.
                long elapsed = SystemClock.uptimeMillis() - start;
                double t = interpolator.getInterpolation((float) elapsed / ANIMATE_SPEEED);

                // Straight interpolation on the raw coordinates, not along a great circle.
                double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
                double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;

                LatLng newPosition = new LatLng(lat, lng);
                trackingMarker.setPosition(newPosition);

                if (showPolyline) {
                    updatePolyLine(newPosition);
                }

                if (t < 1) {
                    // Next frame in about 16 ms, roughly 60 frames per second.
                    mHandler.postDelayed(this, 16);
                } else {

                    if (!stopAnimation) {
                        // Segments play for currentIndex 0 to size - 2. With 4 points, for
                        // example, indices 0, 1 and 2 play, and the segment that ends at index 2
                        // stops playback.
                        if (currentIndex < markers.size() - 2) {
                            currentIndex++;
                            endLatLng = getEndLatLng();
                            beginLatLng = getBeginLatLng();

                            LatLng markerPos = getEndLatLng();

                            // The camera follows the marker by panning to the new segment's end
                            // point at the current zoom while the segment plays.
                            CameraPosition cameraPosition =
                                    new CameraPosition.Builder()
                                            .target(markerPos)
                                            .zoom(mapa.getCameraPosition().zoom)
                                            .build();

                            mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_SPEEED_TURN,
                                    null);

                            // The timer restarts after the index changes, so the new segment
                            // begins at t = 0.
                            start = SystemClock.uptimeMillis();
                            mHandler.postDelayed(animator, 16);
                        } else {

                            currentIndex++;
                            stopAnimation();

                        }
                    } else {
                        stopAnimation();
                    }

                }
            } else {
                // While paused, the start time keeps moving forward. On resume, elapsed is
                // therefore near zero and the current segment replays from its begin point.
                start = SystemClock.uptimeMillis();
                mHandler.postDelayed(animator, 16);
            }
        }


        /**
         * Callers keep currentIndex at most markers.size() - 2, so this index stays in range.
         */
        private LatLng getEndLatLng() {
            return markers.get(currentIndex + 1);
        }

        private LatLng getBeginLatLng() {
            return markers.get(currentIndex);
        }

    }

    /**
     * Runs on the UI thread for each point that GetHistorial publishes, and ignores a null bean.
     * The flagged first and last points also get start and finish icons.
     */
    private void pintarPunto(final HistorialBean historialBean) {
        if (historialBean != null) {
            if (historialBean.is_inicial())
                mapa.addMarker(new MarkerOptions()
                        .position(historialBean.getPosition())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ban_inicio)));
            else if (historialBean.is_final())
            mapa.addMarker(new MarkerOptions().position(historialBean.getPosition())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.meta)));

            LatLng point = historialBean.getPosition();
            // Arrival order is route order, and both the polylines and the animation rely on it.
            markers.add(point);

            try {
                if (mLatLngBounds != null) mLatLngBounds.include(point);
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }

            // Two lines share the same points, one 6 px wide in blue and one 2 px wide in white.
            // Both are created on the first point after a search, then each call updates them with
            // the whole markers list.
            if (mPolyline1 == null) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(6)
                        .color(Color.BLUE)
                        .geodesic(true);
                mPolyline1 = mapa.addPolyline(polylineOptions);
                mPolyline1.setPoints(markers);
            } else {
                mPolyline1.setPoints(markers);
            }

            if (mPolyline2 == null) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(2)
                        .color(Color.WHITE)
                        .geodesic(true);
                mPolyline2 = mapa.addPolyline(polylineOptions);
                mPolyline2.setPoints(markers);
            } else {
                mPolyline2.setPoints(markers);
            }

        }
    }


    /**
     * Loads the history for personaBean between horaInicio and horaFin on a worker thread and
     * streams each point to the UI through publishProgress.
     */
    private class GetHistorial extends AsyncTask<Void, HistorialBean, Boolean> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            invalidateOptionsMenu();
            pDialog = new ProgressDialog(mContext);
            // Not cancelable, so the dialog stays up until the task finishes.
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<HistorialBean> result = NetworkUtilities.getHistorial(personaBean.getId(), horaInicio, horaFin);
            if (result != null && result.size() > 0) {
                for (int x=0;x<result.size();x++){
                    HistorialBean h = result.get(x);
                    // Only the first point is marked initial and only the last is marked final;
                    // because of the else-if, a single point gets only the start flag.
                    if( x == 0 )
                        h.set_inicial(true);
                    else if( x == (result.size()-1) )
                        h.set_final(true);
                    publishProgress(h);
                }
                // True only when at least one point was returned; a null result and an empty
                // result both end as no results.
                return true;
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(HistorialBean... values) {
            if (values != null) {
                pintarPunto(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            if (result) {
                try {
                    // Fits the camera to all points with 80 px padding; newLatLngBounds throws if
                    // the map has not been laid out yet, and the catch logs that.
                    if (markers.size() > 0) {
                        mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds.build(), 80));
                    }
                } catch (Exception e) {
                    log(Log.DEBUG, e);
                }

                appBarLayoutCollapsed();
            } else {
                vibrador.vibrate(Parametro.VIBRAR_SHORT);
                Toast.makeText(mContext, "Sin resultados", Toast.LENGTH_SHORT).show();
            }

            invalidateOptionsMenu();
        }
    }


    public void resumenRecorrido(View view) {


    }

}
