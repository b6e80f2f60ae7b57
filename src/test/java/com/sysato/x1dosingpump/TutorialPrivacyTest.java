/*
 * Checks the screens reached from the main screen's help icon: the two PDF tutorials and the user
 * agreement and privacy policy pages, each opened in English and under the zh qualifier. It also
 * checks the privacy prompt that MainActivity shows on a zh start. The helpers follow taps through
 * Robolectric's record of started activities, and each page's loaded URL is confirmed to exist as
 * an asset. prompts() collects every PrivacyPolicyDialog shown so far, which lets tests count how
 * often the prompt appeared.
 */
package com.sysato.x1dosingpump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.sysato.x1dosingpump.activity.MainActivity;
import com.sysato.x1dosingpump.activity.TutorialActivity;
import com.sysato.x1dosingpump.activity.TutorialListActivity;
import com.sysato.x1dosingpump.activity.UserProtocolActivity;
import com.sysato.x1dosingpump.view.PrivacyPolicyDialog;

import host.PumpStandIn;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Tutorials, the user agreement and privacy policy pages, and the privacy prompt. */
@RunWith(RobolectricTestRunner.class)
public class TutorialPrivacyTest {

    /**
     * The debounce flag is reset and PumpStandIn is switched on before every test, because
     * MainActivity starts in each one.
     */
    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is a static re-enabled by a posted runnable; a test that
        // ends right after a click leaves it off for the next one.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        PumpStandIn.switchOn();
    }

    /** Taps the view with id on activity and starts the activity it asks for. */
    static <T extends Activity> T follow(Activity activity, int id, Class<T> cls) {
        // The started intent is read right after the click, so this only works if the click starts
        // the activity synchronously.
        activity.findViewById(id).performClick();
        return next(activity, cls);
    }

    static <T extends Activity> T next(Activity activity, Class<T> cls) {
        // Fails with a mismatch if the tap started some other screen, and throws if it started
        // none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void assertAsset(Context context, String name) throws IOException {
        // AssetManager.open throws if the asset is missing, so a URL that points at no bundled
        // file fails the test.
        context.getAssets().open(name).close();
    }

    /** Opens the list from the main screen, then the page behind id; returns the URL loaded. */
    static String page(int id) throws IOException {
        // Each call builds a fresh main screen, so page can be called twice in one test without
        // the screens sharing state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TutorialListActivity list = follow(main, R.id.explane_img, TutorialListActivity.class);
        WebView web = follow(list, id, UserProtocolActivity.class).findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // Strips the asset URL prefix so the rest can be checked as an asset name.
        assertAsset(list, url.substring("file:///android_asset/".length()));
        return url;
    }

    /** The privacy prompts shown so far. */
    static List<PrivacyPolicyDialog> prompts() {
        List<PrivacyPolicyDialog> prompts = new ArrayList<>();
        // Reads from every dialog shown since the test began, not only the latest one, so a prompt
        // that has since closed is still counted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PrivacyPolicyDialog) {
                prompts.add((PrivacyPolicyDialog) d);
            }
        }
        return prompts;
    }

    @Test
    public void helpIconOpensEachTutorialOnItsOwnPdf() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TutorialListActivity list = follow(main, R.id.explane_img, TutorialListActivity.class);

        // The PDFView's text is asserted to name the tutorial PDF opened for that row.
        PDFView x1 = follow(list, R.id.rl_x1, TutorialActivity.class).findViewById(R.id.pdfview);
        assertEquals("X1 Pump Tutorial.pdf", x1.getText().toString());
        PDFView p1 = follow(list, R.id.rl_p1, TutorialActivity.class).findViewById(R.id.pdfview);
        assertEquals("P1 Pump Tutorial.pdf", p1.getText().toString());
    }

    @Test
    public void agreementAndPolicyOpenInEnglish() throws IOException {
        assertEquals("file:///android_asset/X1 Pump_User_Use_Agreement.html", page(R.id.rl_user_protocol));
        assertEquals("file:///android_asset/X1PumpPrivacyPolicy.html", page(R.id.rl_privacy_policy));
    }

    @Test
    @Config(qualifiers = "zh")
    public void agreementAndPolicyOpenInChinese() throws IOException {
        assertEquals("file:///android_asset/X1 Pump_User_Use_Agreement_Chinese.html",
                page(R.id.rl_user_protocol));
        assertEquals("file:///android_asset/X1PumpPrivacyPolicyChinese.html", page(R.id.rl_privacy_policy));
    }

    @Test
    @Config(qualifiers = "zh")
    public void promptOnFirstZhStartLinksAndAgreeForGood() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyPolicyDialog dialog = prompts().get(0);
        assertTrue(dialog.isShowing());

        // Each link covers its title in the text and opens its page.
        TextView privacy = dialog.findViewById(R.id.tv_privacy);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links are expected, in title order. Link i opens UserProtocolActivity with
        // type i + 1: 1 for the agreement and 2 for the policy.
        assertEquals(2, links.length);
        String[] titles = {"《X1 Pump用户使用协议》", "《X1 Pump隐私政策》"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(privacy);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(UserProtocolActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("type", 0));
        }

        dialog.findViewById(R.id.tv_agree).performClick();
        // The looper is idled so the dismissal posted by the agree click runs before the dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Agreeing stores false under "privacy"; true is used as the default so that a missing key
        // fails the check.
        assertFalse(main.getSharedPreferences("sp_name", Context.MODE_PRIVATE).getBoolean("privacy", true));
        assertFalse(main.isFinishing());

        // A second start after agreeing must not prompt again, so the shown total stays at one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, prompts().size());
    }

    @Test
    @Config(qualifiers = "zh")
    public void laterEndsTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = prompts().get(0);
        // Declining finishes the main screen and kills the app's own process, which ShadowProcess
        // records.
        dialog.findViewById(R.id.tv_later).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noPromptInEnglish() {
        // With the default locale, starting the main screen shows no privacy dialog at all.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, prompts().size());
    }
}
