/*
 * Builds the navigation drawer's menu and turns each menu tap into a content change in the hosting
 * FragmentChangeActivity. Every tap on a menu entry first clears the FILTER_CATEGORY and
 * FILTER_EXHIBITOR entries in the "INMAPS" preferences and hides the soft keyboard. It then
 * highlights the tapped item among those gathered in textViewArrayList, and finally switches on
 * the view id. The "come arrivare" entry only opens or closes a sub-list of auto, bus, train and
 * taxi items, with its open state held in checkComeArrivare. The parking and entrances entries
 * share one map fragment, which is reused through the activity or the "map" tag. A nested adapter
 * renders string rows as radio buttons, with one position checked.
 */
package com.pelnolia.inmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norlavik.library.IndoorsFactory;
import com.norlavik.surface.library.IndoorsSurfaceFactory;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnolia.inmaps.fragment.AutoArrivalFragment;
import com.pelnolia.inmaps.fragment.BusArrivalFragment;
import com.pelnolia.inmaps.fragment.CategoriesListFragment;
import com.pelnolia.inmaps.fragment.EventiListFragment;
import com.pelnolia.inmaps.fragment.ExhibitorListFragment;
import com.pelnolia.inmaps.fragment.HomeFragment;
import com.pelnolia.inmaps.fragment.TexiArrivalFragment;
import com.pelnolia.inmaps.fragment.TrenoArrivalFragment;

import java.util.ArrayList;

/**
 * Navigation cases guarded by an instanceof check do nothing when the host is some other activity,
 * apart from the preference reset and the highlight change.
 */
