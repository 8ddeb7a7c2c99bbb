/*
 * Mirrors Android ids from the generated R.id class into plain static fields, so other code can
 * refer to them through IdRes without naming R. Every field is copied from R.id when the JVM
 * initializes IdRes, which happens on the first access to any of its fields, and all initializers
 * then run in the order written. The fields are shared, mutable and not compile-time constants, so
 * a caller reads the current static value, not necessarily what R.id holds.
 */
package app.resources;

import xyz.obviren.renthouse.R;

/**
 * Declared abstract with no constructor of its own, so it cannot be created with new, although a
 * subclass could still be declared; all use goes through the static fields. Class initialization
 * runs once under the JVM's initialization lock, so every thread sees the copied values after the
 * first access, but any later assignment to a field is an ordinary unsynchronized write.
 */
public abstract class IdRes {
    /**
     * Because this field is not final, IdRes.LinearLayout1 is not a constant expression and cannot
     * appear as a case label in a switch; code comparing it with View.getId() or
     * MenuItem.getItemId() has to use if/else chains. The value is copied when IdRes initializes,
     * so reassigning the field changes only what readers of IdRes see, never R.id itself or the id
     * stored in inflated views.
     */
    public static int LinearLayout1 = R.id.LinearLayout1;

    /**
     * Each R.id reference here is checked at compile time: if no resource file declares the id any
     * more, this line stops compiling, which is where renaming or deleting an id in XML shows up.
     * Adding a new field means declaring the id in a resource file first and then adding the
     * matching line here.
     */
    public static int action_exit = R.id.action_exit;
    public static int action_lock = R.id.action_lock;
    public static int action_refresh = R.id.action_refresh;
    public static int action_unlock = R.id.action_unlock;

    /**
     * R.id merges ids by name across the module's resource files, so a name such as adView maps to
     * one integer even if several layouts declare it, and the field alone does not tell which file
     * the view lives in. findViewById returns null when the searched hierarchy has no view with
     * that id, and the first match it finds when more than one does.
     */
    public static int adView = R.id.adView;
    public static int adView_rect = R.id.adView_rect;
    public static int ad_advertiser = R.id.ad_advertiser;
    public static int ad_attribution = R.id.ad_attribution;
    public static int ad_body = R.id.ad_body;
    public static int ad_call_to_action = R.id.ad_call_to_action;
    public static int ad_headline = R.id.ad_headline;
    public static int ad_icon = R.id.ad_icon;
    public static int ad_media = R.id.ad_media;
    public static int ad_price = R.id.ad_price;
    public static int ad_stars = R.id.ad_stars;
    public static int ad_store = R.id.ad_store;
    /**
     * ad_view and adView are different names and therefore different fields and integers; a lookup
     * with one will not find a view tagged with the other.
     */
    public static int ad_view = R.id.ad_view;
    public static int ad_view_container = R.id.ad_view_container;

    public static int addMessageImageView = R.id.addMessageImageView;

    public static int app_layout = R.id.app_layout;

    public static int bottom_nav_view = R.id.bottom_nav_view;

    /**
     * btn1 through btn9 are separate ids assigned by the resource build, and nothing here makes
     * their values consecutive or ordered, so code that needs them by index should hold them in an
     * array of these fields rather than compute btn1 plus an offset. The same holds for button1 to
     * button6, iv1 to iv9 and their thumb ids.
     */
    public static int btn1 = R.id.btn1;
    public static int btn2 = R.id.btn2;
    public static int btn3 = R.id.btn3;
    public static int btn4 = R.id.btn4;
    public static int btn5 = R.id.btn5;
    public static int btn6 = R.id.btn6;
    public static int btn7 = R.id.btn7;
    public static int btn8 = R.id.btn8;
    public static int btn9 = R.id.btn9;
    public static int btnReturn = R.id.btnReturn;
    public static int btn_chatroom1 = R.id.btn_chatroom1;
    public static int btn_chatroom2 = R.id.btn_chatroom2;
    public static int btn_close = R.id.btn_close;
    public static int btn_del_left = R.id.btn_del_left;
    public static int btn_del_right = R.id.btn_del_right;
    public static int btn_edit_mode = R.id.btn_edit_mode;
    public static int btn_google_sign_out = R.id.btn_google_sign_out;
    public static int btn_landlord = R.id.btn_landlord;
    public static int btn_local = R.id.btn_local;
    public static int btn_my_info = R.id.btn_my_info;
    public static int btn_my_rent_data = R.id.btn_my_rent_data;
    public static int btn_my_sale_data = R.id.btn_my_sale_data;
    public static int btn_my_userrequest_data = R.id.btn_my_userrequest_data;
    public static int btn_next = R.id.btn_next;
    public static int btn_save_and_next_gps = R.id.btn_save_and_next_gps;
    public static int btn_save_and_next_upload_pic = R.id.btn_save_and_next_upload_pic;
    public static int btn_save_and_return = R.id.btn_save_and_return;
    public static int btn_select = R.id.btn_select;

