/*
 * Checks the entered activation code before handing it to MyFragment.
 */
package app.my.dialogs;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solnorio.android.galreto.ui.my.MyFragment;

import app.common.ToastUtils;

public class EmptyCheckClick implements View.OnClickListener {
    public final MyFragment fragment;

    public final EditText input;

    public EmptyCheckClick(MyFragment frag, EditText text) {
        fragment = frag;
        input = text;
    }

    @Override
    public void onClick(View view) {
        // Trimming first means input of only spaces counts as empty and shows a toast instead of
        // calling activateCode; otherwise the trimmed code is passed on.
        String code = input.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(fragment.getContext(), "激活码不能为空");
            return;
        }
        MyFragment.activateCode(fragment, code);
    }
}
