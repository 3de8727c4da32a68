/*
 * Runs the main screen: a sliding-menu activity whose content frame shows a home fragment or,
 * depending on the "ACTIVITY" intent extra, an exhibitor list, an indoor surface map or an event
 * list, with a drawer fragment behind it. switchContent and setUpMapIfNeeded both swap the content
 * frame and keep mContent pointing at what is on screen, so onSaveInstanceState can save it.
 * Assigning a map fragment queues a delayed handler message; when that message runs, the Google
 * map is fetched and filled with either parking or entrance markers according to isParking, shown
 * through a custom info window. A first-launch dialog appears until its OK button is pressed.
 */
package com.pelnolia.inmaps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norlavik.library.IndoorsFactory;
import com.norlavik.surface.library.IndoorsSurfaceFactory;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnolia.inmaps.fragment.EventiListFragment;
import com.pelnolia.inmaps.fragment.ExhibitorListFragment;
import com.pelnolia.inmaps.fragment.HomeFragment;
import com.pelnolia.inmaps.utils.KeyInterface;

public class FragmentChangeActivity extends BaseActivity implements
		KeyInterface {
	/**
	 * Fragment currently in the content frame; it is saved under "mContent" and lets switchContent
	 * skip replacing a fragment with itself.
	 */
	private Fragment mContent;
	/**
	 * Read from the intent: 1 exhibitors, 2 indoor map, 3 events; it stays 0 when there are no
	 * extras.
	 */
	int activityType;
	private SupportMapFragment mMapFragment;
	private IndoorsSurfaceFragment indoorsSurfaceFragment;
	private boolean isGoogleMap = false;
	/**
	 * Obtained from mMapFragment by setUpLoadedMap; it is null until a delayed message has found a
	 * ready map.
	 */
	GoogleMap mMap;
	String exhibitorId = "";
	/**
	 * Selects which marker set setUpLoadedMap draws; it must be set before the pending handler
	 * message runs to affect that draw.
	 */
	private boolean isParking = true;
	// draws the markers once the map fragment has had time to load
	Handler handler = new Handler()

	{
		// Every message is handled the same way whatever its fields hold; setmMapFragment is the
		// only sender in this class.
		public void handleMessage(Message msg) {

			setUpLoadedMap();

		}
	};

	public FragmentChangeActivity() {
		super(R.string.changing_fragments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, which leaves the home fragment in place.
			activityType = extras.getInt("ACTIVITY");
		}
		// A fragment restored from saved state takes precedence; a fresh start falls back to a new
		// HomeFragment.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		if (mContent == null)
			mContent = new HomeFragment();
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		setContentView(R.layout.content_frame);
		// a replace by the fragment restored into the container would take it out of it
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != mContent)
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The drawer gets a new fragment on every create, including after recreation.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MyDrawerFragment()).commit();

		// customize the SlidingMenu
		getSlidingMenu().setTouchModeAbove(2);

		// The extra is read on every create, including recreation, so for types 1 to 3 a fresh
		// fragment replaces the one just restored; any other value keeps mContent.
		if (activityType == 1) {
			// Es. Espositori
			ExhibitorListFragment exhibitorListFragment = new ExhibitorListFragment();
			switchContent(exhibitorListFragment);
		} else if (activityType == 2) {

			IndoorsFactory.Builder builder = new IndoorsFactory.Builder();
			IndoorsSurfaceFactory.Builder factoryBuilder = new IndoorsSurfaceFactory.Builder();
			builder.setContext(this);
			 builder.setApiKey("YOUR_INDOORS_API_KEY");
			 builder.setMapWithApp(true);
			// The indoor fragment is also kept in a field so other code can reach it through
			// getIndoorsSurfaceFragment.
			indoorsSurfaceFragment = new IndoorsSurfaceFragment(
					builder, factoryBuilder);
			setIndoorsSurfaceFragment(indoorsSurfaceFragment);
			switchContent(indoorsSurfaceFragment);

		} else if (activityType == 3) {
			Log.d("tag", "event list called");
			// eventi
			EventiListFragment eventiListFragment = new EventiListFragment();

			switchContent(eventiListFragment);

		}

		final SharedPreferences preferences = getSharedPreferences(
				getString(R.string.app_name), MODE_PRIVATE);
		// The preference file is named after the app-name string; a missing flag counts as a first
		// launch.
		Boolean isFirst = preferences.getBoolean("IS_FIRST", true);

		// The flag is cleared only by the OK button, so a dialog dismissed any other way shows
		// again on the next create.
		if (isFirst) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.avviso))
					.setMessage(
							R.string.questa_una_versione_beta_ti_preghiamo_di_aiutarci_a_migliorarla_lasciando_nell_apposita_sezione_il_tuo_feedback_dopo_l_utilizzo_buon_divertimento_)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putBoolean("IS_FIRST", false);
									editor.commit();
									dialog.cancel();

								}
							}).create().show();

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores mContent through the fragment manager so the lookup in onCreate can get the same
		// fragment back after recreation.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	public void switchContent(Fragment fragment) {
		// a replace by the fragment already on screen would take it out of its container
		if (fragment == mContent) {
			getSlidingMenu().showContent();
			return;
		}
		mContent = fragment;
		// Replace removes whatever sits in the content frame; commit is asynchronous, so the swap
		// happens after this method returns.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// The sliding menu is closed in both branches, so picking the current item still returns
		// to the content.
		getSlidingMenu().showContent();
	}

	/**
	 * Reuses the fragment tagged "map" when the manager still has one, otherwise creates one, puts
	 * it in the content frame and returns it.
	 */
	public SupportMapFragment setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		setmMapFragment((SupportMapFragment) getSupportFragmentManager()
				.findFragmentByTag("map"));

		// When the tag lookup finds nothing, the setter runs twice and queues two delayed
		// messages; both act on the new fragment, and because setUpMap starts with clear the
		// second draw leaves a single set of markers.
		if (getmMapFragment() == null) {
			setmMapFragment(SupportMapFragment.newInstance());
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, getmMapFragment(),
				"map");
		fragmentTransaction.commit();
		// Recording the map as mContent lets onSaveInstanceState save it and makes a later
		// switchContent to it return early.
		mContent = getmMapFragment();

		return getmMapFragment();
	}

	public void clearMap() {
		// Has no effect until setUpLoadedMap has obtained a map.
		if (mMap != null) {
			mMap.clear();
		}
	}

	private void setUpLoadedMap() {

		// Check if we were successful in obtaining the map.
		mMap = getmMapFragment().getMap();

		if (mMap != null) {


			if (isParking) {
				setUpMap();
			} else {
				setUpMapEntrance();
			}
		}
	}

	private void setUpMap() {
		// Clearing first means repeated runs, or switching between the two modes, replace the
		// markers instead of stacking them.
		mMap.clear();

		// Eight parking markers; six take their snippet from string resources, two from inline
		// text.
		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.417166, 11.891978))
				.title(getString(R.string.park_title1))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(getString(R.string.park_dis1)));

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.413946, 11.89251))
				.title(getString(R.string.park_title2))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(getString(R.string.park_dis2)));

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.415936, 11.88585))
				.title(getString(R.string.park_title3))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(getString(R.string.park_dis3)));

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.41394, 11.893821))
				.title(getString(R.string.park_title4))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(getString(R.string.park_dis4)));

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.415318, 11.882932))
				.title(getString(R.string.park_title5))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(getString(R.string.park_dis5)));

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.412193, 11.883275))
				.title(getString(R.string.park_title6))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(Html.fromHtml(
						"Situato in Via Trieste n°50, ha a disposizione 700 posti auto."
								+ "Dista solamente 500 m dal"
								+ "Quartiere Fieristico che si raggiunge con una breve passeggiata di 10 minuti. Usciti dal"
								+ "parcheggio troverete la segnaletica pedonale che vi indirizza verso la Fiera: l’entrata più vicina"
								+ "è quella del Padiglione 11 in via Goldoni. Presentando il biglietto d’ingresso di ExpoBici alla"
								+ "cassa del parcheggio avrete una tariffa agevolata di 6 € per l'intera giornata. Tel. 049.660091")
						.toString()));

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.412624, 11.90172))
				.title(getString(R.string.park_title7))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(getString(R.string.park_dis7)));

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.418489, 11.923776))
				.title(getString(R.string.park_title8))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.bg_parker_pin))
				.snippet(Html.fromHtml(
						"E' situato in Via San Marco, a circa 4 km dal Quartiere Fieristico, dal Casello di Padova Est è"
								+ "facilmente raggiungibile prendendo l’uscita n° 18 della tangenziale seguendo le indicazioni"
								+ "Fiera. Ha a disposizione 600 posti auto ed è attivo solo nelle giornate di sabato 21 e"
								+ "domenica 22 settembre. E’ dotato di un bus navetta gratuito ogni 10 minuti che raggiunge la"
								+ "Fiera e che vi accompagnerà di fronte al Padiglione 11. La sosta in questo parcheggio è"
								+ "gratuita.").toString()));

		// A new adapter is made for each setup, so the window view is inflated again each time.
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.getUiSettings().setZoomControlsEnabled(true);
		// Both modes centre on the first parking marker at zoom 15.
		mMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(new LatLng(45.417166, 11.891978), 15));

	}

	private void setUpMapEntrance() {
		// Entrance markers have titles but no snippets, so render leaves their snippet line blank.
		mMap.clear();

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.415416, 11.888511))
				.title(Html.fromHtml("Ingresso di via Carlo Goldoni").toString())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_blue_pin)));
				

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.412985, 11.891009))
				.title(Html.fromHtml("Ingresso & biglietteria\u00a0via Nicolò Tommaseo")
						.toString())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_blue_pin)));
		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.413179, 11.890462))
				.title(Html.fromHtml("Ingresso via Nicolò Tommaseo").toString())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_blue_pin)));

		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(new LatLng(45.417166, 11.891978), 15));

	}

	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * One view per adapter is reused for every marker; render rewrites both text fields on
		 * each call, so nothing carries over from the previous marker.
		 */
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Since getInfoWindow never returns null, the map uses it for the whole window and
			// never consults this method.
			return null;
		}

		private void render(Marker marker, View view) {

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				SpannableString titleText = new SpannableString(title);
				// The colour span covers the whole title, from 0 to its length.
				titleText.setSpan(
						new ForegroundColorSpan(Color.rgb(24, 155, 181)), 0,
						titleText.length(), 0);

				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			// Snippets of 12 characters or fewer show as blank: a 12-character snippet gives "", a
			// 13-character one is shown in black.
			if (snippet != null && snippet.length() > 12) {
				SpannableString snippetText = new SpannableString(snippet);
				snippetText.setSpan(new ForegroundColorSpan(Color.BLACK),
						0, snippet.length(), 0);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}
	}

	/**
	 * Each assignment posts a delayed message to the handler, which then calls setUpLoadedMap
	 * on whatever fragment is set by then. A null value leads to a NullPointerException when that
	 * message runs.
	 */
	public void setmMapFragment(SupportMapFragment mMapFragment) {
		this.mMapFragment = mMapFragment;
		// The delay is a fixed 3000 ms, and the message reads the field when it runs, not the
		// value passed here.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	public SupportMapFragment getmMapFragment() {
		return mMapFragment;
	}

	public void setParking(boolean isParking) {
		// Only affects the next draw; call it before the pending message runs, or call
		// setmMapFragment again to redraw.
		this.isParking = isParking;
	}

	public boolean isParking() {
		return isParking;
	}

	public void setIndoorsSurfaceFragment(
			IndoorsSurfaceFragment indoorsSurfaceFragment) {
		this.indoorsSurfaceFragment = indoorsSurfaceFragment;
	}

	public IndoorsSurfaceFragment getIndoorsSurfaceFragment() {
		return indoorsSurfaceFragment;
	}

}
