package it.taldalor.solladex.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilityTest {

    @Test
    public void parsesHexWithoutHash() {
        assertEquals(0xFFFF0000, ColorUtility.getColor("FF0000"));
        assertEquals(0x80FF0000, ColorUtility.getColor("80FF0000"));
        assertEquals(0xCC00FF00, ColorUtility.getColor("00FF00", 0.8f));
        assertEquals(0x000000FF, ColorUtility.getColorAlpha("0000FF", 0f));
        assertEquals(0xFF666666, ColorUtility.getColorLighter("000000"));
        // come tryParseColor: un colore illeggibile e' trasparente
        assertEquals(0, ColorUtility.getColor("null"));
    }
}
