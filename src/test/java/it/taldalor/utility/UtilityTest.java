package it.taldalor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void md5IsLowerCaseZeroPaddedHexOfUtf8() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utility.MD5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utility.MD5("a"));
        assertEquals("d0e058a46b9757a25501d627425c7c2e", Utility.MD5("città"));
    }

    @Test
    public void smallAndNormalScreensArePhones() {
        RuntimeEnvironment.setQualifiers("small");
        assertTrue(Utility.isNormalScreen(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("normal");
        assertTrue(Utility.isNormalScreen(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("large");
        assertFalse(Utility.isNormalScreen(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("xlarge");
        assertFalse(Utility.isNormalScreen(RuntimeEnvironment.getApplication()));
    }
}
