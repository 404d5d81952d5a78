/*
 * Hosts the active-devices screen. On first creation, initView puts one ActiveDevicesFragment into
 * the layout container. The toolbar menu offers back navigation and a confirmation dialog whose
 * positive button goes to LogoutDeviceListener. checkActiveStatus shows loading, requests a web
 * token off the main thread and hands the result to AccountTokenCallback, which is also registered
 * with the activity through addSubscription.
 */
package com.solnorio.android.galreto.ui.my.user;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import com.solnorio.android.galreto.R;
import com.solnorio.android.support.library.BaseWeFragment;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.ui.activedevices.AccountTokenCallback;
import app.ui.activedevices.DismissDialogListener;
import app.ui.activedevices.LogoutDeviceListener;
import app.request.callback.RequestTransformer;
import app.network.api.AccountApi;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import app.util.CompatUtils;

public class ActiveDevicesAct extends BaseEnjoyActivity {
    /**
     * Loading is shown before the request starts. The same callback object acts as the stream's
     * subscriber and as the subscription the activity keeps.
     */
    public static void checkActiveStatus(ActiveDevicesAct act) {
        act.showLoading();
		// The token request is subscribed on the io scheduler, and RequestTransformer is applied
		// after that choice of scheduler.
		Flowable observable = CompatUtils.client.create(AccountApi.class).getWebToken()
				.subscribeOn(Schedulers.io())
				.compose(new RequestTransformer());
		AccountTokenCallback callback = new AccountTokenCallback(act);
		observable.subscribe((Subscriber) callback);
		act.addSubscription(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen and hz opens a confirmation dialog. Any other item falls
        // through to the base class, so its default handling is kept.
        switch (item.getItemId()) {
        	case android.R.id.home:
        		finish();
        		return true;
            case R.id.hz:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.j5);
                // The resource text is parsed as HTML, so markup in the string shows as styled
                // text in the dialog.
                Spanned text = Html.fromHtml(getString(R.string.j4));
                dialogBuilder.setMessage(text);
                dialogBuilder.setPositiveButton(R.string.c3, new LogoutDeviceListener(this));
                dialogBuilder.setNegativeButton(R.string.c4, new DismissDialogListener(this));
                dialogBuilder.create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.ae);
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment it already had, and adding another here would stack a second copy.
        if (savedInstanceState == null) {
            BaseWeFragment fragment = BaseWeFragment.createFragment(ActiveDevicesFragment.class, new Bundle());
            // Not in a pager, so nothing else tells the lazy fragment it is visible and it would never load.
            fragment.setUserVisibleHint(true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes anything already in the container, so exactly one fragment is shown.
            transaction.replace(R.id.f8, fragment, null);
            transaction.commit();
        }
    }

	@Override
	public String getTitleText() {
		return getString(R.string.ai);
	}

}
