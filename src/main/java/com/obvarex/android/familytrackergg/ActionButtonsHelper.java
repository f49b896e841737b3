/*
 * Shows or hides an activity's action row and its call, chat, navigation and playback controls
 * according to a mode string. applyActionMode stores the mode in a static field and then drives
 * the private setters. Each setter looks up views by id and gives them one visibility value. Every
 * control is a pair of views that are switched together.
 */
package com.obvarex.android.familytrackergg;

import android.app.Activity;
import android.view.View;

public class ActionButtonsHelper {

    /**
     * Holds the last mode passed to applyActionMode. Because it is static, every activity that
     * uses this helper shares it.
     */
    private static String action; //记录当前action mode

    private static void setLlActionVisibility(Activity activity, int visibility) {
        activity.findViewById(R.id.llAction).setVisibility(visibility);
    }

    private static void setChatButtonsVisibility(Activity activity, int visibility) {
        activity.findViewById(R.id.ivChat).setVisibility(visibility);
        activity.findViewById(R.id.vChat).setVisibility(visibility);
    }

    private static void setCallButtonsVisibility(Activity activity, int visibility) {
        activity.findViewById(R.id.ivCall).setVisibility(visibility);
        activity.findViewById(R.id.vCall).setVisibility(visibility);
    }

    private static void setPlaybackButtonsVisibility(Activity activity, int visibility) {
        activity.findViewById(R.id.ivPlayback).setVisibility(visibility);
        activity.findViewById(R.id.vPlayback).setVisibility(visibility);
    }

    private static void setNavigationButtonsVisibility(Activity activity, int visibility) {
        activity.findViewById(R.id.ivNavigation).setVisibility(visibility);
        activity.findViewById(R.id.vNavigation).setVisibility(visibility);
    }

    /**
     * 首先根据action mode，隐藏无用的【更多】选项
     */
    public static void applyActionMode(Activity activity, String action) {
        // The comparisons below run on the stored field, so a null action throws
        // NullPointerException. A string that matches none of the three modes changes no
        // visibility at all.
        ActionButtonsHelper.action = action;

        if (ActionButtonsHelper.action.equals("ACTION_GROUP_CHOOSED")) {
            // Hiding the whole row does not touch the individual buttons, so they keep whatever
            // visibility the previous mode gave them.
            setLlActionVisibility(activity, View.GONE);
        } else if (ActionButtonsHelper.action.equals("ACTION_MEMBER_CLICKED_MYSELF")) {
            setLlActionVisibility(activity, View.VISIBLE);

            // For the user's own member, call, chat and navigation are hidden and only playback is
            // shown.
            setCallButtonsVisibility(activity, View.GONE);

            setChatButtonsVisibility(activity, View.GONE);

            setNavigationButtonsVisibility(activity, View.GONE);

            setPlaybackButtonsVisibility(activity, View.VISIBLE);

        } else if (ActionButtonsHelper.action.equals("ACTION_MEMBER_CLICKED_OTHERS")) {
            setLlActionVisibility(activity, View.VISIBLE);

            // For another member, call, navigation and playback are shown. Chat stays hidden in
            // both member modes.
            setCallButtonsVisibility(activity, View.VISIBLE);

            setChatButtonsVisibility(activity, View.GONE);

            setNavigationButtonsVisibility(activity, View.VISIBLE);

            setPlaybackButtonsVisibility(activity, View.VISIBLE);
        }
    }
}
