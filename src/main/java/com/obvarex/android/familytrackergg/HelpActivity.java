/*
 * Shows help as an expandable list of headings, each with child texts built from string resources.
 * SimpleExpandableListAdapter maps the key "helphead" to R.id.helphead and "helptext" to
 * R.id.helptext. onResume rebuilds the whole list, so onCreate must first set resources and
 * expandableList. A banner ad loads only when TrackerUtils.isTrialExpired returns true, and the
 * same flag guards the ad's pause, resume and destroy calls.
 */
package com.obvarex.android.familytrackergg;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends AppCompatActivity implements OnClickListener {
	
	private Resources resources;
	private ExpandableListView expandableList;
	/**
	 * Paired by index with children: group i shows the items of children.get(i). Seven groups
	 * match seven child lists.
	 */
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> children;
    private com.google.android.gms.ads.AdView adView;
    private boolean adsEnabled;

    /**
     * Each row is a one-entry map. Its key must match a key in the adapter's from arrays, or that
     * row shows no text.
     */
    private HashMap<String, String> createItem(String key, String value) {
		   HashMap<String, String> item = new HashMap<String, String>();
		  item.put( key, value );
		  return item;
    }
    
	private void loadItems() {
        // New lists are made on every call, so running loadItems again on each onResume replaces
        // the rows instead of adding duplicates.
        groups = new ArrayList<Map<String, String>>();
        children = new ArrayList<List<Map<String, String>>>();
        List<Map<String, String>> tmpList;
        
        // Heading order must match the order of the child lists added below. A heading inserted
        // here needs its child list at the same position.
        groups.add(createItem("helphead", resources.getString(R.string.hh1)));
        groups.add(createItem("helphead", resources.getString(R.string.hh2)));
        groups.add(createItem("helphead", resources.getString(R.string.hh3)));
        groups.add(createItem("helphead", resources.getString(R.string.hh5)));
        groups.add(createItem("helphead", resources.getString(R.string.hh6)));
        groups.add(createItem("helphead", resources.getString(R.string.hh7)));
        groups.add(createItem("helphead", resources.getString(R.string.hh8)));
        tmpList = new ArrayList<Map<String, String>>();
        tmpList.add(createItem("helptext", resources.getString(R.string.ht11)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht12)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht13)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht14)));
        children.add(tmpList);
        tmpList = new ArrayList<Map<String, String>>();
        tmpList.add(createItem("helptext", resources.getString(R.string.ht21)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht22)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht23)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht24)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht25)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht26)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht27)));
        children.add(tmpList);
        tmpList = new ArrayList<Map<String, String>>();
        tmpList.add(createItem("helptext", resources.getString(R.string.ht31)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht32)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht33)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht34)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht35)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht36)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht361)));
        // Each per-phone entry joins the phone name and its hints with blank lines into one child
        // row.
        tmpList.add(createItem("helptext", resources.getString(R.string.phone_huawei)+"\n\n"+resources.getString(R.string.huawei_hint_1)+"\n\n"+resources.getString(R.string.huawei_hint_2)));
        tmpList.add(createItem("helptext", resources.getString(R.string.phone_xiaomi)+"\n\n"+resources.getString(R.string.xiaomi_hint_1)+"\n\n"+resources.getString(R.string.xiaomi_hint_2)+"\n\n"+resources.getString(R.string.xiaomi_hint_3)));
        tmpList.add(createItem("helptext", resources.getString(R.string.phone_oppo)+"\n\n"+resources.getString(R.string.oppo_hint_1)+"\n\n"+resources.getString(R.string.oppo_hint_2)));
        tmpList.add(createItem("helptext", resources.getString(R.string.phone_vivo)+"\n\n"+resources.getString(R.string.vivo_hint_1)));
        tmpList.add(createItem("helptext", resources.getString(R.string.phone_others)+"\n\n"+resources.getString(R.string.others_hint_1)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht37)));
        children.add(tmpList);
        tmpList = new ArrayList<Map<String, String>>();
        // Each row joins two strings with a blank line, so one expanded item shows both texts.
        tmpList.add(createItem("helptext", resources.getString(R.string.ht51)+"\n\n"+resources.getString(R.string.ht52)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht53)+"\n\n"+resources.getString(R.string.ht54)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht55)+"\n\n"+resources.getString(R.string.ht56)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht57)+"\n\n"+resources.getString(R.string.ht58)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht59)+"\n\n"+resources.getString(R.string.ht510)));
        children.add(tmpList);
        tmpList = new ArrayList<Map<String, String>>();
        tmpList.add(createItem("helptext", resources.getString(R.string.ht61)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht62)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht63)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht64)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht65)));
        children.add(tmpList);
        tmpList = new ArrayList<Map<String, String>>();
        tmpList.add(createItem("helptext", resources.getString(R.string.ht71)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht72)));
        tmpList.add(createItem("helptext", resources.getString(R.string.ht73)));
        children.add(tmpList);
        tmpList = new ArrayList<Map<String, String>>();
        // The last group holds a single row with the app name and version.
        tmpList.add(createItem("helptext", getString(R.string.app_name)+"  "+getString(R.string.app_version)));
        children.add(tmpList);

        // Group rows use helpgroup and fill R.id.helphead from "helphead". Child rows use
        // helpchild and fill R.id.helptext from "helptext".
        SimpleExpandableListAdapter expListAdapter =
        		new SimpleExpandableListAdapter(
        				this,
        				groups,
        				R.layout.helpgroup,
        				new String[] { "helphead" },
        				new int[] { R.id.helphead },
        				children,
        				R.layout.helpchild,
        				new String[] { "helptext" },
        				new int[] { R.id.helptext }
        		);

        expandableList.setAdapter(expListAdapter);

		// Returning false means the click is not consumed, so the list's default handling still
		// runs.
		expandableList.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
        resources = getResources();

        expandableList = (ExpandableListView) findViewById(R.id.elvHelp);
        // The numbers 35 and 10 are passed to TrackerUtils as given.
        TrackerUtils.setIndicatorBounds(this, expandableList, 35, 10);
        
    	adView = (com.google.android.gms.ads.AdView) findViewById(R.id.ad);
    	// This flag decides whether the ad loads and whether the later lifecycle calls reach the
    	// ad view.
    	adsEnabled = TrackerUtils.isTrialExpired(this);
    	if (adsEnabled) {
    		adView.setVisibility(View.VISIBLE);
        	adView.setAdListener(new InterstitialAdListener(this));
        	com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        	adView.loadAd(adRequest);
    	} else {
    		// When ads are off, the ad view takes no space and is never loaded.
    		adView.setVisibility(View.GONE);
    	}
	}

	@Override
	protected void onDestroy(){
		// The guard means destroy is called only on an ad view that was loaded.
		if(adsEnabled) adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        // The home (up) button closes the screen.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	protected void onPause(){
		if(adsEnabled) adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adsEnabled) adView.resume();
        // Runs after super.onResume on every resume, so the adapter is rebuilt each time the
        // screen returns.
        loadItems();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch(viewId) {
		default:
			break;
		}
	}

}