    public static int button1 = R.id.button1;
    public static int button2 = R.id.button2;
    public static int button3 = R.id.button3;
    public static int button4 = R.id.button4;
    public static int button5 = R.id.button5;
    public static int button6 = R.id.button6;

    public static int buttonCamera = R.id.buttonCamera;
    public static int buttonDelete = R.id.buttonDelete;
    public static int buttonDownload = R.id.buttonDownload;
    public static int buttonGallery = R.id.buttonGallery;
    public static int buttonRotate_left = R.id.buttonRotate_left;
    public static int buttonRotate_right = R.id.buttonRotate_right;
    public static int buttonSignIn = R.id.buttonSignIn;
    public static int buttonUpload = R.id.buttonUpload;
    public static int button_test1 = R.id.button_test1;

    /**
     * Adding a field here does not put a view on screen; the id also has to be attached to a view
     * in an inflated layout before findViewById can return anything for it.
     */
    public static int ck_air_conditioner = R.id.ck_air_conditioner;
    public static int ck_air_conditioning = R.id.ck_air_conditioning;
    public static int ck_balcony = R.id.ck_balcony;
    public static int ck_bed = R.id.ck_bed;
    public static int ck_boy_only = R.id.ck_boy_only;
    public static int ck_cable_tv = R.id.ck_cable_tv;
    public static int ck_car_parking = R.id.ck_car_parking;
    public static int ck_cat = R.id.ck_cat;
    public static int ck_chair = R.id.ck_chair;
    public static int ck_cook = R.id.ck_cook;
    public static int ck_dog = R.id.ck_dog;
    public static int ck_elevator = R.id.ck_elevator;
    public static int ck_featured_object = R.id.ck_featured_object;
    public static int ck_furniture = R.id.ck_furniture;
    public static int ck_girl_only = R.id.ck_girl_only;
    public static int ck_landscape = R.id.ck_landscape;
    public static int ck_locomotive_parking = R.id.ck_locomotive_parking;
    public static int ck_low_ratio_public_area = R.id.ck_low_ratio_public_area;
    public static int ck_mrt = R.id.ck_mrt;
    public static int ck_natural_gas = R.id.ck_natural_gas;
    public static int ck_near_city_center = R.id.ck_near_city_center;
    public static int ck_near_park = R.id.ck_near_park;
    public static int ck_near_police = R.id.ck_near_police;
    public static int ck_near_school = R.id.ck_near_school;
    public static int ck_network = R.id.ck_network;
    public static int ck_quiet = R.id.ck_quiet;
    public static int ck_refrigerator = R.id.ck_refrigerator;
    public static int ck_share_elec_fee = R.id.ck_share_elec_fee;
    public static int ck_sofa = R.id.ck_sofa;
    public static int ck_table = R.id.ck_table;
    public static int ck_tv = R.id.ck_tv;
    public static int ck_wardrobe = R.id.ck_wardrobe;
    public static int ck_washing_machine = R.id.ck_washing_machine;
    public static int ck_water_heater = R.id.ck_water_heater;
    public static int ck_window = R.id.ck_window;

