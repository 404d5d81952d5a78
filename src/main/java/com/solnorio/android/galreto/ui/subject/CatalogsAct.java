/*
 * Screen that shows SubjectListFragment in the R.id.f8 container, titled with string aq.
 */
package com.solnorio.android.galreto.ui.subject;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.solnorio.android.galreto.R;
import com.solnorio.android.support.library.BaseWeFragment;
import com.solnorio.android.ui.BaseEnjoyActivity;

public class CatalogsAct extends BaseEnjoyActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.ae);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            BaseWeFragment fragment = BaseWeFragment.createFragment(SubjectListFragment.class, new Bundle());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.f8, fragment, null);
            ft.commit();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.aq);
    }
}
