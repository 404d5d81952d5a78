/*
 * Builds a title bar from an inflated layout holding a centered TextView, an inner Toolbar and a
 * shadow view, then styles them from XML attributes in one pass of the constructor. The Toolbar's
 * own title is blanked, so titles set through setTitle go to the centered text. The popup theme
 * comes from the theme attribute when it is given, otherwise from the app-wide theme mode and the
 * system night flag.
 */
package com.solnorio.android.tabbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import app.common.AppConfig;
import com.solnorio.android.galreto.R;

public class TitleToolbar extends RelativeLayout {
    public TextView tvCenter;
    public Toolbar toolbar;
    public View toolbarShadow;

    public TitleToolbar(Context context) {
        this(context, null);
    }

    public TitleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here with null attrs and zero style values. The three views
     * are looked up right after inflation, so the layout must contain all three ids.
     */
    public TitleToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.title_toolbar, this);
        tvCenter = findViewById(R.id.center_text);
        toolbar = findViewById(R.id.child_toolbar);
        toolbarShadow = findViewById(R.id.toolbar_shadow);
        toolbar.setTitle("");

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleToolbar);
        if (array.hasValue(R.styleable.TitleToolbar_textColor)) {
            int textColor = array.getColor(
                    R.styleable.TitleToolbar_textColor,
                    Color.WHITE
            );
            tvCenter.setTextColor(textColor);
        }
        if (array.hasValue(R.styleable.TitleToolbar_text)) {
            tvCenter.setText(array.getText(R.styleable.TitleToolbar_text));
        }

        // An explicit titleStyle of 1 gives bold and 2 gives italic, while 0 or any other number
        // keeps the layout's typeface. Only a missing attribute falls back to bold, so
        // titleStyle=0 yields a regular title but leaving it out yields a bold one.
        if (array.hasValue(R.styleable.TitleToolbar_titleStyle)) {
            int titleStyle = array.getInt(R.styleable.TitleToolbar_titleStyle, 0);
            switch (titleStyle) {
                case 0:
                    break;
                case 1:
                    tvCenter.setTypeface(null, Typeface.BOLD);
                    break;
                case 2:
                    tvCenter.setTypeface(null, Typeface.ITALIC);
                    break;
                default:
                    break;
            }
        } else {
            tvCenter.setTypeface(null, Typeface.BOLD);
        }

        if (array.hasValue(R.styleable.TitleToolbar_theme)) {
            int resourceId = array.getResourceId(R.styleable.TitleToolbar_theme,
                    R.style.PopupOverflowMenuTheme);
            toolbar.setPopupTheme(resourceId);
        } else {
            // Without a theme attribute, themeMode 2 picks the dark popup style, themeMode 0 picks
            // it only when the system night flag is set, and every other mode picks the light
            // style. For example, mode 0 on a device in night mode gives PopupOverflowMenuTheme,
            // and mode 1 gives PopupOverflowMenuThemeLight.
            boolean isDark;
            if (AppConfig.INSTANCE.themeMode == 2) {
                isDark = true;
            } else {
                isDark = false;
                // 主题为 0 时跟随系统夜间模式
                if (AppConfig.INSTANCE.themeMode == 0
                        && (AppConfig.INSTANCE.application.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) {
                    isDark = true;
                }
            }
            if (isDark) {
                toolbar.setPopupTheme(R.style.PopupOverflowMenuTheme);
            } else {
                toolbar.setPopupTheme(R.style.PopupOverflowMenuThemeLight);
            }
        }

        if (array.hasValue(R.styleable.TitleToolbar_navIcon)) {
            // A value that is not a resource reference yields -1 here, which clears the navigation
            // icon instead of setting one.
            int navIconRes = array.getResourceId(R.styleable.TitleToolbar_navIcon, -1);
            toolbar.setNavigationIcon(
                    navIconRes != -1
                            ? AppCompatResources.getDrawable(getContext(), navIconRes)
                            : null
            );
        }

        if (array.hasValue(R.styleable.TitleToolbar_bgColor)) {
            // Only the inner Toolbar is colored; the surrounding layout keeps its own background.
            toolbar.setBackgroundColor(array.getColor(
                    R.styleable.TitleToolbar_bgColor,
                    getResources().getColor(R.color.colorAccent)));
        }

        // The shadow is shown unless isSplitLine is explicitly false.
        if (array.getBoolean(R.styleable.TitleToolbar_isSplitLine, true)) {
            toolbarShadow.setVisibility(View.VISIBLE);
        } else {
            toolbarShadow.setVisibility(View.GONE);
        }

        // Recycled only after every attribute has been read; the array must not be touched
        // afterwards.
        array.recycle();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getTvCenter() {
        return tvCenter;
    }

    public void setNavIcon(@DrawableRes int res) {
        toolbar.setNavigationIcon(getResources().getDrawable(res));
    }

    public void setTitle(CharSequence title) {
        if (tvCenter != null) {
            tvCenter.setText(title);
        }
    }

    public void setTitle(@StringRes int res) {
        if (tvCenter != null) {
            tvCenter.setText(res);
        }
    }
}