    public static int content_main = R.id.content_main;

    public static int drawer_layout = R.id.drawer_layout;
    public static int drawer_list = R.id.drawer_list;

    /**
     * Several edt_ ids have matching ll_ names further down, such as edt_car_parking_description
     * and ll_car_parking_description; they are still independent integers, and since findViewById
     * on a view searches only that view and its descendants, finding one does not reach the other
     * unless both sit under the view searched.
     */
    public static int edt_address = R.id.edt_address;
    public static int edt_address_request = R.id.edt_address_request;
    public static int edt_adminArea = R.id.edt_adminArea;
    public static int edt_bedroom = R.id.edt_bedroom;
    public static int edt_car_parking_description = R.id.edt_car_parking_description;
    public static int edt_comment = R.id.edt_comment;
    public static int edt_contact_method = R.id.edt_contact_method;
    public static int edt_country = R.id.edt_country;
    public static int edt_country_code = R.id.edt_country_code;
    public static int edt_date_handover = R.id.edt_date_handover;
    public static int edt_decoration_description = R.id.edt_decoration_description;
    public static int edt_description = R.id.edt_description;
    public static int edt_email = R.id.edt_email;
    public static int edt_estate_agent_description = R.id.edt_estate_agent_description;
    public static int edt_estate_agent_fee = R.id.edt_estate_agent_fee;
    public static int edt_floor = R.id.edt_floor;
    public static int edt_floor_total = R.id.edt_floor_total;
    public static int edt_house_type = R.id.edt_house_type;
    public static int edt_into_date_before = R.id.edt_into_date_before;
    public static int edt_kitchen = R.id.edt_kitchen;
    public static int edt_lineid = R.id.edt_lineid;
    public static int edt_living_room = R.id.edt_living_room;
    public static int edt_locality = R.id.edt_locality;
    public static int edt_management_fee = R.id.edt_management_fee;
    public static int edt_nickname = R.id.edt_nickname;
    public static int edt_post = R.id.edt_post;
    public static int edt_price = R.id.edt_price;
    /**
     * edt_price, edt_price1 and edt_price2 are three unrelated integers; the digits belong to the
     * names only and carry no numeric link to the values.
     */
    public static int edt_price1 = R.id.edt_price1;
    public static int edt_price2 = R.id.edt_price2;
    public static int edt_price_unit = R.id.edt_price_unit;
    public static int edt_rent_type = R.id.edt_rent_type;
    public static int edt_request_type = R.id.edt_request_type;
    public static int edt_sale_type = R.id.edt_sale_type;
    public static int edt_save = R.id.edt_save;
    public static int edt_sex = R.id.edt_sex;
    public static int edt_size = R.id.edt_size;
    public static int edt_size_unit = R.id.edt_size_unit;
    public static int edt_tel = R.id.edt_tel;
    public static int edt_title = R.id.edt_title;
    public static int edt_traffic_description = R.id.edt_traffic_description;
    public static int edt_updatetime = R.id.edt_updatetime;
    public static int edt_wc = R.id.edt_wc;
    public static int edt_years = R.id.edt_years;

    public static int flContent = R.id.flContent;

    public static int fragment_map = R.id.fragment_map;

    public static int iv = R.id.iv;
    /**
     * Each iv id and its ivN_thumb id pair up by name only; pairing them in code means listing
     * both fields side by side, for example in two parallel arrays of nine entries, which must
     * stay in the same order so that iv3 stays matched with iv3_thumb.
     */
    public static int iv1 = R.id.iv1;
    public static int iv1_thumb = R.id.iv1_thumb;
    public static int iv2 = R.id.iv2;
    public static int iv2_thumb = R.id.iv2_thumb;
    public static int iv3 = R.id.iv3;
    public static int iv3_thumb = R.id.iv3_thumb;
    public static int iv4 = R.id.iv4;
    public static int iv4_thumb = R.id.iv4_thumb;
    public static int iv5 = R.id.iv5;
    public static int iv5_thumb = R.id.iv5_thumb;
    public static int iv6 = R.id.iv6;
    public static int iv6_thumb = R.id.iv6_thumb;
    public static int iv7 = R.id.iv7;
    public static int iv7_thumb = R.id.iv7_thumb;
    public static int iv8 = R.id.iv8;
    public static int iv8_thumb = R.id.iv8_thumb;
    public static int iv9 = R.id.iv9;
    public static int iv9_thumb = R.id.iv9_thumb;

