/*
 * Shows the user center screen by inflating a layout and placing a new Main_UserCenterFragment
 * into its content container.
 */
package com.nortero.beauty360;

import android.os.Bundle;

import com.nortero.beauty360.fragment.Main_UserCenterFragment;

public class Main_UserCenterActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must provide the R.id.content container that the fragment transaction below
		// fills.
		setContentView(R.layout.main_cart_activity);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, new Main_UserCenterFragment())
				.commit();
	}
	
}
