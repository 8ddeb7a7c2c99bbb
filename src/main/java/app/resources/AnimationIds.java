/*
 * Holds integer resource identifiers for three animations as public, non-final static fields.
 */
package app.resources;

public abstract class AnimationIds {
    public static int fadeout = 2130771996;
    public static int push_up_in = 2130772005;
    public static int push_up_out = 2130772006;
}
