/*
 * Holds integer resource identifiers for drawables as public static int fields, one per icon,
 * balloon, selector or background name. Nothing here loads a drawable; callers pass these numbers
 * to code that resolves resources. The values rise in declaration order but with gaps between
 * them, so a new field's number cannot be inferred from its neighbours. The fields are not final,
 * so an assignment anywhere in the program changes the identifier that every later reader sees.
 */
package app.resources;

/**
 * The class is abstract and has no methods, so it serves only as a namespace for the static
 * identifier fields below.
 */
public abstract class DrawableIds {
    public static int action_about = 2131230805;
    /**
     * The incoming and outgoing balloon identifiers are adjacent values, declared next to each
     * other.
     */
    public static int balloon_incoming_normal = 2131230811;
    public static int balloon_outgoing_normal = 2131230812;
    public static int button_selector = 2131230822;
    public static int drawer_shadow = 2131230848;
    public static int ic_account_circle_black_36dp = 2131230851;
    public static int ic_action_settings = 2131230852;
    public static int ic_add_black_24dp = 2131230853;
    public static int ic_android = 2131230854;
    public static int ic_apple = 2131230855;
    public static int ic_ask_rent_520 = 2131230857;
    public static int ic_businessman_512 = 2131230858;
    public static int ic_cancel_160 = 2131230865;
    public static int ic_checked_160_ani = 2131230866;
    public static int ic_dashboard_black_24dp = 2131230868;
    public static int ic_delete = 2131230869;
    public static int ic_dialog_alert_holo_dark = 2131230870;
    public static int ic_directions_run_black_24dp = 2131230871;
    public static int ic_drawer = 2131230872;
    public static int ic_home_30 = 2131230873;
    public static int ic_home_520 = 2131230874;
    public static int ic_home_black_24dp = 2131230875;
    public static int ic_input_add = 2131230876;
    public static int ic_list = 2131230878;
    public static int ic_lock_open_wht_24dp = 2131230879;
    public static int ic_lock_outline_wht_24dp = 2131230880;
    public static int ic_map = 2131230881;
    public static int ic_menu_about = 2131230882;
    public static int ic_menu_add = 2131230883;
    public static int ic_menu_add_green = 2131230884;
    public static int ic_menu_call = 2131230885;
    public static int ic_menu_camera = 2131230886;
    public static int ic_menu_delete = 2131230887;
    public static int ic_menu_gallery = 2131230888;
    public static int ic_menu_gallery_small = 2131230889;
    /**
     * Several menu icons come in variants, such as gallery and gallery_small; each variant is a
     * separate identifier.
     */
    public static int ic_menu_home = 2131230890;
    public static int ic_menu_login = 2131230891;
    public static int ic_menu_manage = 2131230892;
    public static int ic_menu_map_small = 2131230893;
    public static int ic_menu_mapmode = 2131230894;
    public static int ic_menu_myplaces = 2131230895;
    public static int ic_menu_save = 2131230896;
    public static int ic_menu_search_holo_dark = 2131230897;
    public static int ic_menu_share = 2131230898;
    public static int ic_menu_sort_by_size = 2131230899;
    public static int ic_menu_star = 2131230900;
    public static int ic_menu_start_conversation = 2131230901;
    public static int ic_my_location_black_24dp = 2131230906;
    public static int ic_notifications_black_24dp = 2131230907;
    public static int ic_perm_group_user_dictionary_write = 2131230911;
    public static int ic_refresh = 2131230912;
    public static int ic_smiles_grid_active = 2131230913;
    public static int ic_smiles_smile = 2131230914;
    public static int ic_social_share = 2131230915;
    public static int ic_star_black = 2131230916;
    public static int ic_trash = 2131230917;
    public static int navigation_back = 2131230939;
    public static int navigation_cancel = 2131230940;
    public static int perm_group_user_dictionary_write = 2131230957;
    /**
     * The last field holds the highest value in this class.
     */
    public static int side_nav_bar = 2131230960;
}
