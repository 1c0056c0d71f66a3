/*
 * Shows a brand's mentors by hosting a BrandMentorsFragment whose "brandId" argument is copied
 * from the launching intent, under a title also read from the intent. A phone button is made
 * visible and opens a call dialog for the contact_phone string.
 */
package com.nortero.beauty360;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppHelper;

import com.nortero.beauty360.fragment.BrandMentorsFragment;

public class MentorListActivity extends BaseActivity {

	private ImageView phoneButton = null;
	private TextView titleView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mentor_list_activity);
		phoneButton = (ImageView) findViewById(R.id.btn_phone);
		titleView = (TextView) findViewById(R.id.title);

		titleView.setText(this.getIntent().getStringExtra("title"));
		phoneButton.setVisibility(View.VISIBLE);
		phoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.showCallDialog(MentorListActivity.this,
						getString(R.string.contact_phone));
			}
		});
		
		// replace removes whatever fragment is already in R.id.content, so running onCreate again
		// still leaves a single mentor list.
		Fragment fragment = new BrandMentorsFragment();
		Bundle args = new Bundle();
		args.putString("brandId", this.getIntent().getStringExtra("brandId"));
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}
}
