/*
 * Shows a feed's content as Markdown in a TextView, rendered by a MarkdownLoadTask that uses a
 * Markwon instance, and lets the user copy or share the feed text from the menu. launch packs the
 * feed, the hidden flag and the float-ball flag as extras. initView reads them back and starts the
 * load task. onStop shows the floating ball again when the hidden flag was set.
 */
package com.solnorio.android.galreto.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import java.io.File;

import app.util2.ContentUtils;
import app.floating.FloatingManager;
import util.intent.IntentUtils;
import app.storage.StorageHelper;
import app.web.client.MarkdownLoadTask;
import app.common.ToastUtils;
import app.util.CompatUtils;
import io.noties.markwon.Markwon;
import org.apache.commons.lang3.StringUtils;

public class MarkdownAct extends BaseEnjoyActivity {
    public FeedInfo feedInfo;
    public boolean hidden;
    public TextView contentText;

    public static void launch(Context context, FeedInfo feed, boolean hidden, boolean isFromFloatBall) {
        Intent intent = new Intent(context, MarkdownAct.class);
        // Lets a context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_from_float_ball_key", isFromFloatBall);
        intent.putExtra("hidden_key", hidden);
        intent.putExtra("feed_key", feed);
        IntentUtils.startActivitySafely(context, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.f, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.i2:
                // Copies feedInfo.desc; when the copy fails, a different message is shown.
                if (ContentUtils.copyToClipboard(this, feedInfo.desc)) {
                    ToastUtils.showShort(this, getString(R.string.dk));
                } else {
                    ToastUtils.showResId(this, R.string.di);
                }
                return true;
            case R.id.i9:
                // Shares the feed title together with its description text.
                IntentUtils.shareText(this, feedInfo.title, feedInfo.desc);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Bring the floating ball back if it was hidden for this screen
        if (hidden && FloatingManager.instance != null) {
            FloatingManager.instance.show();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Opening from the float ball uses its own enter and exit animations.
        if (getExtra(Boolean.class, "is_from_float_ball_key")) {
            overridePendingTransition(R.anim.a8, R.anim.a9);
        }
        feedInfo = getExtra(FeedInfo.class, "feed_key");
        hidden = getExtra(Boolean.class, "hidden_key");
        // A missing feed extra falls back to an empty FeedInfo, so the menu and title code can
        // read its fields without a null check on feedInfo.
        if (feedInfo == null) {
            feedInfo = new FeedInfo();
        }
        setContentView(R.layout.ah);
        contentText = findViewById(R.id.im);

        Markwon markwon = Markwon.create(context);
        // Registering with addSubscription ties the load task to this activity's subscriptions.
        addSubscription(
                CompatUtils.subscribeWith(
                        new MarkdownLoadTask(this, markwon)));
    }

    /**
     * True only for a non-empty file at StorageHelper.getFilesDir() + separator + fileName; a
     * zero-length file counts as not cached. Example: fileName "a.md" checks filesDir/a.md.
     */
    public final boolean hasCachedFile(String fileName) {
        // A null or empty name counts as not cached, before any path is built.
        if (TextUtils.isEmpty(fileName)) return false;
        String targetFile =
                StorageHelper.getFilesDir() + File.separator + fileName;
        File file = new File(targetFile);
        return file.exists() && file.length() > 0;
    }

    @Override
    public String getTitleText() {
        // A blank title, whitespace only included, falls back to a string resource.
        return StringUtils.isBlank(feedInfo.title) ? getString(R.string.he) : feedInfo.title;
    }
}
