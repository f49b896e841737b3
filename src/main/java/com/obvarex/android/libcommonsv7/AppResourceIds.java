/*
 * Gathers Android resource identifiers as int constants, split into four nested holder classes:
 * view ids, strings, layouts and drawables. Nothing here runs code or holds mutable state. A
 * caller reads a field by its class-qualified name and gets an int of the kind that Android APIs
 * taking resource ids, such as findViewById or getString, accept. Each field is set in one of two
 * ways: a literal number, or the field of the same name and kind on R. Since each kind has its own
 * class, one name can appear in several classes with unrelated values.
 */
package com.obvarex.android.libcommonsv7;

/**
 * Acts only as a namespace: it declares no fields or methods of its own, and final stops
 * subclassing. Reach a constant through its nested class, as in
 * AppResourceIds.ViewIdResources.btnSend; the class name is what tells a view id from a string id
 * of the same name. Every field below is public static final, so callers can read but not reassign
 * them.
 */
public final class AppResourceIds {
    /**
     * View ids. The literal values here run from 2131230726 (action0) to 2131231134 (wrap_content)
     * and rise in declaration order, with gaps. No literal in the other three classes falls inside
     * that range, so a literal view id never equals a literal string, layout or drawable id from
     * this file.
     */
    public static final class ViewIdResources {
        /**
         * A static final int with a literal initializer is a compile-time constant in Java. Code
         * compiled against it copies the number into its own class file, so changing a literal
         * here only reaches callers once they are recompiled.
         */
        public static final int action0 = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        public static final int action_container = 2131230734;
        public static final int action_context_bar = 2131230735;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_menu_divider = 2131230738;
        public static final int action_menu_presenter = 2131230739;
        public static final int action_mode_bar = 2131230740;
        public static final int action_mode_bar_stub = 2131230741;
        public static final int action_mode_close_button = 2131230742;
        /**
         * The step from action_mode_close_button (2131230742) to this field (2131230744) skips
         * 2131230743. Values are not contiguous, so a field's value cannot be worked out from its
         * neighbour by adding one; read the field itself.
         */
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int activity_chooser_view_content = 2131230746;
        /**
         * StringResources also has a field named add, and its value is 2131623968, not 2131230748.
         * A static import of both classes would make the bare name ambiguous, so keep the class
         * prefix when both are in use.
         */
        public static final int add = 2131230748;
        public static final int adjust_height = 2131230749;
        public static final int adjust_width = 2131230750;
        public static final int alertTitle = 2131230751;
        public static final int async = 2131230756;
        public static final int auto = 2131230757;
        public static final int blocking = 2131230760;
        public static final int bottom = 2131230761;
        /**
         * Unlike the literal neighbours bottom (2131230761) and buttonPanel (2131230768), this
         * value is read from R.id.btnSend. Sitting between them in the list does not place the
         * number between them. Nothing in this file keeps the R-sourced values apart from the
         * literal ones.
         */
        public static final int btnSend = R.id.btnSend;
        public static final int buttonPanel = 2131230768;
        public static final int cancel_action = 2131230769;
        /**
         * cbxShare, btnSend, etName, etContact, etFeedback and tvFeedbackResult all take their
         * values from R.id. Their names line up with the feedback strings in StringResources and
         * with fragment_feedback in LayoutResources, which also come from R.
         */
        public static final int cbxShare = R.id.cbxShare;
        public static final int center = 2131230775;
        public static final int checkbox = 2131230779;
        public static final int chronometer = 2131230782;
        public static final int container = 2131230788;
        public static final int contentPanel = 2131230789;
        public static final int coordinator = 2131230790;
        public static final int custom = 2131230791;
        public static final int customPanel = 2131230792;
        public static final int dark = 2131230793;
        public static final int decor_content_parent = 2131230796;
        public static final int default_activity_button = 2131230797;
        public static final int design_bottom_sheet = 2131230800;
        /**
         * The same name also appears in LayoutResources with the value 2131361843. Here it is
         * 2131230801, a view id, so passing one where the other kind is expected compiles without
         * complaint, because both are plain ints.
         */
        public static final int design_menu_item_action_area = 2131230801;
        public static final int design_menu_item_action_area_stub = 2131230802;
        public static final int design_menu_item_text = 2131230803;
        public static final int design_navigation_view = 2131230804;
        public static final int edit_query = 2131230808;
        public static final int end = 2131230812;
        public static final int end_padder = 2131230813;
        /**
         * Each of the three et fields copies the R.id field of the same name. Renaming the R entry
         * breaks compilation here rather than leaving a stale number, which a literal initializer
         * would not do.
         */
        public static final int etContact = R.id.etContact;
        public static final int etFeedback = R.id.etFeedback;
        public static final int etName = R.id.etName;
        public static final int expand_activities_button = 2131230838;
        public static final int expanded_menu = 2131230839;
        public static final int fill = 2131230841;
        public static final int fixed = 2131230844;
        public static final int footer = 2131230845;
        public static final int forever = 2131230846;
        public static final int ghost_view = 2131230847;
        public static final int home = 2131230854;
        public static final int icon = 2131230859;
        public static final int icon_group = 2131230860;
        public static final int icon_only = 2131230861;
        public static final int image = 2131230864;
        /**
         * There are six inc ids, each read from R.id. They parallel the six name strings in
         * StringResources (drivingRecorder, familyTracker, gpsTracker, myTrack, passwordSafer,
         * wqb) and the six drawables of similar names. The spelling differs across classes, for
         * example incMyTrack against the drawable mytrack, so match entries by hand rather than by
         * exact name.
         */
        public static final int incDrivingRecorder = R.id.incDrivingRecorder;
        public static final int incFamilyTracker = R.id.incFamilyTracker;
        public static final int incGpsTracker = R.id.incGpsTracker;
        public static final int incMyTrack = R.id.incMyTrack;
        public static final int incPasswordSafer = R.id.incPasswordSafer;
        public static final int incWqb = R.id.incWqb;
        /**
         * info (2131230872) follows incWqb in declaration order, but its value comes from the
         * literal, not from the R-sourced block above it. The next literal after icon_group and
         * icon_only's run is image (2131230864), so the numbering resumes where image left off
         * plus a gap.
         */
        public static final int info = 2131230872;
        public static final int italic = 2131230880;
        public static final int item_touch_helper_previous_elevation = 2131230881;
        /**
         * ivApp is the only iv field, and it comes from R.id like tvAppName and tvDownload further
         * down.
         */
        public static final int ivApp = R.id.ivApp;
        public static final int largeLabel = 2131230895;
        public static final int left = 2131230897;
        public static final int light = 2131230898;
        public static final int line1 = 2131230899;
        public static final int line3 = 2131230900;
        public static final int listMode = 2131230905;
        public static final int list_item = 2131230906;
        /**
         * llHeader and llMain both come from R.id and are the only ll fields in this class.
         */
        public static final int llHeader = R.id.llHeader;
        public static final int llMain = R.id.llMain;
        public static final int masked = 2131230933;
        public static final int media_actions = 2131230935;
        public static final int message = 2131230937;
        public static final int mini = 2131230947;
        public static final int multiply = 2131230948;
        public static final int navigation_header_container = 2131230949;
        public static final int none = 2131230951;
        public static final int normal = 2131230952;
        public static final int notification_background = 2131230953;
        public static final int notification_main_column = 2131230954;
        public static final int notification_main_column_container = 2131230955;
        public static final int parallax = 2131230960;
        public static final int parentPanel = 2131230962;
        public static final int parent_matrix = 2131230963;
        public static final int pin = 2131230966;
        public static final int progress_circular = 2131230968;
        public static final int progress_horizontal = 2131230969;
        public static final int radio = 2131230970;
        public static final int right = 2131230976;
        public static final int right_icon = 2131230977;
        public static final int right_side = 2131230978;
        public static final int save_image_matrix = 2131230981;
        public static final int save_non_transition_alpha = 2131230982;
        public static final int save_scale_type = 2131230983;
        public static final int screen = 2131230984;
        public static final int scrollIndicatorDown = 2131230986;
        public static final int scrollIndicatorUp = 2131230987;
        public static final int scrollView = 2131230988;
        public static final int scrollable = 2131230989;
        public static final int search_badge = 2131230990;
        public static final int search_bar = 2131230991;
        public static final int search_button = 2131230992;
        public static final int search_close_btn = 2131230993;
        public static final int search_edit_frame = 2131230994;
        public static final int search_go_btn = 2131230995;
        public static final int search_mag_icon = 2131230996;
        public static final int search_plate = 2131230997;
        /**
         * search_src_text (2131230998), search_voice_btn (2131230999) and select_dialog_listview
         * (2131231000) are consecutive. The step across the change of trailing digits is still
         * one, because the values are compared as whole ints.
         */
        public static final int search_src_text = 2131230998;
        public static final int search_voice_btn = 2131230999;
        public static final int select_dialog_listview = 2131231000;
        public static final int shortcut = 2131231001;
        public static final int smallLabel = 2131231005;
        public static final int snackbar_action = 2131231006;
        public static final int snackbar_text = 2131231007;
        public static final int spacer = 2131231009;
        public static final int split_action_bar = 2131231010;
        public static final int src_atop = 2131231013;
        public static final int src_in = 2131231014;
        public static final int src_over = 2131231015;
        public static final int standard = 2131231016;
        public static final int start = 2131231017;
        public static final int status_bar_latest_event_content = 2131231018;
        public static final int submenuarrow = 2131231019;
        public static final int submit_area = 2131231020;
        /**
         * tabMode is 2131231028, eight above submit_area (2131231020). Gaps of this size are
         * normal in this class and carry no meaning that the file states.
         */
        public static final int tabMode = 2131231028;
        public static final int tag_transition_group = 2131231030;
        public static final int text = 2131231032;
        public static final int text2 = 2131231034;
        public static final int textSpacerNoButtons = 2131231035;
        public static final int textSpacerNoTitle = 2131231036;
        public static final int text_input_password_toggle = 2131231037;
        public static final int textinput_counter = 2131231038;
        public static final int textinput_error = 2131231039;
        public static final int time = 2131231041;
        public static final int title = 2131231042;
        public static final int titleDividerNoCustom = 2131231043;
        public static final int title_template = 2131231044;
        public static final int top = 2131231047;
        public static final int topPanel = 2131231048;
        public static final int touch_outside = 2131231049;
        public static final int transition_current_scene = 2131231054;
        public static final int transition_layout_save = 2131231055;
        public static final int transition_position = 2131231056;
        public static final int transition_scene_layoutid_cache = 2131231057;
        public static final int transition_transform = 2131231058;
        /**
         * tvAppName through tvIntro3 all come from R.id. The four tvIntro fields use the indices 0
         * to 3, the same indices as the intro strings of each of the six groups in
         * StringResources.
         */
        public static final int tvAppName = R.id.tvAppName;
        public static final int tvDownload = R.id.tvDownload;
        public static final int tvFeedbackResult = R.id.tvFeedbackResult;
        public static final int tvIntro0 = R.id.tvIntro0;
        public static final int tvIntro1 = R.id.tvIntro1;
        public static final int tvIntro2 = R.id.tvIntro2;
        public static final int tvIntro3 = R.id.tvIntro3;
        /**
         * tvToast is a literal, 2131231110, unlike the R-sourced tv fields just above it. Changes
         * to R therefore leave this value as it is.
         */
        public static final int tvToast = 2131231110;
        public static final int uniform = 2131231117;
        public static final int up = 2131231118;
        public static final int view_offset_helper = 2131231129;
        public static final int visible = 2131231130;
        public static final int wide = 2131231131;
        /**
         * Last and largest literal in the class, 2131231134, the upper end of the view-id range.
         */
        public static final int wrap_content = 2131231134;
    }

