/*
 * Shows a live map of one company's taxis around the user. onCreate sets up the map view, drawer
 * list, search box and tooltip. When onMapReady supplies the GoogleMap, the user's own marker is
 * drawn and two GeoFire radius queries are opened around that point, one for available drivers and
 * one for busy drivers. Each key event reads the driver record once, builds a MovilBean with state
 * 1 or 2, and passes it to pintarPunto for the marker and to VehiculoAdapter for the list. Two
 * maps kept in step, code to marker and marker to bean, link markers to their data, and the
 * selected marker drives the tooltip and camera following.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.framework.adapter.VehiculoAdapter;
import com.fenvirel.nmtaxi.framework.dataitem.VehiculoCard;
import com.fenvirel.nmtaxi.modelo.ConductorFireBaseBean;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.MovilBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.utils.Utils;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MapaActivity extends BaseActionBarActivity implements OnMapReadyCallback,
	View.OnClickListener,SearchView.OnQueryTextListener{

	private MapView mMapView;
	private GoogleMap mapa;
	/**
	 * Marker whose tooltip is shown and which the camera follows on each taxi update; while null,
	 * onGpsPoint keeps the camera on the user's own marker instead.
	 */
	private Marker marcadorSeleccionado;
	/**
	 * Flipped on each tap of the user's own marker; chooses between the two own-marker icons in
	 * the marker click listener.
	 */
	private boolean myMarkerSeleccionado = true;
	/**
	 * hashCode of myMarker, used to recognise taps on the user's own marker; it stays 0 until the
	 * first point is drawn.
	 */
	private int  myHasCode = 0;
	/**
	 * Trail points shared by both polylines; trimmed from the front once it holds more than 500.
	 */
	private ArrayList<LatLng> listaPuntos;
	private Marker myMarker;
	/**
	 * Wide blue trail line; mPolyline2 is a narrow white line drawn over the same points.
	 */
	private Polyline mPolyline1;
	private Polyline mPolyline2;
	/**
	 * Last received position; null until the first point, so the my-location button waits for it.
	 */
	private LatLng mLastLocation;
	/**
	 * Markers keyed by driver id as a string, the same form as the GeoFire key, so exit events can
	 * find them.
	 */
	private HashMap<String, Marker> markers;
	/**
	 * Latest bean for each marker; markerClick reads the tooltip text from it and pintarPunto
	 * compares states against it.
	 */
	private HashMap<Marker, MovilBean> vehiculoBeans;
	private PersonaBean personaBean;
	private TextView txtSubTitulo;
	private TextView txtPlaca;
	private TextView txtEstado;
	private LinearLayout tooltip;
	private DrawerLayout drawerLayout;
	private NavigationView navviewRigth;
	private Toolbar menuListaVehiculo;
	private RecyclerView listaVehiculos;
	private VehiculoAdapter vehiculoAdapter;
	private Button myLocation;
	private ToggleButton checkVistaSat;
	private ImageView imgLogoCliente;
	private DatabaseReference dbFireBaseConductor;
	/**
	 * Non-null once conectarToFireBase has opened its queries; onMapReady and onGpsPoint use it as
	 * the already-connected flag.
	 */
	private GeoQuery geoQueryDisponible;
	private GeoQuery geoQueryOcupado;
	/**
	 * markerClick fills the tooltip only while this is true; closing the tooltip through its view
	 * clears it, so later updates to the selected marker do not reopen it.
	 */
	private boolean mostrarToolTip = true;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mapa);
		configurarActionBar(true);
		mMapView = (MapView) findViewById(R.id.map);
		if(mMapView!=null){
			// MapView needs its lifecycle calls forwarded; getMapAsync later calls onMapReady, and
			// until then mapa is null.
			mMapView.onCreate(savedInstanceState);
			mMapView.getMapAsync(this);
		}
		listaPuntos = new ArrayList<>();
		markers = new HashMap<>();
		vehiculoBeans = new HashMap<>();

		drawerLayout = findViewById(R.id.drawer_layout_mapa_activity);
		navviewRigth = findViewById(R.id.navviewRigth);
		// Opening the drawer refreshes the list so rows show the states received while it was
		// closed.
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(@NonNull View drawerView,
									  float slideOffset) {

			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				if(vehiculoAdapter!=null){
					vehiculoAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
		myLocation = findViewById(R.id.myLocation);
		myLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLastLocation == null){
					Toast toast = Toast.makeText(mContext,"Esperando ubicación...",Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				// Clearing the selection returns the camera to following the user's own position.
				marcadorSeleccionado = null;
				ocultarTooltip(null);
				centrarMapa(mLastLocation,reporteZoom);
			}
		});
		checkVistaSat = (ToggleButton)findViewById(R.id.checkVistaSat);
		checkVistaSat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the map has loaded there is nothing to switch, so the tap is undone.
				if(mapa == null){
					checkVistaSat.toggle();
					return;
				}
				// Checked shows hybrid imagery, and the button background then shows the other
				// mode as the way back.
				if(checkVistaSat.isChecked()){
					mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					checkVistaSat.setBackgroundResource(R.drawable.street);
				}else{
					mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					checkVistaSat.setBackgroundResource(R.drawable.satelite);
				}
			}
		});

		listaVehiculos = (RecyclerView)findViewById(R.id.listaVehiculos2);
		listaVehiculos.setLayoutManager(new LinearLayoutManager(this));
		listaVehiculos.setItemAnimator(new DefaultItemAnimator());
		vehiculoAdapter = new VehiculoAdapter();
		// List rows report taps to this activity's onClick, which finds the matching marker.
		vehiculoAdapter.setOnClickListener(this);
		listaVehiculos.setAdapter(vehiculoAdapter);
		imgLogoCliente = (ImageView)findViewById(R.id.imgLogoCliente);

		menuListaVehiculo = (Toolbar)findViewById(R.id.buscarVehiculo);
		if(menuListaVehiculo!=null){
			menuListaVehiculo.inflateMenu(R.menu.mapa_menu);
			menuListaVehiculo.setTitle(getText(R.string.titulo_lista_vehiculo));
			// Typing alone does not filter: submit applies the filter and an empty query restores
			// the full list.
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuListaVehiculo.getMenu().findItem(R.id.action_search));
			searchView.setQueryHint("DIGITE MOVIL");
			searchView.setOnQueryTextListener(this);
		}

		tooltip = (LinearLayout) findViewById(R.id.tooltip);
		txtSubTitulo = (TextView) findViewById(R.id.txtSubTitulo);
		txtPlaca = (TextView) findViewById(R.id.txtPlaca);
		txtEstado = (TextView) findViewById(R.id.txtEstado);
	}

	/**
	 * Reads the current camera zoom so that re-centering keeps the user's zoom; it needs mapa to
	 * be set.
	 */
	private float getZoom(){
		CameraPosition cameraPosition = mapa.getCameraPosition();
		return cameraPosition.zoom;
	}

	@Override
	public void onClick(View view) {
		// A row tap closes the drawer, selects that taxi's marker by id, reopens the tooltip even
		// if the user closed it, and centers at zoom 16. If no marker exists for the id,
		// getPosition throws and the exception is only logged.
		try{
			drawerLayout.closeDrawer(navviewRigth);
			VehiculoCard vehiculoCard = (VehiculoCard)listaVehiculos.getChildViewHolder(view);
			marcadorSeleccionado = markers.get("" + vehiculoCard.getVehiculoBean().getId());
			mostrarToolTip = true;
			markerClick(marcadorSeleccionado);
			centrarMapa(marcadorSeleccionado.getPosition(),16);
		}catch(Exception e){
			log(Log.DEBUG,e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button goes back; false is returned in every case.
		if(id == android.R.id.home){
			onBackPressed();
		}
		return false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapa = googleMap;
		mapa.getUiSettings().setZoomControlsEnabled(true);
		mapa.getUiSettings().setMapToolbarEnabled(false);
		try {
			Calendar calendar = Calendar.getInstance();
			// Night style applies from 18:00 through 05:59; for example hour 23 or 3 gives night
			// style, while hour 6 keeps the default.
			int hora = calendar.get(Calendar.HOUR_OF_DAY);
			if((hora >= 18 && hora <= 23) || (hora >= 0 && hora <= 5)){
				googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
			}
		} catch (Resources.NotFoundException e) {
			log(Log.DEBUG,e);
		}

		// A tap on empty map clears the selection and hides the tooltip.
		mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
			@Override
			public void onMapClick(LatLng latLng) {
				marcadorSeleccionado = null;
				ocultarTooltip(null);
			}
		});

		mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				try{
					// Trace: the flag starts true. The first tap on the own marker sets it to
					// false, switching to the alternate icon and zooming to 15. A second tap sets
					// it back to true and restores the normal icon. Taxi taps leave the flag as it
					// is, but while it is false they also zoom to the tapped taxi.
					if(marker.hashCode() == myHasCode){
						myMarkerSeleccionado = !myMarkerSeleccionado;
					}
					if(!myMarkerSeleccionado){
						LatLng latLng = marker.getPosition();
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui_d);
						myMarker.setIcon(icon);
						CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(15).build();
						mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
					}else{
						BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
						myMarker.setIcon(icon);
					}
				}catch(Exception e){
					log(Log.DEBUG,e);
				}
				// The own marker also becomes the selected marker; it has no bean, so markerClick
				// leaves the tooltip as it is. Returning false keeps the map's default marker-tap
				// behaviour.
				mostrarToolTip = true;
				markerClick(marker);
				return false;
			}
		});
		// The starting point comes from the location service's last point. Without one, it comes
		// from the stored latitud and longitud preferences, falling back to fixed coordinates.
		if(NMTaxiApp.getGpsPointBean()!= null){
			onGpsPoint(NMTaxiApp.getGpsPointBean());
		}else{
			float latitud = mSharedPreferences.getFloat("latitud", 10.989381f);
			float longitud = mSharedPreferences.getFloat("longitud",-74.803f);
			GpsPointBean gpsPoint = new GpsPointBean();
			gpsPoint.setmLatitude(latitud);
			gpsPoint.setmLongitude(longitud);
			onGpsPoint(gpsPoint);
		}
		// onGpsPoint has connected already when the location service had a fix.
		if(geoQueryDisponible == null){
			conectarToFireBase();
		}
	}

	private void markerClick(Marker marker){
		try{
			// Selection is recorded even when the tooltip is suppressed, so camera following still
			// tracks this marker.
			marcadorSeleccionado = marker;
			if(mostrarToolTip){
				MovilBean vehiculo = vehiculoBeans.get(marker);
				if(vehiculo == null){
					return;
				}
				if(tooltip.getVisibility() == View.GONE){
					tooltip.setVisibility(View.VISIBLE);
					tooltip.setClickable(true);
				}
				String subTitulo = vehiculo.getDescripcion();
				txtSubTitulo.setText(subTitulo);
				txtPlaca.setText(vehiculo.getPlaca());
				String estado ="XXXXXX";
				// The long state id is cast to int and mapped to a label; ids outside -1 and 1 to
				// 16 keep the placeholder text. This screen only builds beans with 1 or 2, which
				// show Disponible or Ocupado.
				switch((int) vehiculo.getActividadId()){
					case -1:
						estado = "Inactivo";
						break;
					case 1:
						estado = "Disponible";
						break;
					case 2:
						estado = "Ocupado";
						break;
					case 3:
						estado = "Inicio Turno";
						break;
					case 4:
						estado = "Fin Turno";
						break;
					case 5:
						estado = "Descanso";
						break;
					case 6:
						estado = "Fuera de Servicio";
						break;
					case 7:
						estado = "Suspendido";
						break;
					case 8:
						estado = "Panico";
						break;
					case 9:
						estado = "Ambulancia";
						break;
					case 10:
						estado = "Policia";
						break;
					case 11:
						estado = "Mecanico";
						break;
					case 12:
						estado = "Bomberos";
						break;
					case 13:
						estado = "Grua";
						break;
					case 14:
						estado = "Accidente";
						break;
					case 15:
						estado = "Sin Reporte de Ubicación";
						break;
					case 16:
						estado = "Servicio Tierra";
						break;
				}
				txtEstado.setText(estado);
			}
		}catch(Exception e){
			log(Log.DEBUG,e);
		}
	}

	/**
	 * A non-null view, meaning a tap on a view bound to this method, also turns off
	 * mostrarToolTip; calls from code pass null and leave the flag alone. The selection itself is
	 * not cleared here.
	 */
	public void ocultarTooltip(View v){
		if(v != null){
			mostrarToolTip = false;
		}
		tooltip.setVisibility(View.GONE);
		tooltip.setClickable(false);
		if(marcadorSeleccionado!=null){
			marcadorSeleccionado.hideInfoWindow();
		}
	}

	/**
	 * Renders a view into a bitmap for use as a marker icon; context must be an Activity. The raw
	 * pixel counts passed to measure carry no mode bits, so they act as unspecified specs and the
	 * view takes its own wrap-content size, which sets the bitmap size.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Creates or moves the marker for one driver. The user's own id is never drawn as a taxi. A
	 * known code moves its existing marker, redraws its icon if the state changed, and rebinds it
	 * to the new bean, so the tooltip shows the latest state. After either case, a selected marker
	 * is followed at the current zoom and its tooltip is refreshed.
	 */
	public void pintarPunto(MovilBean movilBean,String codigo){
		// personaBean, loaded in onResume, must be set before markers can be drawn; the user's own
		// id is skipped.
		if(movilBean.getId() == personaBean.getId()){
			return;
		}
		try{
				Marker marker = markers.get(codigo);
				if(marker != null){
					marker.setPosition(movilBean.getCoordenada());
					// Only a state change rebuilds the icon; for example a move from 1 to 2 swaps
					// in the busy car image, while a plain move keeps the bitmap.
					if(vehiculoBeans.get(marker).getActividadId() != movilBean.getActividadId()){
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, vistaMarcador(movilBean))));
					}
					// The marker key is unchanged, so this pair of calls only replaces the bean
					// bound to it.
					vehiculoBeans.remove(marker);
					vehiculoBeans.put(marker,movilBean);
				}else{
					try{
						View vista = vistaMarcador(movilBean);
						Bitmap icon = createDrawableFromView(this, vista);
						if (vista != null) {
							marker = mapa.addMarker(new MarkerOptions().
								position(movilBean.getCoordenada()).draggable(false).
								icon(BitmapDescriptorFactory.fromBitmap(icon)));
							markers.put(codigo, marker);
							vehiculoBeans.put(marker, movilBean);
						} else {
							marker = mapa.addMarker(new MarkerOptions().
								position(movilBean.getCoordenada()).draggable(false).
								icon(BitmapDescriptorFactory.fromResource(R.drawable.default_car)));
							markers.put(codigo, marker);
							vehiculoBeans.put(marker, movilBean);
						}
					}catch(Exception e){
						log(Log.DEBUG,e);
					}
				}
				// The camera follows the selected marker at the current zoom, and the tooltip is
				// refreshed from that marker's bean.
				if(marcadorSeleccionado != null){
					CameraPosition cameraPosition = new CameraPosition.Builder().target(marcadorSeleccionado.getPosition()).zoom(getZoom()).build();
					mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					markerClick(marcadorSeleccionado);
				}
		}catch(Exception e){
			log(Log.DEBUG,e);
		}
	}

	/** The marker's view: the state's car and the driver's description. A marker changes it with its state. */
	private View vistaMarcador(MovilBean movilBean){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vista = inflater.inflate(R.layout.merker_online_taxi, null);
		TextView txt = (TextView) vista.findViewById(R.id.txtMovil);
		ImageView img = (ImageView) vista.findViewById(R.id.imgMovil);
		// State 1 uses the free-car image, and every other state uses the busy-car image.
		if(movilBean.getActividadId()==1){
			img.setImageDrawable(getResources().getDrawable(R.drawable.movil));
		}else{
			img.setImageDrawable(getResources().getDrawable(R.drawable.movil_ocupado));
		}
		txt.setText(movilBean.getDescripcion());
		return vista;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		if(s == null || s.isEmpty()){
			vehiculoAdapter.mostrarDatosOriginales();
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		vehiculoAdapter.setTextoFiltro(s);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resetting the flag on every start means onResume, which finishes the activity when it
		// reads true, only acts on a value written after this start.
		SharedPreferences.Editor preferencias = mSharedPreferences.edit();
		preferencias.putBoolean("login",false);
		preferencias.commit();
	}

	private void conectarToFireBase(){
		// Without a point from the location service this returns and leaves geoQueryDisponible
		// null, so the next onGpsPoint tries again.
		GpsPointBean gpsPoint = LocalizacionService.getGpsPointBean();
		if(gpsPoint == null){
			return;
		}
		LatLng myCenter = gpsPoint.getLatLng();
		// Driver records live under conductores/<company id>, and GeoFire locations under
		// ubicaciones/<company id>/disponible and /ocupado; personaBean must already be loaded.
		dbFireBaseConductor =  NMTaxiApp.getDatabase().getReference().child("conductores").child(String.valueOf(personaBean.getEmpresaId()));
		DatabaseReference disponibles = NMTaxiApp.getDatabase().getReference().child("ubicaciones").child(String.valueOf(personaBean.getEmpresaId())).child("disponible");
		DatabaseReference ocupados = NMTaxiApp.getDatabase().getReference().child("ubicaciones").child(String.valueOf(personaBean.getEmpresaId())).child("ocupado");
		GeoFire geoFireDisponibles =  new GeoFire(disponibles);
		GeoFire geoFireOcupados =  new GeoFire(ocupados);
		double lat = myCenter.latitude;
		double lon = myCenter.longitude;
		GeoLocation geoLocation = new GeoLocation(lat,lon);
		// Both queries use a 200 km radius, which GeoFire measures in kilometres. They stay
		// centered on the first known point and are not moved as the user travels.
		geoQueryDisponible = geoFireDisponibles.queryAtLocation(geoLocation,200);
		geoQueryOcupado = geoFireOcupados.queryAtLocation(new GeoLocation(lat,lon),200);
		geoQueryDisponible.addGeoQueryEventListener(
			new GeoQueryEventListener() {
				@Override
				public void onKeyEntered(final String key, final GeoLocation location){
						// Each entry reads the driver record once. Its mv and pl fields give the
						// description and plate, and a missing record is ignored.
						dbFireBaseConductor.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
							@Override
							public void onDataChange(@NonNull DataSnapshot snapshot) {
								ConductorFireBaseBean conductorFireBaseBean = snapshot.getValue(ConductorFireBaseBean.class);
								if(conductorFireBaseBean != null){
									try{
										MovilBean movilBean = new MovilBean();
										// The GeoFire key is parsed as the numeric driver id; a
										// key that is not a number throws and is only logged.
										movilBean.setId(Long.parseLong(key));
										movilBean.setLatitud(location.latitude);
										movilBean.setLongitud(location.longitude);
										movilBean.setDescripcion(conductorFireBaseBean.getMv());
										movilBean.setPlaca(conductorFireBaseBean.getPl());
										// The state comes from the query the key entered, not from
										// the driver record.
										movilBean.setActividadId(1);
										onInserMovil(movilBean);
									}catch(Exception e){
										log(Log.DEBUG,e);
									}
								}
							}

							@Override
							public void onCancelled(@NonNull DatabaseError databaseError) { }
						});
					}

				@Override
				public void onKeyExited(String key) {
					// Removes the taxi only if it is still shown as available; see onRemoveMovil.
					onRemoveMovil(key, 1);
				}
							
				@Override
				public void onKeyMoved(final String key, final GeoLocation location) {
					// A move re-reads the driver record and updates the existing marker and list
					// row rather than inserting a new one.
					dbFireBaseConductor.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(@NonNull DataSnapshot snapshot) {
							ConductorFireBaseBean conductorFireBaseBean = snapshot.getValue(ConductorFireBaseBean.class);
							if(conductorFireBaseBean != null){
								try{
									MovilBean movilBean = new MovilBean();
									movilBean.setId(Long.parseLong(key));
									movilBean.setLatitud(location.latitude);
									movilBean.setLongitud(location.longitude);
									movilBean.setDescripcion(conductorFireBaseBean.getMv());
									movilBean.setPlaca(conductorFireBaseBean.getPl());
									movilBean.setActividadId(1);
									onMoveMovil(movilBean);
								}catch(Exception e){
									log(Log.DEBUG,e);
								}
							}
						}

						@Override
						public void onCancelled(@NonNull DatabaseError databaseError) { }
					});
				}

				@Override
				public void onGeoQueryReady() {
					Utils.log(TAG,"onGeoQueryReady");
				}

				@Override
				public void onGeoQueryError(DatabaseError error) {
					Utils.log(TAG,"onGeoQueryError");
				}
			}
		);
		// This query mirrors the available one, with state 2 for busy drivers.
		geoQueryOcupado.addGeoQueryEventListener(
			new GeoQueryEventListener() {
				@Override
				public void onKeyEntered(final String key, final GeoLocation location) {
					dbFireBaseConductor.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(@NonNull DataSnapshot snapshot) {
							ConductorFireBaseBean conductorFireBaseBean = snapshot.getValue(ConductorFireBaseBean.class);
							if(conductorFireBaseBean != null){
								try{
									MovilBean movilBean = new MovilBean();
									movilBean.setId(Long.parseLong(key));
									movilBean.setLatitud(location.latitude);
									movilBean.setLongitud(location.longitude);
									movilBean.setDescripcion(conductorFireBaseBean.getMv());
									movilBean.setPlaca(conductorFireBaseBean.getPl());
									movilBean.setActividadId(2);
									onInserMovil(movilBean);
								}catch(Exception e){
									log(Log.DEBUG,e);
								}
							}
						}

						@Override
						public void onCancelled(@NonNull DatabaseError databaseError) { }
					});
				}

				@Override
				public void onKeyExited(String key) {
					// Removes the taxi only if it is still shown as busy.
					onRemoveMovil(key, 2);
				}

				@Override
				public void onKeyMoved(final String key, final GeoLocation location) {
					dbFireBaseConductor.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(@NonNull DataSnapshot snapshot) {
							ConductorFireBaseBean conductorFireBaseBean = snapshot.getValue(ConductorFireBaseBean.class);
							if(conductorFireBaseBean != null){
								try{
									MovilBean movilBean = new MovilBean();
									movilBean.setId(Long.parseLong(key));
									movilBean.setLatitud(location.latitude);
									movilBean.setLongitud(location.longitude);
									movilBean.setDescripcion(conductorFireBaseBean.getMv());
									movilBean.setPlaca(conductorFireBaseBean.getPl());
									movilBean.setActividadId(2);
									onMoveMovil(movilBean);
								}catch(Exception e){
									log(Log.DEBUG,e);
								}
							}
						}

						@Override
						public void onCancelled(@NonNull DatabaseError databaseError) { }
					});
				}

				@Override
				public void onGeoQueryReady() {
					Utils.log(TAG,"onGeoQueryReady");
				}

				@Override
				public void onGeoQueryError(DatabaseError error) {
					Utils.log(TAG,"onGeoQueryError");
				}
			}
		);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume(){
		super.onResume();
		// True here means the flag was set after onStart, and the screen closes without resuming
		// the map.
		boolean cerrarSesion = mSharedPreferences.getBoolean("login",false);
		if(cerrarSesion){
			finish();
			return;
		}
		// The map view is resumed and the user is loaded only when Google Play services report
		// success; otherwise personaBean stays as it was.
		int estaDisponible = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(ConnectionResult.SUCCESS == estaDisponible){
			mMapView.onResume();
			// A selection only comes from map events, so mapa is already set whenever this runs.
			if(marcadorSeleccionado != null){
				CameraPosition cameraPosition = new CameraPosition.Builder().target(marcadorSeleccionado.getPosition()).zoom(getZoom()).build();
				mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
			try{
				UserBeanDao userBeanDao = UserBeanDao.getInstance(mContext);
				// personaBean supplies the own id skipped in pintarPunto and the company id used
				// by conectarToFireBase.
				personaBean = userBeanDao.getUserBean();
				if(imgLogoCliente != null){
					imgLogoCliente.setImageDrawable(getResources().getDrawable(R.drawable.logo_novus_cliente));
				}
			}catch (Exception e) {
				log(Log.DEBUG,e);
			}
		}
	}

	@Override
	protected void onGpsPoint(GpsPointBean gpsPointBean){
		// The first call creates the own marker, stores its hashCode and centers at reporteZoom.
		// Later calls move the marker and extend the trail only when speed is above 5.
		LatLng newLatLng = new LatLng(gpsPointBean.getmLatitude(),gpsPointBean.getmLongitude());
		if(myMarker == null){
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
			myMarker = mapa.addMarker(
					new MarkerOptions().
							position(newLatLng).icon(icon));
			myHasCode = myMarker.hashCode();
			centrarMapa(myMarker.getPosition(),reporteZoom);
			mLastLocation = gpsPointBean.getLatLng();
		}else{
			try{
				float speed = gpsPointBean.getmSpeed();
				if (speed > 5) {
					myMarker.setPosition(newLatLng);
					// The camera follows the user only while no marker is selected.
					if (marcadorSeleccionado == null) {
						centrarMapa(myMarker.getPosition(), getZoom());
					}
					// The first moving point seeds the trail with the previous position plus the
					// new one, so the line starts where the user was.
					if (mPolyline1 == null) {
						LatLng lastLatLng = new LatLng(mLastLocation.latitude, mLastLocation.longitude);
						listaPuntos.add(lastLatLng);
						listaPuntos.add(newLatLng);
						mPolyline1 = mapa.addPolyline(new PolylineOptions()
								.width(15).color(Color.BLUE)
								.geodesic(true));
						mPolyline1.setPoints(listaPuntos);
					} else {
						listaPuntos.add(newLatLng);
						mPolyline1.setPoints(listaPuntos);
					}
					if (mPolyline2 == null) {
						mPolyline2 = mapa.addPolyline(new PolylineOptions()
								.width(8).color(Color.WHITE)
								.geodesic(true));
						// The white line copies the blue line's points, keeping the two in step.
						mPolyline2.setPoints(mPolyline1.getPoints());
					} else {
						mPolyline2.setPoints(mPolyline1.getPoints());
					}
					// The trim runs after drawing: the list reaches 501 points, is drawn, and then
					// drops its oldest point to return to 500.
					if (listaPuntos.size() > 500) {
						listaPuntos.remove(0);
					}
				}
				// Updated even when the speed check fails, so the next trail segment starts from
				// the latest position.
				mLastLocation = gpsPointBean.getLatLng();
			}catch(Exception e){
				log(Log.DEBUG,e);
			}
		}
		// Connection is retried on each point until the location service can provide a center.
		if(geoQueryDisponible == null){
			conectarToFireBase();
		}
	}

	private void centrarMapa(LatLng myCenter,float zoom){
		CameraPosition cameraPosition = new CameraPosition.Builder().target(myCenter).zoom(zoom).build();
		// Moves the camera with an animation rather than jumping.
		mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onPause(){
		// The map view pauses before the activity does, matching the order used in onCreate.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy(){
		mMapView.onDestroy();
		// Removing the listeners stops GeoFire events from reaching this activity after it is
		// destroyed.
		if(geoQueryDisponible != null){
			geoQueryDisponible.removeAllListeners();
			geoQueryDisponible = null;
		}
		if(geoQueryOcupado != null){
			geoQueryOcupado.removeAllListeners();
			geoQueryOcupado = null;
		}
		super.onDestroy();
	}

	private void onInserMovil(MovilBean movilBean){
		try{
			// Draws or moves the marker first, then updates the list.
			pintarPunto(movilBean,""+movilBean.getId());
			// A taxi already listed in the other state gets its row again with the new state.
			vehiculoAdapter.removerChild(movilBean.getId());
			vehiculoAdapter.insertChild(movilBean);
			vehiculoAdapter.notifyDataSetChanged();
		}catch(Exception e){
			Utils.log(TAG,e);
		}
	}

	private void onMoveMovil(MovilBean movilBean){
		try{
			pintarPunto(movilBean,""+movilBean.getId());
			// A move updates the taxi's existing row in place.
			vehiculoAdapter.actualizarChild(movilBean);
			vehiculoAdapter.notifyDataSetChanged();
		}catch(Exception e){
			Utils.log(TAG,e);
		}
	}

	/**
	 * A taxi that leaves the state it is shown in leaves the list and the map; one that left it for
	 * the other state (already shown there) stays.
	 */
	private void onRemoveMovil(String key, long actividadId){
		try{
			// Exit events can arrive before or after the matching entry. If the taxi moved from
			// available to busy and the busy entry arrives first, the bean already has state 2, so
			// the late exit with 1 returns early. If the exit arrives first, the marker is removed
			// and the entry adds it again.
			Marker marker = markers.get(key);
			if(marker != null){
				if(vehiculoBeans.get(marker).getActividadId() != actividadId){
					return;
				}
				// Removing the selected taxi hides its tooltip and clears the selection, so the
				// camera stops following a marker that no longer exists.
				if(marker == marcadorSeleccionado){
					ocultarTooltip(null);
					marcadorSeleccionado = null;
				}
				markers.remove(key);
				vehiculoBeans.remove(marker);
				marker.remove();
			}
			// The list row is removed even when no marker was found for the key.
			vehiculoAdapter.removerChild(Long.parseLong(key));
			vehiculoAdapter.notifyDataSetChanged();
		}catch(NumberFormatException e){
			Utils.log(TAG,e);
		}
	}
}
