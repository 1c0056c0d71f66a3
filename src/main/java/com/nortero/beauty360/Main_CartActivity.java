package com.nortero.beauty360;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.fragment.Main_CartFragment;

public class Main_CartActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_cart_activity);
		Fragment f = new Main_CartFragment();
		Bundle arg = new Bundle();
		arg.putBoolean("IS_SHOW_BACK_BTN", true);
		f.setArguments(arg);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, f)
				.commit();
	}
}
