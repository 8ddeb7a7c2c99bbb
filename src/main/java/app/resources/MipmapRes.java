/*
 * Copies the launcher icon's mipmap id from R.mipmap into a mutable static field.
 */
package app.resources;

import xyz.obviren.renthouse.R;

public abstract class MipmapRes {
    public static int ic_launcher = R.mipmap.ic_launcher;
}