    public static int iv_devicetype = R.id.iv_devicetype;
    public static int iv_internet = R.id.iv_internet;
    public static int iv_location = R.id.iv_location;
    public static int iv_login = R.id.iv_login;
    public static int iv_preview = R.id.iv_preview;

    public static int layoutDownload = R.id.layoutDownload;
    public static int layoutSignin = R.id.layoutSignin;
    public static int layoutStorage = R.id.layoutStorage;
    public static int layout_Preview_Upload = R.id.layout_Preview_Upload;
    public static int linearLayout = R.id.linearLayout;
    public static int linearlayout_select = R.id.linearlayout_select;

    public static int ll_all = R.id.ll_all;
    public static int ll_car_parking_description = R.id.ll_car_parking_description;
    public static int ll_country = R.id.ll_country;
    public static int ll_country_code = R.id.ll_country_code;
    public static int ll_decoration_description = R.id.ll_decoration_description;
    public static int ll_diagnostic = R.id.ll_diagnostic;
    public static int ll_estate_agent_description = R.id.ll_estate_agent_description;
    public static int ll_landlord = R.id.ll_landlord;
    public static int ll_left = R.id.ll_left;
    public static int ll_manage_block = R.id.ll_manage_block;
    public static int ll_rg_open_close = R.id.ll_rg_open_close;
    public static int ll_right = R.id.ll_right;
    public static int ll_switch_onoff = R.id.ll_switch_onoff;
    public static int ll_switch_urgent = R.id.ll_switch_urgent;
    public static int ll_user_left = R.id.ll_user_left;
    public static int ll_user_right = R.id.ll_user_right;

    public static int lv1 = R.id.lv1;
    public static int lv_frag1 = R.id.lv_frag1;

    public static int menu_about = R.id.menu_about;
    public static int menu_add = R.id.menu_add;
    public static int menu_back = R.id.menu_back;
    public static int menu_del = R.id.menu_del;
    public static int menu_del_all = R.id.menu_del_all;
    public static int menu_edit = R.id.menu_edit;
    public static int menu_exit = R.id.menu_exit;
    public static int menu_item_card_view = R.id.menu_item_card_view;
    public static int menu_item_category = R.id.menu_item_category;
    public static int menu_item_description = R.id.menu_item_description;
    public static int menu_item_image = R.id.menu_item_image;
    public static int menu_item_name = R.id.menu_item_name;
    public static int menu_item_price = R.id.menu_item_price;
    public static int menu_rules = R.id.menu_rules;
    public static int menu_save = R.id.menu_save;

    public static int messageEditText = R.id.messageEditText;
    /**
     * Ids ending in _left and _right, here and in the ll_ group above, are separate values with no
     * computed link, so code that picks a side has to name the field for that side explicitly.
     */
    public static int messageImageView_left = R.id.messageImageView_left;
    public static int messageImageView_right = R.id.messageImageView_right;
    public static int messageRecyclerView = R.id.messageRecyclerView;
    public static int messageTextView_left = R.id.messageTextView_left;
    public static int messageTextView_right = R.id.messageTextView_right;
    public static int messengerImageView_left = R.id.messengerImageView_left;
    public static int messengerImageView_right = R.id.messengerImageView_right;
    public static int messengerTextView_left = R.id.messengerTextView_left;
    public static int messengerTextView_right = R.id.messengerTextView_right;
    public static int mobile_navigation = R.id.mobile_navigation;

    public static int nav_host_fragment = R.id.nav_host_fragment;

