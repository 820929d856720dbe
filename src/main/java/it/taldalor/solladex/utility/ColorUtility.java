package it.taldalor.solladex.utility;

import android.graphics.Color;

/**
 * Colours arrive from the server as hex without '#', e.g. "FF0000". Like the holders'
 * tryParseColor, a colour that does not parse gives 0 (transparent).
 */
public class ColorUtility {

    public static int getColor(String hex) {
        try {
            return Color.parseColor("#" + hex);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * The colour with its alpha replaced: 1 opaque, 0 transparent.
     */
    public static int getColor(String hex, float alpha) {
        int color = getColor(hex);
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getColorAlpha(String hex, float alpha) {
        return getColor(hex, alpha);
    }

    /**
     * The colour moved 40% of the way to white, e.g. "000000" gives 0xFF666666.
     */
    public static int getColorLighter(String hex) {
        int color = getColor(hex);
        return Color.argb(Color.alpha(color), lighter(Color.red(color)), lighter(Color.green(color)), lighter(Color.blue(color)));
    }

    private static int lighter(int channel) {
        return channel + (255 - channel) * 2 / 5;
    }
}
