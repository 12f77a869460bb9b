/*
 * Shows one bay on a Google map: its marker, its entry and exit zone polygons, one pin for each
 * turn, and the user's own GPS position. onCreate reads the bay from the "bahia" extra and loads
 * its zone points from the local PuntoCamaraDao: type "B" points become the zone and type "S"
 * points the exit zone. The map loads asynchronously, and onMapReady centers it and draws
 * everything. In onStart, GetZona fetches the zone from the server and redraws the polygons. GPS
 * fixes move the user's marker and, while that marker is selected, keep the camera on it.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.PuntoCamaraDao;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Random;

public class BahiaMapaActivity extends BaseActionBarActivity implements OnMapReadyCallback {

	private GoogleMap mapa;
	private Marker mMarker;
	private Polygon zonaSalida, zonaEntrada;
	private MapView mMapView;
	/**
	 * hashCode of the user's position marker, used to recognise it in click events; stays 0 until
	 * the first GPS fix.
	 */
	private int myHasCode = 0;
	/**
	 * Bay id to its marker, filled in pintarBahia.
	 */
	private LinkedHashMap<Integer, Marker> mapaMarker;
	private ToggleButton checkVistaSat;
	private BahiasBean mBahiasBean;
	/**
	 * Follow mode: when true, each GPS fix re-centers the camera on the user's marker.
	 */
	private boolean marcadorSeleccionado = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bahia_mapa);
		configurarActionBar(true);

		if (getIntent() != null && getIntent().getExtras() != null) {
			mBahiasBean = getIntent().getExtras().getParcelable("bahia");
			try {
				PuntoCamaraDao puntoCamaraDao = PuntoCamaraDao.getInstance(mContext);
				ArrayList<PuntoCamaraBean> aux = puntoCamaraDao.getAllPuntoCamaraBeanByCamara(mBahiasBean.getId(), "B");
				mBahiasBean.setZona(aux);
				aux = puntoCamaraDao.getAllPuntoCamaraBeanByCamara(mBahiasBean.getId(), "S");
				mBahiasBean.setZonaSalida(aux);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mapaMarker = new LinkedHashMap<>();
		mMapView = findViewById(R.id.mapview);
		if (mMapView != null) {
			mMapView.onCreate(savedInstanceState);
			mMapView.getMapAsync(this);
		}

		checkVistaSat = findViewById(R.id.checkVistaSat);
		checkVistaSat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Until the map has loaded there is nothing to switch, so the tap is undone.
				if (mapa == null) {
					checkVistaSat.toggle();
					return;
				}
				// Checked shows the hybrid satellite map; the button then displays the street icon
				// as the way back.
				if (checkVistaSat.isChecked()) {
					mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					checkVistaSat.setBackgroundResource((R.drawable.street));
				} else {
					mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					checkVistaSat.setBackgroundResource((R.drawable.satelite));
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the zone is fetched again each time the screen comes back to the
		// foreground.
		new GetZona().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each lifecycle event forwarded from the activity to keep the map running
		// and to release its resources.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapa = googleMap;
		mapa.getUiSettings().setZoomControlsEnabled(true);
		mapa.getUiSettings().setMapToolbarEnabled(false);
		try {
			Calendar c = Calendar.getInstance();
			int hora_actual = c.get(Calendar.HOUR_OF_DAY);
			// Night style from 18:00 to 05:59, e.g. 22:00 or 03:00 is night and 06:00 is not; if
			// the style resource is missing, the default style stays.
			if ((hora_actual >= 18 && hora_actual <= 23) || (hora_actual >= 0 && hora_actual <= 5)) {
				mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
			}
		} catch (Resources.NotFoundException e) {
			log(ERROR, e);
		}
		mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				// Only the user's own marker toggles follow mode and swaps its icon. Returning
				// false keeps the map's default click behavior for every marker.
				if (marker.hashCode() == myHasCode) {
					marcadorSeleccionado = !marcadorSeleccionado;
					marker.setIcon(marcadorSeleccionado ?
							BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui)
							: BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui_d));
				}
				return false;
			}
		});
		if (mBahiasBean != null) {
			centrarMapa(mBahiasBean.getLatLng());
			try {
				if (mapaMarker != null) {
					Marker mMark = mapaMarker.get(mBahiasBean.getId());
					if (mMark != null) {
						mMark.showInfoWindow();
					}
				}
			} catch (Exception e) {
				log(ERROR, e);
			}
		}
		cargarBahias();
	}

	private void centrarMapa(LatLng latlng) {

		// Animates to the point at reporteZoom, a zoom taken from the base class.
		CameraPosition camPos = new CameraPosition.Builder().target(latlng).zoom(reporteZoom).build();
		mapa.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
	}

	private void cargarBahias() {
		pintarBahia(mBahiasBean);
	}

	private void pintarBahia(ArrayList<BahiasBean> bahiasBeans) {
		for (BahiasBean linea : bahiasBeans) {
			pintarBahia(linea);
		}
	}

	private void pintarBahia(BahiasBean bahiasBeans) {
		try {
			//*************** Icono de Marcador de la bahia *********************
			BitmapDescriptor icono = BitmapDescriptorFactory.fromResource(R.drawable.bahia_detected);

			if (icono != null) {
				LatLng coord = bahiasBeans.getLatLng();
				Marker marca = mapa.addMarker(new MarkerOptions().position(coord).icon(icono)
						.title(bahiasBeans.getNombre()));
				mapaMarker.put(bahiasBeans.getId(), marca);
				// The bay passed in the intent gets its info window opened as soon as its marker
				// is added.
				if (mBahiasBean != null && mBahiasBean.getId() == bahiasBeans.getId()) {
					marca.showInfoWindow();
				}

				// Vehicle pins come after the zones in their own try, so a failure there is logged
				// separately from the marker and polygon work.
				pintarZona(bahiasBeans);

				try {
					pintarCantidadVehiculo(bahiasBeans);
				} catch (Exception e) {
					log(ERROR, e);
				}
			}

		} catch (Exception e) {
			log(ERROR, e);
		}
	}

	private void pintarZona(BahiasBean bahia) {
		// Does nothing until the map is ready. Each polygon has its own try, because
		// Color.parseColor throws on an unparsable color string, and a bad color in one zone still
		// leaves the other zone drawn.
		if (mapa != null) {
			try {// Se cargan las coordenadas de la zona para el poligono
				// The zonaSalida polygon is built from getZonaSalida() with the exit colors, and
				// zonaEntrada from getZona() with the entry colors. A polygon is added once and
				// then only gets new points, until an empty zone removes it.
				if (bahia.getZonaSalida() != null && bahia.getZonaSalida().size() > 0) {
					ArrayList<LatLng> all_poly = new ArrayList<>();
					for (PuntoCamaraBean puntoCamaraBeans : bahia.getZonaSalida()) {
						all_poly.add(puntoCamaraBeans.getLatLng());
					}
					if (zonaSalida == null) {
						zonaSalida = mapa.addPolygon(new PolygonOptions()
								.addAll(all_poly)
								.strokeColor(Color.parseColor(bahia.getColorZonaSalidaBorde()))
								.fillColor(Color.parseColor(bahia.getColorZonaSalida()))
								.strokeWidth(2));
					} else {
						zonaSalida.setPoints(all_poly);
					}
				} else {
					if (zonaSalida != null) {
						zonaSalida.remove();
						zonaSalida = null;
					}
				}
			} catch (Exception e) {
				log(ERROR, e);
			}
			try {// Se cargan las coordenadas de la zona para el poligono
				if (bahia.getZona() != null && bahia.getZona().size() > 0) {
					ArrayList<LatLng> all_poly = new ArrayList<>();
					for (PuntoCamaraBean puntoCamaraBeans : bahia.getZona()) {
						all_poly.add(puntoCamaraBeans.getLatLng());
					}
					if (zonaEntrada == null) {
						zonaEntrada = mapa.addPolygon(new PolygonOptions()
								.addAll(all_poly)
								.strokeColor(Color.parseColor(bahia.getColorZonaEntradaBorde()))
								.fillColor(Color.parseColor(bahia.getColorZonaEntrada()))
								.strokeWidth(2));
					} else {
						zonaEntrada.setPoints(all_poly);
					}
				} else {
					if (zonaEntrada != null) {
						zonaEntrada.remove();
						zonaEntrada = null;
					}
				}
			} catch (Exception e) {
				log(ERROR, e);
			}
		}
	}

	// Dibuja un alfiler por cada turno en una posicion aleatoria cerca de la bahia
	private void pintarCantidadVehiculo(BahiasBean bahia) {
		// Pins are not kept, so each call adds a fresh set on top of any earlier ones.
		int cantidadVehiculo = bahia.getCantantidadTurnos();
		for (int i = 0; i < cantidadVehiculo; i++) {
			double latitud, longitud;
			Random r = new Random();

			if (r.nextInt(2) < 1) {
				// The offset is nextDouble times nextInt(60), divided by 100000, so it is under
				// 0.00059 degrees: 0.5 × 40 / 100000 = 0.0002. A coin flip from nextInt(2) picks
				// the sign.
				latitud = bahia.getLatitud() + ((r.nextDouble() * (r.nextInt(60))) / 100000);
			} else {
				latitud = bahia.getLatitud() - ((r.nextDouble() * (r.nextInt(60))) / 100000);
			}

			if (r.nextInt(2) < 1) {
				longitud = bahia.getLongitud() + ((r.nextDouble() * (r.nextInt(60))) / 100000);
			} else {
				longitud = bahia.getLongitud() - ((r.nextDouble() * (r.nextInt(60))) / 100000);
			}
			LatLng coord = new LatLng(latitud, longitud);

			mapa.addMarker(new MarkerOptions()
					.position(coord)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.alfiler)));
		}
	}

	@Override
	protected void onGpsPoint(GpsPointBean gpsPointBean) {
		try {
			// The first fix creates the marker and records its hashCode for click matching; later
			// fixes only move it.
			if (mMarker == null) {
				//*************** Icono de Marcador *********************
				BitmapDescriptor icono = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
				mMarker = mapa.addMarker(new MarkerOptions()
						.position(gpsPointBean.getLatLng())
						.icon(icono));
				myHasCode = mMarker.hashCode();
			} else {
				mMarker.setPosition(gpsPointBean.getLatLng());
			}
			if (marcadorSeleccionado) {
				centrarMapa(mMarker.getPosition());
			}

		} catch (Exception e) {
			log(ERROR, e);
		}
	}

	private class GetZona extends AsyncTask<Void, Void, ArrayList<PuntoCamaraBean>> {

		@Override
		protected ArrayList<PuntoCamaraBean> doInBackground(Void... voids) {

			// Sends id 0 when no bay came in the intent.
			return NetworkUtilities.getZona(mBahiasBean != null ? mBahiasBean.getId() : 0);

		}

		@Override
		protected void onPostExecute(ArrayList<PuntoCamaraBean> puntoCamaraBeans) {
			super.onPostExecute(puntoCamaraBeans);
			// Only the entry zone is replaced by the server points; a null result keeps the
			// locally loaded ones. If the map is not ready yet, pintarZona draws nothing, and
			// onMapReady later draws the updated zone.
			if (puntoCamaraBeans != null && mBahiasBean != null) {
				mBahiasBean.setZona(puntoCamaraBeans);
				pintarZona(mBahiasBean);
			}

		}
	}
}