    /**
     * A menu item and a navigation destination that share a name get the same R.id integer, which
     * is what lets an id declared in both kinds of file compare equal; a field here does not say
     * which of those files declared it.
     */
    public static int navigation = R.id.navigation;
    public static int navigation_drawer = R.id.navigation_drawer;
    public static int navigation_list = R.id.navigation_list;
    public static int navigation_map = R.id.navigation_map;
    public static int navigation_me = R.id.navigation_me;
    public static int navigation_message = R.id.navigation_message;
    public static int navigation_news = R.id.navigation_news;
    public static int navigation_renthouse = R.id.navigation_renthouse;
    public static int navigation_sellhouse = R.id.navigation_sellhouse;

    public static int pictureDownloadUri = R.id.pictureDownloadUri;

    public static int progressBar = R.id.progressBar;
    public static int progressBar1 = R.id.progressBar1;

    /**
     * When a RadioGroup holds these buttons, getCheckedRadioButtonId() reports the checked
     * button's id and returns -1 when none is checked, so comparisons against these fields need a
     * branch for that case as well as for each button.
     */
    public static int rb_close = R.id.rb_close;
    public static int rb_i_car_parking_no = R.id.rb_i_car_parking_no;
    public static int rb_i_car_parking_yes = R.id.rb_i_car_parking_yes;
    public static int rb_i_decoration_no = R.id.rb_i_decoration_no;
    public static int rb_i_decoration_yes = R.id.rb_i_decoration_yes;
    public static int rb_i_estate_agent_no = R.id.rb_i_estate_agent_no;
    public static int rb_i_estate_agent_yes = R.id.rb_i_estate_agent_yes;
    public static int rb_open = R.id.rb_open;
    public static int rb_urgent_off = R.id.rb_urgent_off;
    public static int rb_urgent_on = R.id.rb_urgent_on;

    public static int recycler_view = R.id.recycler_view;
    public static int rel_all = R.id.rel_all;
    public static int rel_loading = R.id.rel_loading;
    public static int rel_top = R.id.rel_top;

    public static int rg_i_car_parking = R.id.rg_i_car_parking;
    public static int rg_i_decoration = R.id.rg_i_decoration;
    public static int rg_i_estate_agent = R.id.rg_i_estate_agent;
    public static int rg_open_close = R.id.rg_open_close;
    public static int rg_urgent = R.id.rg_urgent;

    public static int sendButton = R.id.sendButton;
    public static int sign_in_button = R.id.sign_in_button;

    public static int spin_house_type = R.id.spin_house_type;
    public static int spin_rent_type = R.id.spin_rent_type;
    public static int spin_request_type = R.id.spin_request_type;
    public static int spin_sale_type = R.id.spin_sale_type;

    public static int statusSignIn = R.id.statusSignIn;
    public static int toolbar = R.id.toolbar;

    /**
     * Field order does not affect any value: each initializer reads only its own R.id entry, so
     * fields can be regrouped or reordered freely without changing what callers get.
     */
    public static int tv1 = R.id.tv1;
    public static int tv2 = R.id.tv2;
    public static int tv_detail_download = R.id.tv_detail_download;
    public static int tv_detail_preview = R.id.tv_detail_preview;
    public static int tv_diagnostic = R.id.tv_diagnostic;
    public static int tv_email = R.id.tv_email;
    public static int tv_fcm_token = R.id.tv_fcm_token;
    public static int tv_gps_status = R.id.tv_gps_status;
    public static int tv_info = R.id.tv_info;
    public static int tv_km = R.id.tv_km;
    public static int tv_label_link = R.id.tv_label_link;
    public static int tv_landlord_description = R.id.tv_landlord_description;
    public static int tv_line1 = R.id.tv_line1;
    public static int tv_line2 = R.id.tv_line2;
    public static int tv_price = R.id.tv_price;
    public static int tv_step = R.id.tv_step;
    public static int tv_tel = R.id.tv_tel;
    public static int tv_time_left = R.id.tv_time_left;
    public static int tv_time_right = R.id.tv_time_right;
    public static int tv_title = R.id.tv_title;
    public static int tv_uid = R.id.tv_uid;
    public static int tv_user_info = R.id.tv_user_info;
}