public class MyDrawerFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = MyDrawerFragment.class.getSimpleName();

	/**
	 * Open state of the "come arrivare" sub-list; starting false means the first tap sets it true,
	 * shows the sub-list and turns the arrow up.
	 */
	Boolean checkComeArrivare = false;

	ImageView imgArrowComeArrivare;
	LinearLayout linearListSubComeArrivare;

	GoogleMap mMap;

	/**
	 * Only the entries added here take part in highlighting; the title, the "come arrivare" header
	 * and the browse link never change background.
	 */
	ArrayList<TextView> textViewArrayList = new ArrayList<TextView>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Typeface.createFromAsset(getActivity().getAssets(),
				"titillium_web_regular.ttf");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.activity_fragment_drawer,
				container, false);

		// Bold is used for top-level entries and regular for the four transport sub-items below.
		Typeface typefaceRegular = Typeface.createFromAsset(getActivity()
				.getAssets(), "titillium_web_regular.ttf");
		Typeface typefaceBold = Typeface.createFromAsset(getActivity()
				.getAssets(), "titillium_web_bold.ttf");

		linearListSubComeArrivare = (LinearLayout) rootView
				.findViewById(R.id.linear_list_sub_come_arrivare);

		imgArrowComeArrivare = (ImageView) rootView
				.findViewById(R.id.img_arrow_come_arrivare);

		TextView txtComeArrivare = (TextView) rootView
				.findViewById(R.id.textview_come_arrivare);
		txtComeArrivare.setOnClickListener(this);
		txtComeArrivare.setTypeface(typefaceBold);

		TextView txtAppTitle = (TextView) rootView
				.findViewById(R.id.textview_app_title);
		txtAppTitle.setTypeface(typefaceBold);

		TextView txtEspositiori = (TextView) rootView
				.findViewById(R.id.textview_espositiori);
		txtEspositiori.setOnClickListener(this);
		txtEspositiori.setTypeface(typefaceBold);

		TextView txtCategories = (TextView) rootView
				.findViewById(R.id.textview_categorie);
		txtCategories.setOnClickListener(this);
		txtCategories.setTypeface(typefaceBold);

		TextView txtParcheggi = (TextView) rootView
				.findViewById(R.id.textview_parcheggi);
		txtParcheggi.setTypeface(typefaceBold);
		// Order in the list is irrelevant, since onClick matches entries by view id rather than by
		// index.
		textViewArrayList.add(txtParcheggi);

		TextView txtIngressi = (TextView) rootView
				.findViewById(R.id.textview_Ingressi);
		txtIngressi.setTypeface(typefaceBold);
		textViewArrayList.add(txtIngressi);

		TextView txtBrowserLink = (TextView) rootView
				.findViewById(R.id.textview_browselink);
		txtBrowserLink.setTypeface(typefaceBold);
		txtBrowserLink.setOnClickListener(this);

		txtIngressi.setOnClickListener(this);
		txtParcheggi.setOnClickListener(this);

		TextView txtNaviga = (TextView) rootView.findViewById(R.id.textview_naviga);
		txtNaviga.setOnClickListener(this);

		TextView txtEventi = (TextView) rootView.findViewById(R.id.textview_eventi);
		txtEventi.setOnClickListener(this);

		TextView txtAuto = (TextView) rootView.findViewById(R.id.textview_auto);
		txtAuto.setOnClickListener(this);

		TextView txtBus = (TextView) rootView.findViewById(R.id.textview_bus);
		txtBus.setOnClickListener(this);

		TextView txtTreno = (TextView) rootView.findViewById(R.id.textview_treno);
		txtTreno.setOnClickListener(this);

		TextView txtTaxi = (TextView) rootView.findViewById(R.id.textview_taxi);
		txtTaxi.setOnClickListener(this);

		txtNaviga.setTypeface(typefaceBold);
		txtEventi.setTypeface(typefaceBold);
		txtAuto.setTypeface(typefaceRegular);
		txtBus.setTypeface(typefaceRegular);
		txtTreno.setTypeface(typefaceRegular);
		txtTaxi.setTypeface(typefaceRegular);

		textViewArrayList.add(txtEventi);
		textViewArrayList.add(txtNaviga);
		textViewArrayList.add(txtAuto);
		textViewArrayList.add(txtBus);
		textViewArrayList.add(txtTreno);
		textViewArrayList.add(txtTaxi);
		textViewArrayList.add(txtCategories);
		textViewArrayList.add(txtEspositiori);

		ImageView mImgHome = (ImageView) rootView.findViewById(R.id.img_home);

		// The home icon has its own listener, so unlike the menu entries it neither clears the
		// filter preferences nor changes any highlight.
		mImgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HomeFragment homeFragment = new HomeFragment();
				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
					fca.switchContent(homeFragment);
				}

			}
		});

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

		return rootView;
	}

	@Override
	public void onClick(View v) {

		// Writing empty strings for both filters on every menu tap makes any list opened from the
		// drawer start unfiltered; commit updates the in-memory values before the new fragment can
		// read them.
		SharedPreferences prefs = getActivity().getSharedPreferences("INMAPS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("FILTER_CATEGORY", "");
		edit.putString("FILTER_EXHIBITOR", "");
		edit.commit();

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// The sub-list toggle and the browse link keep the current highlight, because neither
		// replaces the content. For any other entry, the loop gives the hover background to the
		// one whose id matches and the normal background to all the rest, so tapping bus
		// highlights bus and clears, say, eventi.
		if (v.getId() != R.id.textview_come_arrivare
				&& v.getId() != R.id.textview_browselink) {

			for (TextView textView : textViewArrayList) {
				if (v.getId() == textView.getId()) {
					textView.setBackgroundResource(R.drawable.bg_menu_hover);

				} else {
					textView.setBackgroundResource(R.drawable.bg_menu_normal);
				}

			}
		}

		switch (v.getId()) {

		case R.id.textview_come_arrivare:

			// Open shows the up arrow with the sub-list VISIBLE; closed shows the down arrow with
			// GONE, so the sub-list takes no layout space.
			checkComeArrivare = !checkComeArrivare;
			if (checkComeArrivare) {
				imgArrowComeArrivare.setImageResource(R.drawable.ic_top_aerrow);
				linearListSubComeArrivare.setVisibility(View.VISIBLE);
			} else {
				imgArrowComeArrivare
						.setImageResource(R.drawable.ic_bottom_aerrow);
				linearListSubComeArrivare.setVisibility(View.GONE);
			}
			break;

		case R.id.textview_auto:

			AutoArrivalFragment autoArrivalFragment = new AutoArrivalFragment();

			if (getActivity() instanceof FragmentChangeActivity) {
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				fca.switchContent(autoArrivalFragment);
			}

			break;

		case R.id.textview_bus:

			BusArrivalFragment busArrivalFragment = new BusArrivalFragment();

			if (getActivity() instanceof FragmentChangeActivity) {
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				fca.switchContent(busArrivalFragment);
			}
			break;

		case R.id.textview_treno:
			TrenoArrivalFragment trenoArrivalFragment = new TrenoArrivalFragment();

			if (getActivity() instanceof FragmentChangeActivity) {
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				fca.switchContent(trenoArrivalFragment);
			}
			break;

		case R.id.textview_taxi:
			TexiArrivalFragment texiArrivalFragment = new TexiArrivalFragment();

			if (getActivity() instanceof FragmentChangeActivity) {
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				fca.switchContent(texiArrivalFragment);
			}
			break;

		case R.id.textview_parcheggi:

			// The map fragment is looked up in order: first the one the activity already holds,
			// then one registered under the "map" tag. Only when both are null is a new one
			// created with zOrderOnTop(true). After switching, setParking(true) selects the
			// parking mode, clearMap runs, and setmMapFragment stores the instance so the next
			// parking or entrances tap reuses it.
			if (getActivity() instanceof FragmentChangeActivity) {
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				SupportMapFragment mapFragment = fca.getmMapFragment();
				if (mapFragment == null) {
					mapFragment = (SupportMapFragment) fca
							.getSupportFragmentManager().findFragmentByTag(
									"map");
				}

				if (mapFragment == null) {

					mapFragment = SupportMapFragment
							.newInstance(new GoogleMapOptions()
									.zOrderOnTop(true));

				}
				fca.switchContent(mapFragment);
				fca.setParking(true);
				fca.clearMap();
				fca.setmMapFragment(mapFragment);
			}
			break;

		case R.id.textview_Ingressi:

			// Same lookup and reuse as the parking case; the only difference is setParking(false).
			if (getActivity() instanceof FragmentChangeActivity) {
				FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
				SupportMapFragment mapFragment = fca.getmMapFragment();
				if (mapFragment == null) {
					mapFragment = (SupportMapFragment) fca
							.getSupportFragmentManager().findFragmentByTag(
									"map");
				}

				if (mapFragment == null) {

					mapFragment = SupportMapFragment
							.newInstance(new GoogleMapOptions()
									.zOrderOnTop(true));

				}
				fca.switchContent(mapFragment);
				fca.setParking(false);
				fca.clearMap();
				fca.setmMapFragment(mapFragment);
			}
			break;

		case R.id.textview_naviga:
				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
					// The positioning builder gets the activity as context, an API key and
					// setMapWithApp(true); the surface builder keeps its defaults, and both are
					// passed to a new surface fragment.
					IndoorsFactory.Builder indoorsFactoryBuilder = new IndoorsFactory.Builder();
					IndoorsSurfaceFactory.Builder surfaceFactoryBuilder = new IndoorsSurfaceFactory.Builder();

					/** Configure the indoor positioning builder */
					indoorsFactoryBuilder.setContext(fca);
					indoorsFactoryBuilder.setApiKey("YOUR_INDOORS_API_KEY");

					indoorsFactoryBuilder.setMapWithApp(true);

					IndoorsSurfaceFragment surfaceFragment = new IndoorsSurfaceFragment(
							indoorsFactoryBuilder, surfaceFactoryBuilder);

					fca.switchContent(surfaceFragment);
				}
				break;

		case R.id.textview_categorie:
				CategoriesListFragment categoriesListFragment = new CategoriesListFragment();

				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
					fca.switchContent(categoriesListFragment);
				}

				break;

		case R.id.textview_espositiori:
				ExhibitorListFragment exhibitorListFragment = new ExhibitorListFragment();

				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
					fca.switchContent(exhibitorListFragment);
				}

				break;

		case R.id.textview_eventi:
				EventiListFragment eventiListFragment = new EventiListFragment();

				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
					fca.switchContent(eventiListFragment);
				}
				break;

		case R.id.textview_browselink:
			// The page opens through an ACTION_VIEW intent started from the host activity, so the
			// current content and the highlight stay unchanged.
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			String url = "http://fair.example/cosa-ne-pensi";
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			fca.startActivity(i);
			break;
		}

	}

	/**
	 * Because mMap stays null when getMap() returns null, a later call retries; once mMap is set,
	 * later calls ignore the fragment passed in.
	 */
	private void setUpMapIfNeeded(SupportMapFragment mapFragment) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = mapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Expects mMap to be non-null. It adds one marker whose title and snippet come from string
	 * resources, hides the zoom buttons and centres the camera on the same coordinate at zoom
	 * level 10.
	 */
	private void setUpMap() {

		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(45.417166, 11.891978))
				.title(getString(R.string.park_title1))
				.snippet(getString(R.string.park_dis1)));

		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				45.417166, 11.891978), 10));
	}

	private class DrawerListItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	}

	/**
	 * Shows one RadioButton row per string, with the row at selectedPosition (0 by default)
	 * checked. setSelectedPosition does not notify the list view, so callers must call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public class MyDrawerAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private ArrayList<String> arrayList;
		private int selectedPosition = 0;

		public void setSelectedPosition(int position) {
			selectedPosition = position;

		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public MyDrawerAdapter(Context context, ArrayList<String> array) {

			arrayList = array;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Both branches yield the list size, so an empty list reports 0 rows.
			return arrayList.size() > 0 ? arrayList.size() : 0;
		}

		@Override
		public String getItem(int position) {
			// An empty list gives null for any position; on a non-empty list, a position out of
			// range throws from ArrayList.get.
			return arrayList.size() > 0 ? arrayList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart and callers must use the
			// position instead.
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A freshly inflated row stores its holder in the view tag, and a recycled row reads
			// the holder back, which avoids a second findViewById per bind.
			ViewHolder viewHolder = null;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.activity_categorylist_row,
						parent, false);
				viewHolder = new ViewHolder();

				viewHolder.radio = (RadioButton) convertView
						.findViewById(R.id.radioBtnList);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.radio.setText(arrayList.get(position));

			// The checked state is set in both branches because a recycled row would otherwise
			// keep the checked state of the row it last showed.
			if (getSelectedPosition() == position) {
				viewHolder.radio.setChecked(true);
			} else {
				viewHolder.radio.setChecked(false);
			}

			return convertView;

		}

		public class ViewHolder {
			RadioButton radio;

		}
	}

}
