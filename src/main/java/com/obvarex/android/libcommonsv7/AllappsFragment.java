/*
 * Shows six app cards, each with an icon, a name, four intro lines and a download link, and
 * tapping a card shows or hides its details. onCreate must run before onCreateView: it sets
 * chineseLocale from the current configuration and builds the ACTION_VIEW intent that every
 * download listener reuses. onCreateView inflates the layout, finds each included card and its
 * llMain content panel, registers the fragment as the click listener for the cards, and fills the
 * cards through bindAppInfo. Outside the simplified Chinese locale it also hides the driving
 * recorder card. onClick then toggles the content panel of the tapped card.
 */
package com.obvarex.android.libcommonsv7;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvarex.android.libcommonsv7.AppResourceIds.DrawableResources;
import com.obvarex.android.libcommonsv7.AppResourceIds.LayoutResources;
import com.obvarex.android.libcommonsv7.AppResourceIds.StringResources;
import com.obvarex.android.libcommonsv7.AppResourceIds.ViewIdResources;

import java.util.Locale;

/**
 * The fragment implements View.OnClickListener itself, so one onClick handles taps on all six card
 * roots, while each download link gets its own anonymous listener.
 */
public class AllappsFragment extends Fragment implements View.OnClickListener{

    /**
     * Read from the "param1" and "param2" arguments in onCreate when arguments exist, and left
     * null otherwise.
     */
    private String param1Value;
    private String param2Value;
    private View rootView;

    /**
     * True only when the configuration locale equals Locale.SIMPLIFIED_CHINESE, which compares
     * language and country. For example zh_CN gives true, while zh_TW or plain zh give false. The
     * flag picks the URI each download link opens and decides whether the driving recorder card
     * stays visible.
     */
    private boolean chineseLocale;
    /**
     * One intent shared by all six download listeners. Each click overwrites its data URI just
     * before startActivity, so the URI set by the latest click is the one opened.
     */
    private Intent downloadIntent;
    
    /**
     * Root views of the included cards, found by their inc* ids in onCreateView. They receive the
     * card click listener and serve as the search roots for the child views.
     */
    private View   gpsTrackerView;
    private View   passwordSaferView;
    private View   drivingRecorderView;
    private View   wqbView;
    private View   familyTrackerView;
    private View   myTrackView;

    /**
     * The llMain panel inside each card, whose visibility onClick flips. The card root itself
     * stays visible, so the user can tap it again to reopen the panel.
     */
    private View   gpsTrackerContent;
    private View   passwordSaferContent;
    private View   drivingRecorderContent;
    private View   wqbContent;
    private View   familyTrackerContent;
    private View   myTrackContent;



    /**
     * The framework needs a public no-argument constructor to re-create the fragment, so inputs
     * come through getArguments instead of constructor parameters.
     */
    public AllappsFragment() {
    }