    /**
     * String ids. The literal values run from 2131623937 (abc_action_bar_home_description) to
     * 2131624324 (tell_us_your_needs) and rise in declaration order. They hold ids only. The text
     * behind each id has to be fetched through Android's resource lookup, which is also where
     * locale-specific text is chosen.
     */
    public static final class StringResources {
        public static final int abc_action_bar_home_description = 2131623937;
        public static final int abc_action_bar_up_description = 2131623938;
        public static final int abc_action_menu_overflow_description = 2131623939;
        public static final int abc_action_mode_done = 2131623940;
        public static final int abc_activity_chooser_view_see_all = 2131623941;
        public static final int abc_activitychooserview_choose_application = 2131623942;
        public static final int abc_capital_off = 2131623943;
        public static final int abc_capital_on = 2131623944;
        public static final int abc_font_family_body_1_material = 2131623945;
        public static final int abc_font_family_body_2_material = 2131623946;
        public static final int abc_font_family_button_material = 2131623947;
        public static final int abc_font_family_caption_material = 2131623948;
        public static final int abc_font_family_display_1_material = 2131623949;
        public static final int abc_font_family_display_2_material = 2131623950;
        public static final int abc_font_family_display_3_material = 2131623951;
        public static final int abc_font_family_display_4_material = 2131623952;
        public static final int abc_font_family_headline_material = 2131623953;
        public static final int abc_font_family_menu_material = 2131623954;
        public static final int abc_font_family_subhead_material = 2131623955;
        public static final int abc_font_family_title_material = 2131623956;
        public static final int abc_search_hint = 2131623957;
        public static final int abc_searchview_description_clear = 2131623958;
        public static final int abc_searchview_description_query = 2131623959;
        public static final int abc_searchview_description_search = 2131623960;
        public static final int abc_searchview_description_submit = 2131623961;
        public static final int abc_searchview_description_voice = 2131623962;
        public static final int abc_shareactionprovider_share_with = 2131623963;
        public static final int abc_shareactionprovider_share_with_application = 2131623964;
        public static final int abc_toolbar_collapse_description = 2131623965;
        /**
         * Same name as ViewIdResources.add but a different kind and value (2131623968 against
         * 2131230748). Qualify it with StringResources.
         */
        public static final int add = 2131623968;
        /**
         * app_name, app_name_en and app_version copy R.string. Between the literal add
         * (2131623968) and appbar_scrolling_view_behavior (2131623981), only these three R-sourced
         * fields appear.
         */
        public static final int app_name = R.string.app_name;
        public static final int app_name_en = R.string.app_name_en;
        public static final int app_version = R.string.app_version;
        public static final int appbar_scrolling_view_behavior = 2131623981;
        public static final int author = 2131623983;
        public static final int back_button_label = 2131623984;
        public static final int bottom_sheet_behavior = 2131623992;
        public static final int cancel = 2131624004;
        public static final int cannotfeedback = 2131624007;
        public static final int character_counter_pattern = 2131624008;
        /**
         * The common_google_play_services_ fields through common_signin_button_text_long form one
         * unbroken run, 2131624011 to 2131624028, that is 18 consecutive values for 18 fields.
         */
        public static final int common_google_play_services_enable_button = 2131624011;
        public static final int common_google_play_services_enable_text = 2131624012;
        public static final int common_google_play_services_enable_title = 2131624013;
        public static final int common_google_play_services_install_button = 2131624014;
        public static final int common_google_play_services_install_text = 2131624015;
        public static final int common_google_play_services_install_title = 2131624016;
        public static final int common_google_play_services_notification_channel_name = 2131624017;
        public static final int common_google_play_services_notification_ticker = 2131624018;
        public static final int common_google_play_services_unknown_issue = 2131624019;
        public static final int common_google_play_services_unsupported_text = 2131624020;
        public static final int common_google_play_services_update_button = 2131624021;
        public static final int common_google_play_services_update_text = 2131624022;
        public static final int common_google_play_services_update_title = 2131624023;
        public static final int common_google_play_services_updating_text = 2131624024;
        public static final int common_google_play_services_wear_update_text = 2131624025;
        public static final int common_open_on_phone = 2131624026;
        public static final int common_signin_button_text = 2131624027;
        public static final int common_signin_button_text_long = 2131624028;
        /**
         * confirm comes from R.string, while nearby cancel (2131624004) and delete (2131624037)
         * are literals. Both sorts mix freely in this list.
         */
        public static final int confirm = R.string.confirm;
        public static final int contactHint = 2131624033;
        public static final int delete = 2131624037;
        public static final int download = 2131624040;
        /**
         * Each of the six groups in this class (drivingRecorder, familyTracker, gpsTracker,
         * myTrack, passwordSafer, wqb) has one name string and four intro strings, numbered 0 to
         * 3. All thirty fields come from R.string.
         */
        public static final int drivingRecorder = R.string.drivingRecorder;
        public static final int drivingRecorder_intro0 = R.string.drivingRecorder_intro0;
        public static final int drivingRecorder_intro1 = R.string.drivingRecorder_intro1;
        public static final int drivingRecorder_intro2 = R.string.drivingRecorder_intro2;
        public static final int drivingRecorder_intro3 = R.string.drivingRecorder_intro3;
        public static final int edit = 2131624050;
        public static final int empty = 2131624051;
        /**
         * The feedback strings are split across both kinds. emptyFeedback, feedback, feedbackFail
         * and feedbackSuccess come from R.string, while feedbackHint, nameHint and contactHint are
         * literals, so only the R-sourced ones follow changes to R.
         */
        public static final int emptyFeedback = R.string.emptyFeedback;
        public static final int exit = 2131624067;
        public static final int familyTracker = R.string.familyTracker;
        public static final int familyTracker_intro0 = R.string.familyTracker_intro0;
        public static final int familyTracker_intro1 = R.string.familyTracker_intro1;
        public static final int familyTracker_intro2 = R.string.familyTracker_intro2;
        public static final int familyTracker_intro3 = R.string.familyTracker_intro3;
        public static final int feedback = R.string.feedback;
        public static final int feedbackFail = R.string.feedbackFail;
        /**
         * feedbackHint is a literal (2131624075) even though it sits among R-sourced feedback
         * fields. Its value stays fixed when R changes.
         */
        public static final int feedbackHint = 2131624075;
        public static final int feedbackSuccess = R.string.feedbackSuccess;
        public static final int gpsTracker = R.string.gpsTracker;
        public static final int gpsTracker_intro0 = R.string.gpsTracker_intro0;
        public static final int gpsTracker_intro1 = R.string.gpsTracker_intro1;
        public static final int gpsTracker_intro2 = R.string.gpsTracker_intro2;
        public static final int gpsTracker_intro3 = R.string.gpsTracker_intro3;
        public static final int help = 2131624108;
        /**
         * Holds the id of a string resource, 2131624171, not the text of that string. Code that
         * needs the text has to resolve this id first.
         */
        public static final int interstitial_ad_unit_id = 2131624171;
        public static final int more = 2131624204;
        public static final int myTrack = R.string.myTrack;
        public static final int myTrack_intro0 = R.string.myTrack_intro0;
        public static final int myTrack_intro1 = R.string.myTrack_intro1;
        public static final int myTrack_intro2 = R.string.myTrack_intro2;
        public static final int myTrack_intro3 = R.string.myTrack_intro3;
        /**
         * nameHint (2131624212) and contactHint (2131624033) are both literals, while the matching
         * input view ids etName and etContact come from R.id.
         */
        public static final int nameHint = 2131624212;
        public static final int next = 2131624222;
        public static final int next_button_label = 2131624223;
        public static final int passwordSafer = R.string.passwordSafer;
        public static final int passwordSafer_intro0 = R.string.passwordSafer_intro0;
        public static final int passwordSafer_intro1 = R.string.passwordSafer_intro1;
        public static final int passwordSafer_intro2 = R.string.passwordSafer_intro2;
        public static final int passwordSafer_intro3 = R.string.passwordSafer_intro3;
        /**
         * password_toggle_content_description and the four path_password_ fields are consecutive,
         * 2131624258 to 2131624262.
         */
        public static final int password_toggle_content_description = 2131624258;
        public static final int path_password_eye = 2131624259;
        public static final int path_password_eye_mask_strike_through = 2131624260;
        public static final int path_password_eye_mask_visible = 2131624261;
        public static final int path_password_strike_through = 2131624262;
        public static final int save = 2131624309;
        public static final int search_menu_title = 2131624310;
        public static final int setting = 2131624311;
        /**
         * share comes from R.string. The literal skip_button_label follows at 2131624314, three
         * above setting (2131624311).
         */
        public static final int share = R.string.share;
        public static final int skip_button_label = 2131624314;
        public static final int status_bar_notification_info_overflow = 2131624315;
        public static final int tell_us_your_needs = 2131624324;
        /**
         * DrawableResources also has a field named wqb, and both copy R, from R.string.wqb and
         * R.drawable.wqb. They are still different values of different kinds.
         */
        public static final int wqb = R.string.wqb;
        public static final int wqb_intro0 = R.string.wqb_intro0;
        public static final int wqb_intro1 = R.string.wqb_intro1;
        public static final int wqb_intro2 = R.string.wqb_intro2;
        public static final int wqb_intro3 = R.string.wqb_intro3;
    }

