/*
 * Checks, under Robolectric, that SearchCarFrg works when added to a PswForgetAct host: once
 * attached, its search field holds focus, and a click on the view found by R.id.n_ makes the
 * hosting activity finish.
 */
package com.solnorio.android.galreto.ui.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.PswForgetAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SearchCarFrg hosted in one of the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchCarFrgTest {

    @Test
    public void theCloseViewFinishesTheHostingScreen() {
        Context context = RuntimeEnvironment.getApplication();
        PswForgetAct host = Robolectric.buildActivity(PswForgetAct.class, new Intent(context, PswForgetAct.class)).setup().get();
        SearchCarFrg search = new SearchCarFrg();
        // commitNow runs the transaction at once, so the fragment's view exists before the
        // assertions below; a plain commit would leave getView() null at this point.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        assertTrue(search.searchField.hasFocus());
        assertFalse(host.isFinishing());

        search.getView().findViewById(R.id.n_).performClick();
        assertTrue(host.isFinishing());
    }
}
