package com.solnorio.android.galreto.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import binding.util.BindingHelper;

import common.lib.ui.feature.databinding.TestAppBinding;
import common.lib.ui.feature.router.WebRouter;
import common.lib.ui.widget.ToastUtil;
import common.text.util.core.Strings;

public class TestAppAct extends BaseEnjoyActivity implements View.OnClickListener {

    @Override
    public String getPageTitle() {
        return "\u6d4b\u8bd5";

    }

    public TestAppBinding binding;

    @Override
    public void onInit(Bundle savedInstanceState) {
        setContentView(R.layout.aq);
        binding = (TestAppBinding) BindingHelper.setContentView(this, R.layout.aq);

        binding.tokenButton.setOnClickListener(this);
        binding.webButton.setOnClickListener(this);
        binding.linkButton.setOnClickListener(this);
        binding.extraButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.of:
                String token = binding.tokenInput.getText().toString();
                // Either way, only a toast is shown here.
                if (TextUtils.isEmpty(token)) {
                    ToastUtil.show(this, "token \u4e3a\u7a7a\u4e86\u554a~");
                } else {
                    ToastUtil.show(this, "token \u5df2\u7ecf\u66ff\u6362~");
                }
                break;

            case R.id.nt: {
                String url = binding.linkInput.getText().toString();

                // An empty link only shows a toast and opens nothing.
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show(this, "url \u4e3a\u7a7a\u4e86\u554a~");
                } else {
                    WebRouter.openLink(this, url);
                }
                break;
            }

            case R.id.ns: {
                String path = binding.webUrlInput.getText().toString();
                if (!path.startsWith("http")) {
                    path = Strings.concat("http://", path);
                }
                WebRouter.openWeb(this, path);
                break;
            }
        }
    }
}
