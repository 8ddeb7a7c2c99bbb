/*
 * Builds cache image file names from an order number and a part index. Each name is the number
 * zero-padded to twelve digits, then a letter for the part, then an optional thumbnail marker and
 * a ".jpg" suffix.
 */
package ads;

import java.text.DecimalFormat;

public abstract class CacheFileNamer {

    private static DecimalFormat numberFormat = new DecimalFormat("000000000000");

    /**
     * Returns null for an order number of zero or less, or for an index outside 0 to 8. Example:
     * order_sn 42, index 2 and isThumb true give "000000000042C_thumb.jpg".
     */
    public static String buildFileName(int order_sn, int index, boolean isThumb) {
        if (order_sn <= 0) {
            return null;
        }

        if (index < 0) {
            return null;
        }
        else if (index > 8) {
            //max divide to 9 parts at now
            return null;
        }


        String tmp = numberFormat.format(order_sn);
        String image_postfix = "";
        // Indices 0 to 7 map to A through H, and index 8 maps to J rather than I.
        switch (index) {
            case 0:
                image_postfix = tmp + "A";
                break;
            case 1:
                image_postfix = tmp + "B";
                break;
            case 2:
                image_postfix = tmp + "C";
                break;
            case 3:
                image_postfix = tmp + "D";
                break;
            case 4:
                image_postfix = tmp + "E";
                break;
            case 5:
                image_postfix = tmp + "F";
                break;
            case 6:
                image_postfix = tmp + "G";
                break;
            case 7:
                image_postfix = tmp + "H";
                break;
            case 8:
                image_postfix = tmp + "J";
                break;
        }

        if (isThumb) {
            image_postfix += "_" + "thumb";
        }

        image_postfix += ".jpg";

        return image_postfix;
    }


}
