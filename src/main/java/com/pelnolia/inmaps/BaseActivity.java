package com.pelnolia.inmaps;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with the sliding menu. The window's title area holds the bar: the button
 * that opens and closes the menu, the app's name, and btn_back, which each screen shows or hides.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	/**
	 * titleRes is the string resource each subclass passes for setTitle.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This comes before super.onCreate because a window refuses features once it has content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		// The title area exists once the window's decor is made; the bar is there before any
		// setContentView, so btn_back can be looked up at once.
		getWindow().getDecorView();
		// This must follow the request above. title_bar becomes the content of the custom title
		// area.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

		// btn_menu is in title_bar, so this lookup works only after setFeatureInt.
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSlidingMenu().toggle();
			}
		});
	}
}
