/*
 * Shows the cart fragment alone on its own screen, passing IS_SHOW_BACK_BTN true in its arguments,
 * unlike the cart tab in MainActivity, which passes no arguments.
 */
package com.nortero.beauty360;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.fragment.Main_CartFragment;

public class Main_CartActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_cart_activity);
		Fragment fragment = new Main_CartFragment();
		Bundle args = new Bundle();
		args.putBoolean("IS_SHOW_BACK_BTN", true);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment)
				.commit();
	}
}
