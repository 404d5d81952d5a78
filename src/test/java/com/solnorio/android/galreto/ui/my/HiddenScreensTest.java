/*
 * Drives two activities directly, without the launcher path: TestAppAct, whose three buttons read
 * text fields and then toast, hand a link to a chooser or start WebViewAct, and PswForgetAct,
 * whose label click checks the typed email. Each test builds a fresh activity, fills inputs
 * through its view binding, clicks, and then reads the latest toast and the next activity that the
 * shadow recorded as started.
 */
package com.solnorio.android.galreto.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.solnorio.android.galreto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The debug screen TestAppAct and the password-reset screen PswForgetAct, started directly. */
@RunWith(RobolectricTestRunner.class)
public class HiddenScreensTest {

    /**
     * setup() runs create, start and resume, so the binding's views exist and take clicks before a
     * test touches them.
     */
    private static TestAppAct testApp() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(TestAppAct.class, new Intent(context, TestAppAct.class)).setup().get();
    }

    @Test
    public void tokenButtonOnlyToastsWhetherATokenWasTyped() {
        TestAppAct act = testApp();
        act.binding.tokenButton.performClick();
        assertEquals("token 为空了啊~", ShadowToast.getTextOfLatestToast());
        act.binding.tokenInput.setText("abc");
        act.binding.tokenButton.performClick();
        assertEquals("token 已经替换~", ShadowToast.getTextOfLatestToast());
        // Both clicks only toast and the shadow has no started activity queued, so a typed token
        // never leads to another screen.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void linkButtonOffersTheLinkToTheBrowsersAndRefusesAnEmptyOne() {
        TestAppAct act = testApp();
        act.binding.linkButton.performClick();
        assertEquals("url 为空了啊~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        act.binding.linkInput.setText("https://example.com/a");
        act.binding.linkButton.performClick();
        // The chooser carries the real ACTION_VIEW intent in EXTRA_INTENT, so the typed URL is
        // read from that inner intent, not from the chooser.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
    }

    @Test
    public void webButtonOpensTheAddressInTheReaderAddingHttpWhenMissing() {
        TestAppAct act = testApp();
        act.binding.webUrlInput.setText("example.com/a");
        act.binding.webButton.performClick();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals("com.solnorio.android.galreto.web.WebViewAct", web.getComponent().getClassName());
        assertEquals("http://example.com/a", web.getStringExtra("url_key"));

        act.binding.webUrlInput.setText("https://example.com/b");
        act.binding.webButton.performClick();
        assertEquals("https://example.com/b", shadowOf(act).getNextStartedActivity().getStringExtra("url_key"));
    }

    @Test
    public void passwordResetChecksTheEmailThenConfirmsAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        PswForgetAct act = Robolectric.buildActivity(PswForgetAct.class, new Intent(context, PswForgetAct.class)).setup().get();
        assertEquals(act.getString(R.string.hj), act.titleToolbar.getTvCenter().getText().toString());
        // Each row is the typed text followed by the expected toast. Whitespace-only input gets
        // the same message as empty input, and the padded address accepted below agrees with the
        // input being trimmed before it is checked.
        String[][] cases = {
                {"", act.getString(R.string.e9)},
                {"   ", act.getString(R.string.e9)},
                {"not-an-email", act.getString(R.string.e_)},
        };
        for (String[] c : cases) {
            act.binding.editText.setText(c[0]);
            act.binding.labelText.performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A rejected address leaves the screen open. Only the valid address at the end makes
            // it finish, after its own toast.
            assertFalse(act.isFinishing());
        }
        act.binding.editText.setText(" me@example.com ");
        act.binding.labelText.performClick();
        assertEquals(act.getString(R.string.h2), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }
}
