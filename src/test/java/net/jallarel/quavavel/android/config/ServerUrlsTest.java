/*
 * Checks how ServerUrls picks its base URL from two flags: the test mode in GameParamInfo and the
 * alternate domain in DomainConfig. A norridor.server system property replaces that base, while
 * each endpoint keeps its own path. Expected values are decoded at run time from the encoded
 * strings with KEY.
 */
package net.jallarel.quavavel.android.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import net.jallarel.quavavel.android.api.GameParamInfo;
import net.youmi.android.libs.core.codec.StringCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    private static final String KEY = "P8TOBUjW";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // GameParamInfo, DomainConfig and the system property all outlive a test, so each is reset
        // here to keep one test's settings out of the other.
        GameParamInfo.getInstance(context).setTestMode(false);
        DomainConfig.getInstance(context).setAltDomain(false);
        System.clearProperty("norridor.server");
    }

    private String baseFor(boolean testMode, boolean altDomain) {
        GameParamInfo.getInstance(context).setTestMode(testMode);
        DomainConfig.getInstance(context).setAltDomain(altDomain);
        return ServerUrls.getBaseUrl(context);
    }

    @Test
    public void theTestModeAndAltDomainFlagsPickTheirBase() {
        // Cleared so that the two flags alone decide the base, whatever an earlier run left.
        System.clearProperty("norridor.server");
        assertEquals(StringCodec.decode("0b121741455e4e4a44511b1e115d0b46564f48530c0f", KEY), baseFor(false, false));
        assertEquals(StringCodec.decode("0b1217410c4b4e1555494c45095912574e18055f0e", KEY), baseFor(false, true));
        assertEquals(StringCodec.decode("0b121741455e4e4a405511444940034f19430b5913031b1e505854", KEY), baseFor(true, false));
        assertEquals(StringCodec.decode("0b1217410c4b4e115143161d14511b18425b0f40021b4c535c5a", KEY), baseFor(true, true));
    }

    @Test
    public void theServerSettingStandsForTheBaseAndKeepsEachPath() {
        System.setProperty("norridor.server", "http://127.0.0.1:40123");
        // Both flags are on, and each would otherwise pick its own base, so the property is seen
        // to take precedence.
        baseFor(true, true);
        assertEquals("http://127.0.0.1:40123/" + StringCodec.decode("4c0c165c464b0b105940", KEY), ServerUrls.getEventUrl(context));
        assertEquals("http://127.0.0.1:40123/" + StringCodec.decode("4c07005259110f111b520b5e00", KEY), ServerUrls.getReportUrl(context));
    }
}
