/*
 * Shows one image full screen, taken from the "big_pic_url" extra and loaded into an ImageView
 * through CompatUtils.loadImage; the R.id.k2 view and Back both close it with a fade.
 */
package com.solnorio.android.galreto.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.common.ToastUtils;
import app.util.CompatUtils;

public class ImageFullScreenAct extends BaseEnjoyActivity implements View.OnClickListener {
    public ImageView imageView;
    public String imageUrl;

    @Override
    public void onBackPressed() {
        // Back and the R.id.k2 view both close the screen with a fade-out.
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.k2) {
            onBackPressed();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Fades the screen in on entry, matching the fade-out used when it closes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.a8);
        imageView = findViewById(R.id.g5);
        findViewById(R.id.k2).setOnClickListener(this);
        imageUrl = getExtra(String.class, "big_pic_url");
        // With no URL there is nothing to show, so a toast tells the user and the screen closes at
        // once.
        if (!TextUtils.isEmpty(imageUrl)) {
            CompatUtils.loadImage(imageView, imageUrl);
        } else {
            ToastUtils.showShort(this, "图片链接为空~");
            finish();
        }
    }

    @Override
    public String getTitleText() {
        return null;
    }
}
