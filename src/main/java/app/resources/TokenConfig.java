/*
 * Constants for a token id name and the home icon.
 */
package app.resources;

public abstract class TokenConfig
{
    /**
     * Evaluates to google_token_id_renthouse.
     */
    public static final String googleTokenId = "google_token_id_" + "RentHouse".toLowerCase();
    public static final int homeIcon = DrawableIds.ic_home_30;
}
