/*
 * Integer ids for the app's XML resources, kept as non-final static fields.
 */
package app.resources;

/** XML resource ids. */
public abstract class XmlResources
{
    public static int file_paths = 2132148224;
    public static int network_security_config = 2132148226;
    public static int preferences = 2132148227;
}
