/*
 * Lists the devices active on the current account and lets the user deactivate them or move an
 * activation to this device. loadData chooses between re-checking the activation with the server
 * and fetching the device list directly. A passed check continues into fetchDevices, which
 * rebuilds the adapter and the count text. Item clicks go through onItemClick to confirmation
 * dialogs that call deactivateDevice or deactivateItem, or to copying the activation code.
 * Requests run on the io scheduler through RequestTransformer, and each subscriber is registered
 * with addSubscription. Activation state shared with the rest of the app is read and written
 * through SubjectHelper and Prefs.
 */
package com.solnorio.android.galreto.ui.my.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornelio.malt.api.model.ActiveDevice;
import com.lornelio.malt.api.model.ActiveDevicesRsp;
import com.lornelio.malt.api.model.CheckCodeReq;
import com.lornelio.malt.api.model.CheckInfoRsp;
import com.lornelio.malt.api.model.CommonResponse;
import com.lornelio.malt.api.model.DeActiveReq;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.ui.BaseEnjoyListFragment;

import java.util.Collections;
import java.util.Date;

import app.common.DateUtils;
import app.common.Prefs;
import app.common.ToastUtils;
import app.db.transaction.SubjectHelper;
import app.autostart.LoginCallbackBase;
import app.ui.activedevices.DeviceItem;
import app.ui.activedevices.DeviceTimeComparator;
import app.ui.activedevices.ReactivateCallback;
import app.request.callback.ErrorMessageSubscriber;
import app.request.callback.RequestTransformer;
import app.util2.ContentUtils;
import app.network.api.AccountApi;
import app.binding.recycler.items.BindingRecyclerAdapter;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.binding.recycler.items.ClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

import androidx.appcompat.app.AlertDialog;
import app.util.CompatUtils;

public class ActiveDevicesFragment extends BaseEnjoyListFragment<DeviceItem> implements ClickListener<DeviceItem> {
    /**
     * Assigned in onViewCreated. The fetchDevices result writes the device count here, so the view
     * must exist before that result arrives.
     */
    public TextView countText;

    /**
     * Runs three steps inside one map on the io thread. It deactivates the given device on the
     * server, activates that device's code on this device with CompatUtils.activate, and then
     * verifies the activation with checkCode. If deactivation fails or activation returns false,
     * it emits a CheckInfoRsp built from an empty string instead.
     */
    public final void deactivateDevice(ActiveDevice device) {
		Flowable observable = CompatUtils.client.create(AccountApi.class).deactiveCode(new DeActiveReq(device.deviceId))
				.map(new Function() {
					@Override
					public Object apply(Object o) throws Exception {
						CommonResponse t = (CommonResponse) o;
						if (t != null && t.isSuccess()) {
							if (CompatUtils.activate(device.activeCode, 
									SubjectHelper.getDeviceId(), AndroidApp.getDeviceModel())) {
								return CompatUtils.checkCode(SubjectHelper.getDeviceId(), 
										SubjectHelper.requireUserInfo().getStepKey());
							}
						}
						return new CheckInfoRsp("");
					}
				})
				.subscribeOn(Schedulers.io())
				.compose(new RequestTransformer());
		ErrorMessageSubscriber subscriber = new ErrorMessageSubscriber() {
					@Override
					public void handleSuccess(Object o) {
						CheckInfoRsp t = (CheckInfoRsp) o;
						// The subscriber acts only when the response reports success and carries
						// checkInfo. In that case it stores the check time, applies the info,
						// shows a toast and reloads through loadData. Any other response is
						// ignored.
						if (t != null && t.isSuccess() && t.checkInfo != null) {
							Prefs.put("sp_active_check_time_key", Long.valueOf(System.currentTimeMillis()));
							SubjectHelper.applyCheckInfo(t.checkInfo);
							ToastUtils.showShort(getContext(), "VIP 已激活～");
							loadData();
						}
					}

					@Override
					public void onComplete() {
						// Progress is hidden on completion rather than inside handleSuccess. It
						// therefore closes whether or not the response was acted on.
						onRequestComplete(ActiveDevicesFragment.this);
					}

					@Override
					public void handleError(Throwable e) {
						ToastUtils.showShort(getContext(), e.getLocalizedMessage());
					}
				};
		observable.subscribe((Subscriber) subscriber);
		addSubscription(subscriber);
	}

    @Override
    public boolean isRefreshEnabled() {
        // The list has no pull-to-refresh; onViewCreated also switches it off on the layout.
        return false;
    }

