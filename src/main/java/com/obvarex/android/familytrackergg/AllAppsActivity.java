package com.obvarex.android.familytrackergg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Lists the other apps. The layout hosts AllappsFragment, which does the work.
 */
public class AllAppsActivity extends AppCompatActivity {

	/**
	 * This activity holds no fields; everything on screen comes from the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_apps);
	}
}