    /**
     * Fills each app card with its icon, name and intro texts, and sets its download link.
     */
    private void bindAppInfo(){
        //GpsTracker
    	gpsTrackerView.findViewById(ViewIdResources.ivApp).setBackgroundResource(DrawableResources.gps_tracker);
    	((TextView)gpsTrackerView.findViewById(ViewIdResources.tvAppName)).setText(StringResources.gpsTracker);
    	((TextView)gpsTrackerView.findViewById(ViewIdResources.tvIntro0)).setText(StringResources.gpsTracker_intro0);
    	((TextView)gpsTrackerView.findViewById(ViewIdResources.tvIntro1)).setText(StringResources.gpsTracker_intro1);
    	((TextView)gpsTrackerView.findViewById(ViewIdResources.tvIntro2)).setText(StringResources.gpsTracker_intro2);
    	((TextView)gpsTrackerView.findViewById(ViewIdResources.tvIntro3)).setText(StringResources.gpsTracker_intro3);
    	
    	//PasswordSafer
    	passwordSaferView.findViewById(ViewIdResources.ivApp).setBackgroundResource(DrawableResources.password_safer);
    	((TextView)passwordSaferView.findViewById(ViewIdResources.tvAppName)).setText(StringResources.passwordSafer);
    	((TextView)passwordSaferView.findViewById(ViewIdResources.tvIntro0)).setText(StringResources.passwordSafer_intro0);
    	((TextView)passwordSaferView.findViewById(ViewIdResources.tvIntro1)).setText(StringResources.passwordSafer_intro1);
    	((TextView)passwordSaferView.findViewById(ViewIdResources.tvIntro2)).setText(StringResources.passwordSafer_intro2);
    	((TextView)passwordSaferView.findViewById(ViewIdResources.tvIntro3)).setText(StringResources.passwordSafer_intro3);

    	//DrivingRecorder
    	drivingRecorderView.findViewById(ViewIdResources.ivApp).setBackgroundResource(DrawableResources.driving_recorder);
    	((TextView)drivingRecorderView.findViewById(ViewIdResources.tvAppName)).setText(StringResources.drivingRecorder);
    	((TextView)drivingRecorderView.findViewById(ViewIdResources.tvIntro0)).setText(StringResources.drivingRecorder_intro0);
    	((TextView)drivingRecorderView.findViewById(ViewIdResources.tvIntro1)).setText(StringResources.drivingRecorder_intro1);
    	((TextView)drivingRecorderView.findViewById(ViewIdResources.tvIntro2)).setText(StringResources.drivingRecorder_intro2);
    	((TextView)drivingRecorderView.findViewById(ViewIdResources.tvIntro3)).setText(StringResources.drivingRecorder_intro3);
    	
    	//WQB
    	wqbView.findViewById(ViewIdResources.ivApp).setBackgroundResource(DrawableResources.wqb);
    	((TextView)wqbView.findViewById(ViewIdResources.tvAppName)).setText(StringResources.wqb);
    	((TextView)wqbView.findViewById(ViewIdResources.tvIntro0)).setText(StringResources.wqb_intro0);
    	((TextView)wqbView.findViewById(ViewIdResources.tvIntro1)).setText(StringResources.wqb_intro1);
    	((TextView)wqbView.findViewById(ViewIdResources.tvIntro2)).setText(StringResources.wqb_intro2);
    	((TextView)wqbView.findViewById(ViewIdResources.tvIntro3)).setText(StringResources.wqb_intro3);

    	//FamilyTracker
    	familyTrackerView.findViewById(ViewIdResources.ivApp).setBackgroundResource(DrawableResources.family_tracker);
    	((TextView)familyTrackerView.findViewById(ViewIdResources.tvAppName)).setText(StringResources.familyTracker);
    	((TextView)familyTrackerView.findViewById(ViewIdResources.tvIntro0)).setText(StringResources.familyTracker_intro0);
    	((TextView)familyTrackerView.findViewById(ViewIdResources.tvIntro1)).setText(StringResources.familyTracker_intro1);
    	((TextView)familyTrackerView.findViewById(ViewIdResources.tvIntro2)).setText(StringResources.familyTracker_intro2);
    	((TextView)familyTrackerView.findViewById(ViewIdResources.tvIntro3)).setText(StringResources.familyTracker_intro3);
    	
    	//MyTrack
    	myTrackView.findViewById(ViewIdResources.ivApp).setBackgroundResource(DrawableResources.mytrack);
    	((TextView)myTrackView.findViewById(ViewIdResources.tvAppName)).setText(StringResources.myTrack);
    	((TextView)myTrackView.findViewById(ViewIdResources.tvIntro0)).setText(StringResources.myTrack_intro0);
    	((TextView)myTrackView.findViewById(ViewIdResources.tvIntro1)).setText(StringResources.myTrack_intro1);
    	((TextView)myTrackView.findViewById(ViewIdResources.tvIntro2)).setText(StringResources.myTrack_intro2);
    	((TextView)myTrackView.findViewById(ViewIdResources.tvIntro3)).setText(StringResources.myTrack_intro3);
    	
    	//Download links
    	gpsTrackerView.findViewById(ViewIdResources.tvDownload).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// Every download listener follows the same two-way choice. In the simplified
        		// Chinese locale it sets a direct file link. Otherwise it sets a store details
        		// page. The shared ACTION_VIEW intent then lets the system pick an app that
        		// handles the link.
        		if(chineseLocale)
        			downloadIntent.setData(Uri.parse("https://www.vendor.example/downloads/gpsTrackerBd.apk"));
        		else
        			downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvarex.android.gpsTracker"));
        		startActivity(downloadIntent);	
        	}
        });
    	
    	// The same pattern as the first link; only this card's two URIs differ.
    	passwordSaferView.findViewById(ViewIdResources.tvDownload).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		if(chineseLocale)
        			downloadIntent.setData(Uri.parse("https://www.vendor.example/downloads/passwordSafer.apk"));
        		else
        			downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvarex.android.passwordSafer"));
        		startActivity(downloadIntent);	
        	}
        });
    	
    	// onCreateView hides this card outside the simplified Chinese locale, so a tap here
    	// normally arrives with chineseLocale true.
    	drivingRecorderView.findViewById(ViewIdResources.tvDownload).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		if(chineseLocale)
        			downloadIntent.setData(Uri.parse("https://www.vendor.example/downloads/DrivingRecorder.apk"));
        		else
        			downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvarex.android.mytracks"));
        		startActivity(downloadIntent);	
        	}
        });
    	
    	wqbView.findViewById(ViewIdResources.tvDownload).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		if(chineseLocale)
        			downloadIntent.setData(Uri.parse("https://www.vendor.example/downloads/wqb.apk"));
        		else
        			downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvarex.android.wqb"));
        		startActivity(downloadIntent);	
        	}
        });

    	familyTrackerView.findViewById(ViewIdResources.tvDownload).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		if(chineseLocale)
        			downloadIntent.setData(Uri.parse("https://www.vendor.example/downloads/FamilyTrackerBD.apk"));
        		else
        			downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvarex.android.familytrackergg"));
        		startActivity(downloadIntent);	
        	}
        });

    	myTrackView.findViewById(ViewIdResources.tvDownload).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		if(chineseLocale)
        			downloadIntent.setData(Uri.parse("https://www.vendor.example/downloads/MyTrackBD.apk"));
        		else
        			downloadIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvarex.android.mytracks"));
        		startActivity(downloadIntent);	
        	}
        });
    }
   

    // start onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutResources.fragment_allapps, container, false);
        
        
        // The card roots are looked up first by their include ids, because every later lookup
        // searches inside one of them.
        gpsTrackerView     = rootView.findViewById(ViewIdResources.incGpsTracker);  
        passwordSaferView  = rootView.findViewById(ViewIdResources.incPasswordSafer); 
        drivingRecorderView= rootView.findViewById(ViewIdResources.incDrivingRecorder);
        wqbView            = rootView.findViewById(ViewIdResources.incWqb);
        familyTrackerView  = rootView.findViewById(ViewIdResources.incFamilyTracker);
        myTrackView        = rootView.findViewById(ViewIdResources.incMyTrack); 
        
        // Every card uses the same llMain id, so each panel is searched for inside its own card; a
        // search from rootView would find only one match.
        gpsTrackerContent   = gpsTrackerView.findViewById(ViewIdResources.llMain);
        passwordSaferContent= passwordSaferView.findViewById(ViewIdResources.llMain);
        drivingRecorderContent = drivingRecorderView.findViewById(ViewIdResources.llMain);
        wqbContent          = wqbView.findViewById(ViewIdResources.llMain);
        familyTrackerContent= familyTrackerView.findViewById(ViewIdResources.llMain);
        myTrackContent      = myTrackView.findViewById(ViewIdResources.llMain); 
               
        // Only the card roots get this fragment as their listener, and onClick tells them apart by
        // comparing ids.
        gpsTrackerView.setOnClickListener(this);
        passwordSaferView.setOnClickListener(this);
        drivingRecorderView.setOnClickListener(this);
        wqbView.setOnClickListener(this);
        familyTrackerView.setOnClickListener(this);
        myTrackView.setOnClickListener(this);
        
        // bindAppInfo must run after the six card fields are assigned, since it dereferences each
        // one.
        bindAppInfo();
        

        // Reads chineseLocale, which onCreate set earlier in the lifecycle. GONE also removes the
        // card's space from the layout.
        if(!chineseLocale)
            drivingRecorderView.setVisibility(View.GONE);
        
        return rootView;
    }
    // end onCreateView


    // start onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString("param1");
            param2Value = getArguments().getString("param2");
        }

        // Uses the primary locale of the configuration; for example zh_CN gives true and en_US
        // gives false.
        chineseLocale = getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE);
        // The action is set once here, and only the data URI changes per click.
        downloadIntent     = new Intent();
        downloadIntent.setAction(Intent.ACTION_VIEW);
    }
    // end onCreate

     
    @Override  
    public void onClick(View v) {  
        // Every matching branch assigns both locals, and the final else returns, so they are never
        // read unassigned.
        View view;  
        int visibility;  
          
        // Each branch picks the tapped card's panel and the opposite of its current state: VISIBLE
        // becomes GONE, while GONE or INVISIBLE becomes VISIBLE.
        if(v.getId() == ViewIdResources.incGpsTracker){
            view = gpsTrackerContent;  
            visibility = gpsTrackerContent.getVisibility()==View.VISIBLE ? View.GONE: View.VISIBLE;  
        }else if(v.getId() == ViewIdResources.incPasswordSafer){  
            view = passwordSaferContent;  
            visibility = passwordSaferContent.getVisibility()==View.VISIBLE ? View.GONE: View.VISIBLE;     	
        }else if(v.getId() == ViewIdResources.incDrivingRecorder){   
            view = drivingRecorderContent;  
            visibility = drivingRecorderContent.getVisibility()==View.VISIBLE ? View.GONE: View.VISIBLE;    	
        }else if(v.getId() == ViewIdResources.incWqb){   
            view = wqbContent;  
            visibility = wqbContent.getVisibility()==View.VISIBLE ? View.GONE: View.VISIBLE;    	
        }else if(v.getId() == ViewIdResources.incFamilyTracker){      
            view = familyTrackerContent;  
            visibility = familyTrackerContent.getVisibility()==View.VISIBLE ? View.GONE: View.VISIBLE;    	
        }else if(v.getId() == ViewIdResources.incMyTrack){      
            view = myTrackContent;  
            visibility = myTrackContent.getVisibility()==View.VISIBLE ? View.GONE: View.VISIBLE;    	
        }else
            return;
        // Only the tapped card's panel changes; the other panels keep their state, so several can
        // be open at once.
        view.setVisibility(visibility); 
    }  

}