    /**
     * Layout ids. The literals run from 2131361792 to 2131361881 and rise in declaration order.
     * fragment_allapps and fragment_feedback are the only fields read from R.layout.
     */
    public static final class LayoutResources {
        /**
         * The abc_ fields are 27 consecutive values, 2131361792 to 2131361818, one per field in
         * declaration order.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_button_bar_material = 2131361800;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_alert_dialog_title_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_header_item_layout = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        public static final int abc_tooltip = 2131361818;
        /**
         * app_info jumps to 2131361835, 17 above abc_tooltip (2131361818).
         * design_bottom_navigation_item then resumes at 2131361837, skipping 2131361836.
         */
        public static final int app_info = 2131361835;
        public static final int design_bottom_navigation_item = 2131361837;
        public static final int design_bottom_sheet_dialog = 2131361838;
        public static final int design_layout_snackbar = 2131361839;
        public static final int design_layout_snackbar_include = 2131361840;
        public static final int design_layout_tab_icon = 2131361841;
        public static final int design_layout_tab_text = 2131361842;
        public static final int design_menu_item_action_area = 2131361843;
        public static final int design_navigation_item = 2131361844;
        public static final int design_navigation_item_header = 2131361845;
        public static final int design_navigation_item_separator = 2131361846;
        public static final int design_navigation_item_subheader = 2131361847;
        public static final int design_navigation_menu = 2131361848;
        public static final int design_navigation_menu_item = 2131361849;
        public static final int design_text_input_password_icon = 2131361850;
        /**
         * Both fragment layouts copy R.layout, so their values change together with R and are not
         * bound by the literal sequence around them.
         */
        public static final int fragment_allapps = R.layout.fragment_allapps;
        public static final int fragment_feedback = R.layout.fragment_feedback;
        /**
         * mytoast (2131361862) and the notification_ fields after it, up to
         * notification_template_part_time (2131361877), are consecutive.
         */
        public static final int mytoast = 2131361862;
        public static final int notification_action = 2131361863;
        public static final int notification_action_tombstone = 2131361864;
        public static final int notification_media_action = 2131361865;
        public static final int notification_media_cancel_action = 2131361866;
        public static final int notification_template_big_media = 2131361867;
        public static final int notification_template_big_media_custom = 2131361868;
        public static final int notification_template_big_media_narrow = 2131361869;
        public static final int notification_template_big_media_narrow_custom = 2131361870;
        public static final int notification_template_custom_big = 2131361871;
        public static final int notification_template_icon_group = 2131361872;
        public static final int notification_template_lines_media = 2131361873;
        public static final int notification_template_media = 2131361874;
        public static final int notification_template_media_custom = 2131361875;
        public static final int notification_template_part_chronometer = 2131361876;
        public static final int notification_template_part_time = 2131361877;
        /**
         * The last four entries continue the run to 2131361881, the largest layout id in this
         * class.
         */
        public static final int select_dialog_item_material = 2131361878;
        public static final int select_dialog_multichoice_material = 2131361879;
        public static final int select_dialog_singlechoice_material = 2131361880;
        public static final int support_simple_spinner_dropdown_item = 2131361881;
    }