    @Override
    public void loadData() {
		// An expiry that is missing or cannot be parsed gives null, which forces a re-check. For
		// example, an expiry 10 minutes ahead leaves 600000 ms, which is below the 1800000 ms
		// threshold, so the server is asked again. At 2 hours ahead, 7200000 ms is not below it,
		// so the list is fetched directly.
		Date expire = DateUtils.parseDate(SubjectHelper.userInfo.expireDate);
		// Check the activation again when it is unknown or expires within 30 minutes
		if (expire == null || expire.getTime() - System.currentTimeMillis() < 1000 * 60 * 30) {
			CheckCodeReq req = new CheckCodeReq();
			req.deviceId = SubjectHelper.getDeviceId();
			String stepKey = SubjectHelper.requireUserInfo().getStepKey();
			// The step key is set only when it is non-empty; otherwise the request field keeps its
			// default.
			if (!TextUtils.isEmpty(stepKey)) {
				req.stepKey = stepKey;
			}
			Flowable observable = CompatUtils.client.create(AccountApi.class).checkCode(req)
					.subscribeOn(Schedulers.io())
					.compose(new RequestTransformer());
			ErrorMessageSubscriber subscriber = new ErrorMessageSubscriber() {
						@Override
						public void handleSuccess(Object o) {
							CheckInfoRsp t = (CheckInfoRsp) o;
							// On success the check time is stored under sp_active_check_time_key,
							// the check info is applied and saved, and onCheckPassed goes on to
							// load the device list.
							if (t != null && t.isSuccess()) {
								Prefs.put("sp_active_check_time_key", Long.valueOf(System.currentTimeMillis()));
								SubjectHelper.applyCheckInfo(t.checkInfo);
								SubjectHelper.saveUserInfo();
								onCheckPassed(ActiveDevicesFragment.this);
							} else {
								// An invalid result clears the activated flag and saves it; other
								// failures leave the flag as it was. Both cases show the result
								// text and hide progress without fetching the list.
								if (t != null && t.isInvalid()) {
									SubjectHelper.setActivated(false);
									SubjectHelper.saveUserInfo();
								}
								ToastUtils.showShort(getContext(), SubjectHelper.describeCheckResult(t));
								onCheckRejected(ActiveDevicesFragment.this);
							}
						}

						@Override
						public void handleError(Throwable e) {
							ToastUtils.showShort(getContext(), e.getLocalizedMessage());
							onCheckError(ActiveDevicesFragment.this);
						}
					};
			observable.subscribe((Subscriber) subscriber);
			addSubscription(subscriber);
		} else {
			fetchDevices();
		}
    }

	/**
	 * Sends the same request as loadData's check, but tests isInvalid before isSuccess. It shows
	 * no toast on a successful response and never fetches the list. Every response, including
	 * null, ends with onCheckFinished.
	 */
	public final void checkStepCode() {
		CheckCodeReq req = new CheckCodeReq();
		req.deviceId = SubjectHelper.getDeviceId();
		String stepKey = SubjectHelper.requireUserInfo().getStepKey();
		if (!TextUtils.isEmpty(stepKey)) {
			req.stepKey = stepKey;
		}
		Flowable observable = CompatUtils.client.create(AccountApi.class).checkCode(req)
				.subscribeOn(Schedulers.io())
				.compose(new RequestTransformer());
		ErrorMessageSubscriber subscriber = new ErrorMessageSubscriber() {

					@Override
					public void handleSuccess(Object o) {
						CheckInfoRsp t = (CheckInfoRsp) o;
						if (t != null) {
							if (t.isInvalid()) {
								SubjectHelper.setActivated(false);
								SubjectHelper.saveUserInfo();
							} else if (t.isSuccess()) {
								Prefs.put("sp_active_check_time_key", Long.valueOf(System.currentTimeMillis()));
								SubjectHelper.applyCheckInfo(t.checkInfo);
								SubjectHelper.saveUserInfo();
							}
						}
						onCheckFinished(ActiveDevicesFragment.this);
					}
					@Override
					public void handleError(Throwable e) {
						ToastUtils.showShort(getContext(), e.getLocalizedMessage());
						onCheckFailed(ActiveDevicesFragment.this);
					}
				};
		observable.subscribe((Subscriber) subscriber);
		addSubscription(subscriber);
    }

    /**
     * Loads the device list for the account and fills the adapter and count text. Failures show
     * the error message and end the loading state.
     */
    public final void fetchDevices() {
		Flowable observable = CompatUtils.client.create(AccountApi.class).getActiveDevices()
				.subscribeOn(Schedulers.io())
				.compose(new RequestTransformer());
		LoginCallbackBase callback = new LoginCallbackBase() {

					@Override
					public void onFailure(Throwable e) {
						ToastUtils.showShort(getContext(), e.getLocalizedMessage());
						// On failure the adapter is not touched, so the rows from the last load
						// stay visible.
						onFetchFailed(ActiveDevicesFragment.this);
                        finishLoading();
					}

					@Override
					public void onResult(Object o) {
						ActiveDevicesRsp t = (ActiveDevicesRsp) o;
						// The adapter is cleared before success is checked. A failed or null
						// response therefore leaves an empty list with a count of 0.
						adapter.clear(true);
						if (t != null && t.isSuccess()) {
							// Devices are sorted in place with DeviceTimeComparator and added one
							// by one. A single notifyDataSetChanged follows the whole batch.
							Collections.sort(t.devices, new DeviceTimeComparator(this));
							for (ActiveDevice info : t.devices) {
								adapter.add(new DeviceItem(info), true);
							}
							adapter.notifyDataSetChanged();
						}
						// The count is read back from the adapter, so it matches the rows actually
						// added.
						countText.setText(getString(R.string.j7, adapter.getDataCount()));
                        hideActivityProgress();
                        finishLoading();
					}
				};
		observable.subscribe((Subscriber) callback);
		addSubscription(callback);
    }

