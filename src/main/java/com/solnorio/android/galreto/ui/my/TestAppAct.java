package com.solnorio.android.galreto.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import androidx.databinding.DataBindingUtil;

import app.common.ToastUtils;
import app.ui.binding.ToolbarFormBinding;
import util.intent.IntentUtils;

/**
 * Runs a test screen whose buttons act on text inputs. initView must run first: it binds the
 * layout through data binding, keeps the binding in a field and registers this activity as the
 * click listener for four buttons. onClick switches on the clicked view's id. For each id it
 * handles, it reads one input and then shows a short toast or passes the text to IntentUtils.
 */
public class TestAppAct extends BaseEnjoyActivity implements View.OnClickListener {

    @Override
    public String getTitleText() {
        return "\u6d4b\u8bd5";

    }

    /**
     * Assigned in initView, which also registers the click listeners, so the binding is set by the
     * time onClick runs.
     */
    public ToolbarFormBinding binding;

    @Override
    public void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.ar);

        binding.tokenButton.setOnClickListener(this);
        binding.webButton.setOnClickListener(this);
        binding.linkButton.setOnClickListener(this);
        binding.extraButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids that match no case do nothing.
        switch (v.getId()) {
            case R.id.ol:
                String token = binding.tokenInput.getText().toString();
                // TextUtils.isEmpty treats null and "" alike; whitespace such as " " counts as
                // non-empty.
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showShort(this, "token \u4e3a\u7a7a\u4e86\u554a~");
                } else {
                    ToastUtils.showShort(this, "token \u5df2\u7ecf\u66ff\u6362~");
                }
                break;

            case R.id.nz: {
                String url = binding.linkInput.getText().toString();

                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showShort(this, "url \u4e3a\u7a7a\u4e86\u554a~");
                } else {
                    IntentUtils.openUrl(this, url);
                }
                break;
            }

            case R.id.ny: {
                String path = binding.webUrlInput.getText().toString();
                if (!path.startsWith("http")) {
                    path = "http://" + path;
                }
                IntentUtils.openWebPage(this, path);
                break;
            }
        }
    }
}
