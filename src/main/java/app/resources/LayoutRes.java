/*
 * Copies Android layout resource ids from the generated R.layout class into mutable static fields,
 * set once when LayoutRes is first initialized. Each value names one XML file among the layout
 * resources and is the kind of id passed to setContentView or LayoutInflater.inflate.
 */
package app.resources;

import xyz.obviren.renthouse.R;

/**
 * Abstract and purely static; as with the view ids, these fields are not constants and cannot
 * serve as switch case labels.
 */
public abstract class LayoutRes {
    /**
     * An R.layout field is named after its XML file without the extension, so renaming or removing
     * a layout file makes the matching line here fail to compile until the name is updated.
     */
    public static int activity_chatroom_select_test = R.layout.activity_chatroom_select_test;
    public static int activity_fb_select_photo = R.layout.activity_fb_select_photo;
    public static int activity_fb_uploadphoto = R.layout.activity_fb_uploadphoto;
    public static int activity_image_viewer = R.layout.activity_image_viewer;
    public static int activity_main_chatroom = R.layout.activity_main_chatroom;
    public static int activity_main_manage = R.layout.activity_main_manage;
    public static int activity_map_select = R.layout.activity_map_select;
    public static int activity_person_information = R.layout.activity_person_information;
    public static int activity_personinformation_edit = R.layout.activity_personinformation_edit;
    public static int activity_rent_userrequest_content = R.layout.activity_rent_userrequest_content;
    public static int activity_rent_userrequest_content_edit = R.layout.activity_rent_userrequest_content_edit;
    public static int activity_renthouse_content = R.layout.activity_renthouse_content;
    public static int activity_renthouse_content_edit = R.layout.activity_renthouse_content_edit;

    public static int activity_salehouse_content = R.layout.activity_salehouse_content;
    public static int activity_salehouse_content_edit = R.layout.activity_salehouse_content_edit;
    public static int activity_welcome = R.layout.activity_welcome;
    public static int ad_menu_item_container = R.layout.ad_menu_item_container;
    public static int ad_unified = R.layout.ad_unified;

    public static int app_bar_main_renthouse = R.layout.app_bar_main_renthouse;
    public static int app_bar_main_salehouse = R.layout.app_bar_main_salehouse;
    public static int app_bar_main_userrequest = R.layout.app_bar_main_userrequest;
    public static int fragment_list_common = R.layout.fragment_list_common;
    public static int fragment_login_select = R.layout.fragment_login_select;
    public static int fragment_main_news = R.layout.fragment_main_news;
    public static int fragment_navigation_drawer = R.layout.fragment_navigation_drawer;

    public static int fragment_welcome_rent_main = R.layout.fragment_welcome_rent_main;
    public static int fragment_welcome_sale = R.layout.fragment_welcome_sale;
    /**
     * When one of these layouts is inflated as a row inside a list, passing the parent with
     * attachToRoot false keeps the root's layout parameters, while passing a null parent drops
     * them.
     */
    public static int item_chat_message = R.layout.item_chat_message;
    public static int listitem_planet_row = R.layout.listitem_planet_row;
    public static int listitem_rent_sale = R.layout.listitem_rent_sale;

    public static int listitem_userrequest = R.layout.listitem_userrequest;
    public static int news_menu_apapter_item = R.layout.news_menu_apapter_item;
}
