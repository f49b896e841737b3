package com.obvarex.android.familytrackergg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the hint text on how a group is meant to be used.
 */
public class ScenarioHintActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static text only: nothing is read or saved, so there is no state to restore.
		setContentView(R.layout.activity_scenario_hint);
	}
}
