/*
 * Small shared helpers: a check that a server reply arrived without an error, and a conversion
 * from dp to whole pixels using the system display metrics.
 */
package tv.zalvevan.iptv.helper;

import android.content.res.Resources;
import android.util.TypedValue;

import tv.zalvevan.iptv.api.entities.BaseResponse;

public class UtilHelper {

    /**
     * A reply counts as accepted when it came and carries no error.
     */
    public static boolean checkPass(BaseResponse response) {
        return response != null && response.getError() == null;
    }

    public static int dpToPx(int dp) {
        // The result is rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return Math.round(MeasureUnits.DP.toPx(dp));
    }

    public enum MeasureUnits {
        DP(TypedValue.COMPLEX_UNIT_DIP);

        private final int unit;

        MeasureUnits(int unit) {
            this.unit = unit;
        }

        public float toPx(float value) {
            return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
        }
    }
}
