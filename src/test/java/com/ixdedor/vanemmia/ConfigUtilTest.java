package com.ixdedor.vanemmia;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.UI.MenuActivity;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.DimenUtil;
import com.ixdedor.vanemmia.util.StringCodec;
import com.ixdedor.vanemmia.util.UrlSafeBase64;
import com.lagufullalbumoffline.sholawatnissasabyan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ixdedor.vanemmia.TestSupport.app;
import static com.ixdedor.vanemmia.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the settings and the home screen: the payload and answer encodings, the sleep timer's
 * input check, and the slides from the stub and from the cached copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startStub();
    }

    @After
    public void tearDown() {
        TestSupport.stopStub();
    }

    /** A payload whose plain Base64 holds '+' and '/' goes out URL-safe and decodes back. */
    @Test
    public void payloadRoundTripsThroughUrlSafeBase64() throws Exception {
        String json = "{\"info\":\"~~~???\"}";
        String plain = new StringCodec().encode(json);
        assertTrue(plain.contains("+") && plain.contains("/"));
        String sent = UrlSafeBase64.encodeUrlSafe(json);
        assertFalse(sent.contains("+") || sent.contains("/"));
        assertEquals(json, UrlSafeBase64.decodeUrlSafe(sent));
    }

    /** Gson's JSON text of a string with '=' and quotes normalises back to the string. */
    @Test
    public void normalizeResponseGivesTheStringBack() {
        String body = "ab==\"c\"";
        String json = new Gson().toJson(body);
        assertTrue(json.contains("\\u003d"));
        assertEquals(body, DimenUtil.normalizeResponse(json));
    }

    /** The timer from the main menu: empty or non-numeric fields give the check-time toast and no alarm. */
    @Test
    public void sleepTimerRejectsEmptyOrNonNumericInput() {
        AlarmPrefs.setTermsAccepted(app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sleep_timer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String[] input : new String[][]{{"", ""}, {"x", "1a"}}) {
            ((EditText) dialog.findViewById(R.id.myEditTextHours)).setText(input[0]);
            ((EditText) dialog.findViewById(R.id.myEditTextMinutes)).setText(input[1]);
            ShadowToast.reset();
            dialog.findViewById(R.id.myButtonStart).performClick();
            assertEquals(main.getString(R.string.msg_check_time), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(dialog.isShowing());
        assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /** The home screen shows the stub's 3 slides, and with the stub down the cached ones. */
    @Test
    public void slidesShowFromTheStubThenFromTheCache() throws Exception {
        for (int run = 0; run < 2; run++) {
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            View banner = menu.findViewById(R.id.banner);
            idleUntil(() -> banner.getVisibility() == View.GONE);
            assertEquals(3, ((ViewPager) menu.findViewById(R.id.viewPager)).getAdapter().getCount());
            TestSupport.stopStub();
        }
    }
}