    /**
     * Drawable ids. The literals run from 2131165190 to 2131165426 and rise in declaration order.
     * This is the lowest of the four ranges in the file, so every literal drawable id is smaller
     * than every literal view, layout or string id here.
     */
    public static final class DrawableResources {
        /**
         * The abc_ fields form one unbroken run of 83 values, 2131165190 to 2131165272. Adding or
         * removing an entry in this block would shift nothing else, since each value is written
         * out in full.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
        public static final int abc_action_bar_item_background_material = 2131165191;
        public static final int abc_btn_borderless_material = 2131165192;
        public static final int abc_btn_check_material = 2131165193;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
        public static final int abc_btn_colored_material = 2131165196;
        public static final int abc_btn_default_mtrl_shape = 2131165197;
        public static final int abc_btn_radio_material = 2131165198;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
        public static final int abc_cab_background_internal_bg = 2131165203;
        public static final int abc_cab_background_top_material = 2131165204;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
        public static final int abc_control_background_material = 2131165206;
        public static final int abc_dialog_material_background = 2131165207;
        public static final int abc_edit_text_material = 2131165208;
        public static final int abc_ic_ab_back_material = 2131165209;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
        public static final int abc_ic_clear_material = 2131165211;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
        public static final int abc_ic_go_search_api_material = 2131165213;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
        public static final int abc_ic_menu_overflow_material = 2131165216;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
        public static final int abc_ic_search_api_material = 2131165220;
        public static final int abc_ic_star_black_16dp = 2131165221;
        public static final int abc_ic_star_black_36dp = 2131165222;
        public static final int abc_ic_star_black_48dp = 2131165223;
        public static final int abc_ic_star_half_black_16dp = 2131165224;
        public static final int abc_ic_star_half_black_36dp = 2131165225;
        public static final int abc_ic_star_half_black_48dp = 2131165226;
        public static final int abc_ic_voice_search_api_material = 2131165227;
        public static final int abc_item_background_holo_dark = 2131165228;
        public static final int abc_item_background_holo_light = 2131165229;
        public static final int abc_list_divider_mtrl_alpha = 2131165230;
        public static final int abc_list_focused_holo = 2131165231;
        public static final int abc_list_longpressed_holo = 2131165232;
        public static final int abc_list_pressed_holo_dark = 2131165233;
        public static final int abc_list_pressed_holo_light = 2131165234;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165235;
        public static final int abc_list_selector_background_transition_holo_light = 2131165236;
        public static final int abc_list_selector_disabled_holo_dark = 2131165237;
        public static final int abc_list_selector_disabled_holo_light = 2131165238;
        public static final int abc_list_selector_holo_dark = 2131165239;
        public static final int abc_list_selector_holo_light = 2131165240;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165241;
        public static final int abc_popup_background_mtrl_mult = 2131165242;
        public static final int abc_ratingbar_indicator_material = 2131165243;
        public static final int abc_ratingbar_material = 2131165244;
        public static final int abc_ratingbar_small_material = 2131165245;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165250;
        public static final int abc_seekbar_thumb_material = 2131165251;
        public static final int abc_seekbar_tick_mark_material = 2131165252;
        public static final int abc_seekbar_track_material = 2131165253;
        public static final int abc_spinner_mtrl_am_alpha = 2131165254;
        public static final int abc_spinner_textfield_background_material = 2131165255;
        public static final int abc_switch_thumb_material = 2131165256;
        public static final int abc_switch_track_mtrl_alpha = 2131165257;
        public static final int abc_tab_indicator_material = 2131165258;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165259;
        public static final int abc_text_cursor_material = 2131165260;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165261;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165262;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165263;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165264;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165265;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165266;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165267;
        public static final int abc_textfield_default_mtrl_alpha = 2131165268;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165269;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165270;
        public static final int abc_textfield_search_material = 2131165271;
        public static final int abc_vector_test = 2131165272;
        /**
         * avd_hide_password through design_snackbar_background are 27 consecutive values,
         * 2131165313 to 2131165339.
         */
        public static final int avd_hide_password = 2131165313;
        public static final int avd_show_password = 2131165314;
        public static final int common_full_open_on_phone = 2131165315;
        public static final int common_google_signin_btn_icon_dark = 2131165316;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165317;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165318;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165319;
        public static final int common_google_signin_btn_icon_disabled = 2131165320;
        public static final int common_google_signin_btn_icon_light = 2131165321;
        public static final int common_google_signin_btn_icon_light_focused = 2131165322;
        public static final int common_google_signin_btn_icon_light_normal = 2131165323;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165324;
        public static final int common_google_signin_btn_text_dark = 2131165325;
        public static final int common_google_signin_btn_text_dark_focused = 2131165326;
        public static final int common_google_signin_btn_text_dark_normal = 2131165327;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165328;
        public static final int common_google_signin_btn_text_disabled = 2131165329;
        public static final int common_google_signin_btn_text_light = 2131165330;
        public static final int common_google_signin_btn_text_light_focused = 2131165331;
        public static final int common_google_signin_btn_text_light_normal = 2131165332;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165333;
        public static final int design_bottom_navigation_item_background = 2131165334;
        public static final int design_fab_background = 2131165335;
        public static final int design_ic_visibility = 2131165336;
        public static final int design_ic_visibility_off = 2131165337;
        public static final int design_password_eye = 2131165338;
        public static final int design_snackbar_background = 2131165339;
        /**
         * driving_recorder and family_tracker come from R.drawable. The literal
         * googleg_disabled_color_18 then resumes at 2131165342, three above the 2131165339 of
         * design_snackbar_background.
         */
        public static final int driving_recorder = R.drawable.driving_recorder;
        public static final int family_tracker = R.drawable.family_tracker;
        public static final int googleg_disabled_color_18 = 2131165342;
        public static final int googleg_standard_color_18 = 2131165343;
        /**
         * gps_tracker and the eight ic_action_ drawables all come from R.drawable, so none of them
         * is bound by the literal sequence before or after.
         */
        public static final int gps_tracker = R.drawable.gps_tracker;
        public static final int ic_action_about = R.drawable.ic_action_about;
        public static final int ic_action_download = R.drawable.ic_action_download;
        public static final int ic_action_email = R.drawable.ic_action_email;
        public static final int ic_action_good = R.drawable.ic_action_good;
        public static final int ic_action_help = R.drawable.ic_action_help;
        public static final int ic_action_overflow = R.drawable.ic_action_overflow;
        public static final int ic_action_search = R.drawable.ic_action_search;
        public static final int ic_action_send_now = R.drawable.ic_action_send_now;
        public static final int mytrack = R.drawable.mytrack;
        /**
         * navigation_empty_icon through notify_panel_notification_icon_bg are 13 consecutive
         * values, 2131165401 to 2131165413.
         */
        public static final int navigation_empty_icon = 2131165401;
        public static final int notification_action_background = 2131165402;
        public static final int notification_bg = 2131165403;
        public static final int notification_bg_low = 2131165404;
        public static final int notification_bg_low_normal = 2131165405;
        public static final int notification_bg_low_pressed = 2131165406;
        public static final int notification_bg_normal = 2131165407;
        public static final int notification_bg_normal_pressed = 2131165408;
        public static final int notification_icon_background = 2131165409;
        public static final int notification_template_icon_bg = 2131165410;
        public static final int notification_template_icon_low_bg = 2131165411;
        public static final int notification_tile_bg = 2131165412;
        public static final int notify_panel_notification_icon_bg = 2131165413;
        /**
         * password_safer and wqb, like the other group images, copy R.drawable. The two
         * tooltip_frame literals between them are 2131165425 and 2131165426, the largest drawable
         * literals here.
         */
        public static final int password_safer = R.drawable.password_safer;
        public static final int tooltip_frame_dark = 2131165425;
        public static final int tooltip_frame_light = 2131165426;
        public static final int wqb = R.drawable.wqb;
    }
}
