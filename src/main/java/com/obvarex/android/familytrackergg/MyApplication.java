package com.obvarex.android.familytrackergg;

import android.app.Application;

import com.obvarex.android.familytrackergg.bean.GroupBean;

import java.util.List;

/**
 * The application. It holds the group list shared by the map and the group screens, and
 * groupAdded, which a successful create or join sets so that the map redraws its group.
 */
public class MyApplication extends Application {
    /**
     * Static, so the list lasts only as long as the process; nothing here saves it.
     */
    public static List<GroupBean> groups;
    public static boolean groupAdded;
}
