/*
 * Copies menu resource ids from the generated R.menu class into mutable static fields, set when
 * MenuRes is first initialized; each value names one XML file among the menu resources and is what
 * MenuInflater.inflate takes.
 */
package app.resources;

import xyz.obviren.renthouse.R;

public abstract class MenuRes {
    /**
     * Each name matches a menu file, so removing that file breaks compilation here.
     */
    public static int bottom_nav_menu = R.menu.bottom_nav_menu;
    public static int bottom_navigation = R.menu.bottom_navigation;

    public static int main_content_view_edit = R.menu.main_content_view_edit;

    public static int menu_chatroom = R.menu.menu_chatroom;
    public static int menu_chatroom_select = R.menu.menu_chatroom_select;
    public static int menu_fb_select_photo = R.menu.menu_fb_select_photo;
    public static int menu_fb_upload_photo = R.menu.menu_fb_upload_photo;
    public static int menu_imageviewer = R.menu.menu_imageviewer;
    public static int menu_main_manage = R.menu.menu_main_manage;
    public static int menu_person_information = R.menu.menu_person_information;
    public static int menu_renthouse_maplist = R.menu.menu_renthouse_maplist;
    public static int menu_welcome = R.menu.menu_welcome;
}