    /**
     * The whole list comes from one request, so there are no pages to load.
     */
    @Override
    public void loadPage(int pageIndex) { }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Expects the inflated content view, since it looks up the RecyclerView inside it. Setting
	 * clickListener to this sends every item click to onItemClick.
	 */
	public void initRecyclerView(View content) {
		recyclerView = (RecyclerView) content.findViewById(R.id.js);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new BindingRecyclerAdapter<DeviceItem>() {};
		recyclerView.setNestedScrollingEnabled(true);
		adapter.itemPresenter = new FeedPresenter(getContext());
		recyclerView.setAdapter(adapter);
		adapter.clickListener = this;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bw, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Both views are looked up here before any request can write to them. Refresh and
    	// load-more are switched off on the layout; the listener only forwards to refreshData and
    	// loadMore if the layout fires them anyway.
    	countText = (TextView) view.findViewById(R.id.nq);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.ju);
		initRecyclerView(view);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setEnableAutoLoadMore(true);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				refreshData();
			}

			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				BaseEnjoyListFragment fragment = ActiveDevicesFragment.this;
				int currentPage = fragment.page;
				fragment.loadMore();
			}
		});
    }

	@Override
	public void onItemClick(View view, final DeviceItem item) {
		switch (view.getId()) {
			// After confirmation, this calls deactivateDevice, which deactivates the device on the
			// server and then activates its code on this device.
			case R.id.c9:
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
				dialogBuilder.setMessage("使用绑定邮箱的方式激活，以后登录时自动完成激活，确定重新激活？");
				dialogBuilder.setPositiveButton(R.string.c0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handleDeactivate(ActiveDevicesFragment.this, item.device);
					}
				});
				dialogBuilder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogBuilder.create().show();
				break;
			// After confirmation, this calls deactivateItem, which only deactivates the device.
			// ReactivateCallback handles the result.
			case R.id.c_:
				dialogBuilder = new AlertDialog.Builder(getContext());
				dialogBuilder.setMessage("确保激活码已经保存好，然后点击确定反激活，需要反激活吗？");
				dialogBuilder.setPositiveButton(R.string.cc, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deactivateItem(ActiveDevicesFragment.this, item);
					}
				});
				dialogBuilder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogBuilder.create().show();
				break;
			// Any other view copies the device's activation code. The toast appears only when the
			// copy returns true.
			default:
				if (ContentUtils.copyToClipboard(getContext(),
						item.device.activeCode)) {
					ToastUtils.showResId(getContext(), R.string.dm);
				}
				break;
		}
	}

	public static void handleDeactivate(ActiveDevicesFragment fragment, ActiveDevice device) {
		fragment.deactivateDevice(device);
	}

    /**
     * Shows loading before the request. Unlike deactivateDevice, it does no local activation and
     * no check afterwards.
     */
    public static void deactivateItem(ActiveDevicesFragment frg, DeviceItem item) {
		frg.showActivityLoading();
		Flowable observable = CompatUtils.client.create(AccountApi.class).deactiveCode(new DeActiveReq(item.device.deviceId))
				.subscribeOn(Schedulers.io())
				.compose(new RequestTransformer());
		ReactivateCallback callback = new ReactivateCallback(frg);
		observable.subscribe((Subscriber) callback);
		frg.addSubscription(callback);
    }

	/**
	 * These static helpers are the end points of the request callbacks. Most only hide the
	 * activity progress, while onCheckPassed continues into fetchDevices and startStepCheck into
	 * checkStepCode.
	 */
	public static void onFetchFailed(ActiveDevicesFragment frg) {
        frg.hideActivityProgress();
	}

    public static void onCheckPassed(ActiveDevicesFragment frg) {
		frg.fetchDevices();
    }

    public static void onCheckRejected(ActiveDevicesFragment frg) {
        frg.hideActivityProgress();
    }

    public static void onCheckError(ActiveDevicesFragment frg) {
        frg.hideActivityProgress();
    }

	public static void onCheckFinished(ActiveDevicesFragment frg) {
		frg.hideActivityProgress();
	}

    public static void onCheckFailed(ActiveDevicesFragment frg) {
        frg.hideActivityProgress();
    }

    public static void onRequestComplete(ActiveDevicesFragment fragment) {
        fragment.hideActivityProgress();
    }

    public static void startStepCheck(ActiveDevicesFragment frg) {
        frg.checkStepCode();
    }

    public static void dismissProgress(ActiveDevicesFragment frg) {
        frg.hideActivityProgress();
    }
}
