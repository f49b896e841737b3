/*
 * Hosts three tabbed pages (create group, join group and group list) in a ViewPager that is linked
 * both ways to a TabLayout. The activity owns the objects its pages share: the server request
 * sender, the connectivity manager, the snackbar anchor and a database handle. The database handle
 * is opened in onResume and closed in onPause, so it can only be used while the activity is
 * resumed. Pages call back into the activity to show messages, log analytics events and switch the
 * list page to freshly downloaded groups.
 */
package com.obvarex.android.familytrackergg.group;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.familytrackergg.MyApplication;
import com.obvarex.android.familytrackergg.R;
import com.obvarex.android.familytrackergg.ServerApi;
import com.obvarex.android.familytrackergg.TrackerDb;
import com.obvarex.android.familytrackergg.TrackerUtils;

public class GroupActivity extends AppCompatActivity {

    /**
     * Created at the end of onCreate; the pages use it for all server calls.
     */
    public ServerApi requestSender ;
    /**
     * Replaced with a newly opened instance on every resume and closed on pause.
     */
    public TrackerDb trackerDb;
    public ConnectivityManager connectivityManager;
    /**
     * Anchor for both showSnackbar overloads; set in onCreate.
     */
    public CoordinatorLayout coordinatorLayout ;
    /**
     * Page references filled in by the adapter; each stays null until its page has been created or
     * restored.
     */
    protected JoinGroupFragment joinGroupFragment; // 加入群组
    protected CreateGroupFragment createGroupFragment; // 建立群组
    protected GroupListFragment groupListFragment; // 群组清单

    private Context context;
    private FirebaseAnalytics analytics;
    private GroupPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Every event carries the device id in hex and the wall-clock time in milliseconds along with
     * the event name.
     */
    protected void logEvent(String event){
        Bundle bundle = new Bundle();
        bundle.putString("aid", TrackerUtils.getDeviceIdHex(context));
        bundle.putLong("time", System.currentTimeMillis());
        analytics.logEvent(event, bundle);
    }

    public void showSnackbar(int stringResId){
        Snackbar.make(coordinatorLayout,stringResId,Snackbar.LENGTH_SHORT).show();
    }
    public void showSnackbar(String hint){
        Snackbar.make(coordinatorLayout,hint,Snackbar.LENGTH_SHORT).show();
    }
    /**
     * Only logs unless groups have been downloaded and the list page exists.
     */
    protected void showGroupList() {
        if(MyApplication.groups!=null&&groupListFragment!=null){
            groupListFragment.showGroupList();
        }else {
            Log.e("FamilyTrackerGG","Group：can't show group list---");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // On Lollipop and later, clears the translucent status bar flag so the window draws its
        // own system bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Kept as a field for logEvent and onResume, which use it for the device id and the
        // database.
        context = this;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        analytics = FirebaseAnalytics.getInstance(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.container);

        // 三个页
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pagerContainer);
        viewPager.setAdapter(pagerAdapter);
        final TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setSelectedTabIndicatorColor(Color.WHITE);
        DisplayMetrics metrics =  getResources().getDisplayMetrics();
        tabs.setSelectedTabIndicatorHeight(TrackerUtils.dpToPx(this, 3));
        // The two listeners keep tab selection and page position in step in either direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // 服务对象
        requestSender = new ServerApi(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // The settings item is consumed with no action.
            case R.id.action_settings:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here pairs with the open in onResume, which creates a new instance each time.
        if (trackerDb!=null)
            trackerDb.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackerDb = new TrackerDb(context);
        trackerDb.open();
    }

    public class GroupPagerAdapter extends FragmentPagerAdapter{
        public GroupPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 must match getCount; each call also stores the new page in its
            // field.
            switch (position){
                case 0:
                    createGroupFragment = CreateGroupFragment.newInstance();
                    return createGroupFragment;
                case 1:
                    joinGroupFragment = JoinGroupFragment.newInstance();
                    return joinGroupFragment;
                case 2:
                    groupListFragment = GroupListFragment.newInstance();
                    return groupListFragment;
                default:
                    return null;
            }
        }

        /**
         * Pages restored after the activity is recreated skip getItem, so the fields are set here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (page instanceof CreateGroupFragment) createGroupFragment = (CreateGroupFragment) page;
            else if (page instanceof JoinGroupFragment) joinGroupFragment = (JoinGroupFragment) page;
            else if (page instanceof GroupListFragment) groupListFragment = (GroupListFragment) page;
            return page;
        }

        @Override
        public int getCount() {
            // Must equal the number of positions handled in getItem.
            return 3;
        }
    }
}
