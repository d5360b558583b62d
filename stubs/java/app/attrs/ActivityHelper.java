/*
 * Stand-in for the ad network's activity helper: the screens call it around their lifecycle, and
 * it shows no ad.
 */
package app.attrs;

import android.app.Activity;

public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void init(Activity activity) {
    }

    public static void prepare(Activity activity) {
    }

    public static void load(Activity activity, String adUnitId) {
    }

    public static void apply(Activity activity) {
    }

    public static void attach(Activity activity) {
    }

    public static void detach() {
    }

    public static void pause() {
    }

    public static void reset() {
    }
}
