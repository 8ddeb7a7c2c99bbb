/*
 * Holds integer resource identifiers for string-array resources as public static fields that are
 * not final, so any code in the program can reassign them. The names pair entry arrays with value
 * arrays for list preferences, and those preferences cover map radius, minimum time and minimum
 * distance. LocationTracker reads keys of the same names from shared preferences and parses each
 * stored value as an integer.
 */
package app.resources;

public abstract class ArrayIds {
    public static int array_house_type = 2130903040;
    public static int array_rent_type = 2130903041;
    public static int array_rent_type_userrequest = 2130903042;
    public static int array_request_type = 2130903043;
    public static int array_sale_type = 2130903044;
    public static int colors_listitem = 2130903045;
    public static int colors_listitem_txt = 2130903046;
    public static int entries_list_preference = 2130903047;
    /**
     * The three map entry arrays here line up by name with the three value arrays declared below.
     */
    public static int entries_list_preference_map_minDistance = 2130903048;
    public static int entries_list_preference_map_mintime = 2130903049;
    public static int entries_list_preference_map_radius = 2130903050;
    public static int entries_list_preference_value = 2130903051;
    public static int entries_list_preference_value_map_minDistance = 2130903052;
    public static int entries_list_preference_value_map_mintime = 2130903053;
    public static int entries_list_preference_value_map_radius = 2130903054;
    public static int news_keyword_define_renthouse = 2130903055;
    public static int testEntries = 2130903056;
}
