package com.solnorio.android.galreto.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import com.lornelio.malt.api.model.UserInfo;
import com.lornelio.malt.api.model.UserInfoRsp;
import com.lornelio.malt.api.model.UsernameReq;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.autostart.LoginCallbackBase;
import app.common.ToastUtils;
import app.db.transaction.SubjectHelper;
import app.my.dialogs.UserInfoCallback;
import app.network.api.AccountApi;
import app.request.callback.RequestTransformer;
import app.ui.binding.ProfileEditBinding;
import app.util.CompatUtils;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The profile page SettingsAct opens: shows the current user, renames it (change_username) and
 * replaces the avatar (change_avatar, a base64 JPEG). After a change UserInfoCallback calls
 * loadUserInfo, which reloads the profile from api/v1/auth/ping.
 */
public class UserInfoAct extends BaseEnjoyActivity implements View.OnClickListener {

    public static final int REQUEST_AVATAR = 700;

    /**
     * Longest side, in pixels, the avatar is scaled down towards before it is sent.
     */
    public static final int AVATAR_SIZE = 256;

    public ProfileEditBinding binding;

    /**
     * true while a change is being sent; the save row swaps its icons with it.
     */
    public final ObservableBoolean loading = new ObservableBoolean(false);

    @Override
    public String getTitleText() {
        return getString(R.string.user_info_title);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.as);
        binding.setLoading(loading);
        binding.avatarRow.setOnClickListener(this);
        binding.saveRow.setOnClickListener(this);
        showUser();
    }

    public void showUser() {
        UserInfo userInfo = SubjectHelper.requireUserInfo();
        binding.setUser(userInfo);
        binding.statusText.setText(userInfo.getAccount());
    }

    @Override
    public void onClick(View v) {
        if (loading.get()) {
            return;
        }
        switch (v.getId()) {
            case R.id.f_: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.user_info_avatar)), REQUEST_AVATAR);
                break;
            }
            case R.id.jv: {
                String name = binding.nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showResId(this, R.string.user_info_name_empty);
                    break;
                }
                showChangeLoading();
                Flowable observable = CompatUtils.client.create(AccountApi.class).changeUsername(new UsernameReq(name))
                        .subscribeOn(Schedulers.io())
                        .compose(new RequestTransformer());
                UserInfoCallback callback = new UserInfoCallback(this);
                observable.subscribe((Subscriber) callback);
                addSubscription(callback);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AVATAR && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            changeAvatar(data.getData());
        }
    }

    /**
     * The picture is decoded and encoded off the main thread, then sent.
     */
    public void changeAvatar(final Uri uri) {
        showChangeLoading();
        Flowable observable = Flowable.just(uri)
                .map(new Function<Uri, String>() {
                    @Override
                    public String apply(Uri source) throws Exception {
                        return encodeAvatar(source);
                    }
                })
                .flatMap(new Function<String, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(String base64) {
                        return CompatUtils.client.create(AccountApi.class).changeAvatar(base64);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        UserInfoCallback callback = new UserInfoCallback(this);
        observable.subscribe((Subscriber) callback);
        addSubscription(callback);
    }

    /**
     * The picture as base64 JPEG, scaled down by powers of two while both sides stay at least
     * AVATAR_SIZE.
     */
    public String encodeAvatar(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= AVATAR_SIZE && bounds.outHeight / (sampleSize * 2) >= AVATAR_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException(getString(R.string.user_info_avatar_invalid));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reloads the profile after a change; RESULT_OK tells the account page that it changed.
     */
    public void loadUserInfo() {
        Flowable observable = CompatUtils.client.create(AccountApi.class).ping()
                .subscribeOn(Schedulers.io())
                .compose(new RequestTransformer());
        LoginCallbackBase callback = new LoginCallbackBase() {
            @Override
            public void onResult(Object result) {
                UserInfoRsp rsp = (UserInfoRsp) result;
                if (rsp != null && rsp.isSuccess()) {
                    SubjectHelper.applyUserInfo(rsp);
                    showUser();
                    setResult(Activity.RESULT_OK);
                    ToastUtils.showResId(UserInfoAct.this, R.string.user_info_saved);
                }
                hideLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.showShort(UserInfoAct.this, e.getLocalizedMessage());
                hideLoading();
            }
        };
        observable.subscribe((Subscriber) callback);
        addSubscription(callback);
    }

    public void showChangeLoading() {
        hideSoftInput();
        loading.set(true);
        showLoading();
    }

    /**
     * Ends a change: the save row shows its idle icon again and the progress dialog closes.
     */
    public void hideLoading() {
        loading.set(false);
        hideProgress();
    }
}
