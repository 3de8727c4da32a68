/*
 * Shows details for either an exhibitor or an event, whichever was set on the fragment before it
 * is shown; when both are set, the exhibitor wins. onCreateView shows the activity's back button,
 * splits the id into two title parts, and adds event rows one by one into a LinearLayout. It also
 * wires the map icon to open an indoor map fragment for the exhibition name. The checkBackBtn
 * value set by the caller decides which list screen the back button returns to. The share icons
 * post a message with the id through another installed app.
 */
package com.pelnolia.inmaps.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavik.library.IndoorsFactory;
import com.norlavik.surface.library.IndoorsSurfaceFactory;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.adapter.EventDetailAdapter;
import com.pelnolia.inmaps.database.DBQuery;
import com.pelnolia.inmaps.model.Eventi;
import com.pelnolia.inmaps.model.Exhibitor;
import com.pelnolia.inmaps.utils.KeyInterface;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorDetailFragment extends Fragment implements KeyInterface, View.OnClickListener {

	private static final String	TAG	= ExhibitorDetailFragment.class.getSimpleName();

	private Exhibitor			exhibitor;
	private int					checkBackBtn;

	private Eventi				eventi;
	Button						buttonBack;
	LinearLayout				linearLayoutEventDetail, linearLayoutBottom;
	TextView					textViewTitle, textViewTitle2,txtProgramma;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated called");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_exhibitor_detail, null);

		Log.d(TAG, "onCreateView called");

		// The back button lives in the activity's layout, not this fragment's, so this fragment
		// must hold its click listener on each creation to handle back presses here.
		buttonBack = (Button) ((FragmentChangeActivity) getActivity()).findViewById(R.id.btn_back);
		buttonBack.setVisibility(View.VISIBLE);
		buttonBack.setOnClickListener(this);
		txtProgramma = (TextView) view.findViewById(R.id.txt_programma);

		linearLayoutBottom = (LinearLayout) view.findViewById(R.id.linear_bottom);

		DBQuery dbQuery = new DBQuery(getActivity());
		linearLayoutEventDetail = (LinearLayout) view.findViewById(R.id.linear_detail_event_list);

		textViewTitle = (TextView) view.findViewById(R.id.textView_title);
		textViewTitle2 = (TextView) view.findViewById(R.id.textView_title2);

		ImageView imgFb = (ImageView) view.findViewById(R.id.img_facebook);
		imgFb.setOnClickListener(this);

		ImageView imgTwitter = (ImageView) view.findViewById(R.id.img_twitter);
		imgTwitter.setOnClickListener(this);

		ImageView imgGoogle = (ImageView) view.findViewById(R.id.img_google_plus);
		imgGoogle.setOnClickListener(this);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard still open from the previous screen, such as one from a search
		// field.
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

		// These locals read the fields set before display; when neither is set, no title, name or
		// rows are filled in.
		Exhibitor exhibitor = getExhibitor();
		Eventi eventi = getEventi();
		String exhibitionName = "";

		View footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_footer_detail_share, null, false);
		if (exhibitor != null) {

			Log.d(TAG, "exhibitor call");
			linearLayoutBottom.setVisibility(View.VISIBLE);
			String exhibitorId = exhibitor.getExhibitorId();
			exhibitionName = exhibitor.getExhibitorName();
			setExhibitorTitle(exhibitorId);

			((TextView) view.findViewById(R.id.txt_exhibition_name)).setText("" + exhibitor.getExhibitorName());
			((TextView) view.findViewById(R.id.txt_exhibition_detail)).setText("" + exhibitor.getExhibitorLocation());

			setDataToListViewExhibitor(view, footerView, dbQuery, exhibitor);

		} else if (eventi != null) {
			Log.d(TAG, "eventi call");
			linearLayoutBottom.setVisibility(View.GONE);
			String eventiId = eventi.getEventiId();

			setExhibitorTitle(eventiId);

			// For an event the map name comes from a database lookup by event id, while the
			// exhibitor branch uses the exhibitor's own name.
			exhibitionName = dbQuery.getExhibitionName(eventi.getEventiId());
			((TextView) view.findViewById(R.id.txt_exhibition_name)).setText("" + eventi.getEventiName());
			((TextView) view.findViewById(R.id.txt_exhibition_detail)).setText(eventi.getEventiDay() + " "
					+ eventi.getEventiRelator());
			// Only the name row stays visible for an event; the day and relator text set above is
			// hidden.
			view.findViewById(R.id.txt_exhibition_detail).setVisibility(View.GONE);

			setDataToListViewEventi(view, footerView, eventi);
		}

		// Copied into a final local because the anonymous click listener below can only capture
		// final variables.
		final String finalExhibitionName = exhibitionName;
		ImageView imgMap = (ImageView) view.findViewById(R.id.img_map);
		imgMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = ((FragmentChangeActivity) getActivity());

					IndoorsFactory.Builder indoorsBuilder = new IndoorsFactory.Builder();
					IndoorsSurfaceFactory.Builder surfaceBuilder = new IndoorsSurfaceFactory.Builder();

					indoorsBuilder.setContext(fca);
					indoorsBuilder.setApiKey("YOUR_INDOORS_API_KEY");
					indoorsBuilder.setMapWithApp(true);

					// The map fragment is built from both builders and is then told which
					// exhibition name to show before the activity switches to it.
					IndoorsSurfaceFragment surfaceFragment = new IndoorsSurfaceFragment(indoorsBuilder, surfaceBuilder);

					surfaceFragment.setUserLocationToPath(true);
					surfaceFragment.setExhibitionName(finalExhibitionName);
					fca.switchContent(surfaceFragment);

				}
			}
		});

		return view;
	}

	// Splits the id at its first letter: the part before is the pad, the rest is the stand.
	private void setExhibitorTitle(String exhibitorId) {

		String pad = "";
		String stand = "";

		for (int i = 0; i < exhibitorId.length(); i++) {

			char c = exhibitorId.charAt(i);

			if (Character.isLetter(c)) {

				pad = exhibitorId.substring(0, i);
				stand = exhibitorId.substring(i, exhibitorId.length());

				break;

			}
		}
		// Worked example: "12B4" gives pad "12" and stand "B4"; an id whose first character is a
		// letter gives an empty pad, and an id with no letter leaves both titles empty. A null id
		// throws at length().
		Log.d(TAG, "pad::" + pad + "  stand::" + stand);
		textViewTitle.setText(pad);
		textViewTitle2.setText("" + stand);

	}

	private void setDataToListViewExhibitor(View view, View footerView, DBQuery dbQuery, Exhibitor exhibitor) {

		Log.d(TAG, "Exhibitor id ::" + exhibitor.getExhibitorId());

		ArrayList<Eventi> arrayListEventi;

		// A blank id, even one of spaces only, skips the query and takes the empty-list path
		// below.
		if (exhibitor.getExhibitorId().trim().equals("")) {
			 arrayListEventi = new ArrayList<Eventi>();
		}else{
			 arrayListEventi = dbQuery.getEventiFromDB(exhibitor
					.getExhibitorId());
		}
		Log.d(TAG, "Exhibitor size ::" + arrayListEventi.size());

		if (arrayListEventi != null && arrayListEventi.size() > 0) {
			txtProgramma.setText(R.string.eventi_in_programma);
			EventDetailAdapter eventDetailAdapter = new EventDetailAdapter(getActivity(), arrayListEventi);

			if (eventDetailAdapter != null && eventDetailAdapter.getCount() > 0) {

				Log.d(TAG, "Item Count :: " + eventDetailAdapter.getCount());

				// Rows come from getView with no recycled view and no parent and are added
				// straight to the LinearLayout, so every row is built at once rather than scrolled
				// in.
				for (int i = 0; i < eventDetailAdapter.getCount(); i++) {
					View convertView = eventDetailAdapter.getView(i, null, null);
					linearLayoutEventDetail.addView(convertView);

				}

			}
		} else {
			// With no events, a single item_eventi_detail row shows the exhibitor's info text
			// instead, with its time and theme rows hidden.
			txtProgramma.setText(R.string.eventi_in_programma);
			txtProgramma.setVisibility(View.GONE);
			
			// setPadding takes pixels, so this top gap is 20 pixels whatever the screen density.
			linearLayoutEventDetail.setPadding(0, 20, 0, 0);
			View v	=	((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_eventi_detail, null);
			LinearLayout linearTime = (LinearLayout) v.findViewById(R.id.linearTime);
			LinearLayout linearTema = (LinearLayout) v.findViewById(R.id.linearTema);
			linearTema.setVisibility(View.GONE);
			linearTime.setVisibility(View.GONE);
			
			TextView txtManuelCazzoli = (TextView) v.findViewById(R.id.textViewManuelCazzoli);
			txtManuelCazzoli.setText(""+exhibitor.getExhibitorInfo());
			linearLayoutEventDetail.addView(v);
			

		}

	}

	private void setDataToListViewEventi(View view, View footerView, Eventi eventi) {

		// Wraps the one event in a list so the same EventDetailAdapter path as for exhibitors can
		// build its row.
		ArrayList<Eventi> arrayListEventi = new ArrayList<Eventi>();
		arrayListEventi.add(eventi);

		if (arrayListEventi != null && arrayListEventi.size() > 0) {
			txtProgramma.setText(R.string.eventi_in_programma);
			EventDetailAdapter eventDetailAdapter = new EventDetailAdapter(getActivity(), arrayListEventi);

			if (eventDetailAdapter != null && eventDetailAdapter.getCount() > 0) {

				Log.d(TAG, "Item Count :: " + eventDetailAdapter.getCount());

				for (int i = 0; i < eventDetailAdapter.getCount(); i++) {
					View convertView = eventDetailAdapter.getView(i, null, null);
					linearLayoutEventDetail.addView(convertView);

				}

			}
		} else {
			txtProgramma.setText(R.string.item_has_no_detail_exhibitor_view);
		}

	}

	public Exhibitor getExhibitor() {
		return exhibitor;
	}

	/**
	 * Must be called before the fragment's view is created, since onCreateView reads this value
	 * only once.
	 */
	public void setExhibitor(Exhibitor exhibitor) {
		this.exhibitor = exhibitor;
	}

	public Eventi getEventi() {
		return eventi;
	}

	public void setEventi(Eventi eventi) {
		this.eventi = eventi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			
			// The value set by the caller selects the list screen to return to, such as EVENTI
			// from EventiListFragment. An unset field is 0, and any value that matches none of the
			// three constants only hides the button.
			if (getCheckBackBtn() == EXHIBITOR) {

				ExhibitorListFragment exhibitorListFragment = new ExhibitorListFragment();
				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
					fca.switchContent(exhibitorListFragment);
				}
			} else if (getCheckBackBtn() == EVENTI) {

				EventiListFragment eventiListFragment = new EventiListFragment();
				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = ((FragmentChangeActivity) getActivity());
					fca.switchContent(eventiListFragment);
				}
			
			} else if (getCheckBackBtn() == CATEGORY) {

				CategoriesListFragment categoriesListFragment = new CategoriesListFragment();

				if (getActivity() instanceof FragmentChangeActivity) {
					FragmentChangeActivity fca = ((FragmentChangeActivity) getActivity());
					fca.switchContent(categoriesListFragment);
				}
			}
			else {

				buttonBack.setVisibility(View.GONE);

			}

			break;

		case R.id.img_facebook:
			// Only this share case checks the host activity type; the exhibitor id is shared in
			// preference to the event id here and in the two cases below.
			if (getActivity() instanceof FragmentChangeActivity) {

				if (exhibitor != null) {
					shareMsg("com.facebook.katana", exhibitor.getExhibitorId());
				} else if (eventi != null) {
					shareMsg("com.facebook.katana", eventi.getEventiId());
				}
			}
			break;

		case R.id.img_twitter:

			if (exhibitor != null) {

				share("com.twitter.android", getString(R.string.share_msg) + exhibitor.getExhibitorId());
			} else if (eventi != null) {
				share("com.twitter.android", getString(R.string.share_msg) + eventi.getEventiId());
			}

			break;

		case R.id.img_google_plus:

			if (exhibitor != null) {

				shareMsg("com.google.android.apps.plus", exhibitor.getExhibitorId());
			} else if (eventi != null) {
				shareMsg("com.google.android.apps.plus", eventi.getEventiId());
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Sends share_msg followed by the id as plain text. Among activities that handle the send
	 * intent as a default, it targets the first whose package name starts with pkg_name by
	 * explicit class. When none matches, it shows the app_not_found toast instead.
	 */
	private void shareMsg(String pkg_name, String id) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_msg) + id);
		PackageManager pm = getActivity().getPackageManager();

		List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean resolved = false;
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName.startsWith(pkg_name)) {
				sharingIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}
		if (resolved) {
			startActivity(sharingIntent);
		} else {
			Toast.makeText(getActivity(), getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Unlike shareMsg, this matches name_app as a substring of the lowercased package or activity
	 * name, builds one targeted intent per match, and offers the first match as the chooser's main
	 * intent with the rest as initial intents. When no activity at all handles plain-text send,
	 * nothing is shown.
	 */
	@SuppressWarnings("null")
	void share(String name_app, String desc) {

		try {
			List<Intent> productShareIntents = new ArrayList<Intent>();
			Intent productShare = new Intent(android.content.Intent.ACTION_SEND);
			productShare.setType("text/plain");

			// Flag 0 here, unlike MATCH_DEFAULT_ONLY in shareMsg, so activities that are not
			// default handlers are listed too.
			List<ResolveInfo> products = getActivity().getPackageManager().queryIntentActivities(productShare, 0);
			if (!products.isEmpty()) {
				for (ResolveInfo info : products) {
					Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
					targetedShare.setType("text/plain");

					if (info.activityInfo.packageName.toLowerCase().contains(name_app)
							|| info.activityInfo.name.toLowerCase().contains(name_app)) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, desc);
						// The same text goes in both the plain and HTML extras, so a receiver
						// reading either one gets the message.
						targetedShare.putExtra(Intent.EXTRA_HTML_TEXT, desc);
						targetedShare.setPackage(info.activityInfo.packageName);
						productShareIntents.add(targetedShare);
					}
				}

				// Throws when no matching app was found; the catch below shows the install hint.
				Intent chooserIntent = Intent.createChooser(productShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, productShareIntents.toArray(new Parcelable[] {}));
				startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.please_install_twitter_app_for_sharing_details), Toast.LENGTH_LONG)
					.show();
		}
	}

	public int getCheckBackBtn() {
		return checkBackBtn;
	}

	/**
	 * The caller sets this before switching to the fragment, with one of the KeyInterface
	 * constants checked in onClick.
	 */
	public void setCheckBackBtn(int checkBackBtn) {
		this.checkBackBtn = checkBackBtn;
	}

}
