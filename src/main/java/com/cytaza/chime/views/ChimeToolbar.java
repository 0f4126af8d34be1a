/*
 * Routes the title and subtitle to two TextViews among the toolbar's inflated children instead of
 * the built-in title views. Those views are looked up in onFinishInflate, so the title getters and
 * setters work only after inflation. The text-styling setters throw instead of applying a style.
 * ToolbarTextUpdater wraps any Toolbar: it sets the formatted title and subtitle text and places
 * an icon at the start of the subtitle view.
 */
package com.cytaza.chime.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cytaza.chime.R;
import com.cytaza.chime.utils.NameFormatter;

public class ChimeToolbar
        extends Toolbar
{
    private TextView titleView;
    private TextView subtitleView;

    public ChimeToolbar(Context context)
    {
        super(context);
    }

    public ChimeToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChimeToolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Children exist only after inflation; a toolbar built in code without these child ids
        // leaves both fields null.
        this.titleView = (TextView) this.findViewById(R.id.chime_toolbar_title);
        this.subtitleView = (TextView) this.findViewById(R.id.chime_toolbar_subtitle);
    }

    @Override
    public CharSequence getTitle()
    {
        return this.titleView.getText();
    }

    @Override
    public void setTitle(int resId)
    {
        // The resource is resolved and handed to the CharSequence overload, so both paths share
        // the same view logic.
        setTitle(this.getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        this.titleView.setText(title);
    }

    @Override
    public CharSequence getSubtitle()
    {
        return this.subtitleView.getText();
    }

    @Override
    public void setSubtitle(int resId)
    {
        setSubtitle(this.getResources().getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle)
    {
        // An empty subtitle is hidden so it takes no space: null or "" gives GONE, and any other
        // text gives VISIBLE.
        this.subtitleView.setVisibility(
                subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        this.subtitleView.setText(subtitle);
    }

    /**
     * This setter and the three below it throw on every call, so appearance and colour must be set
     * on the title and subtitle views themselves.
     */
    @Override
    public void setTitleTextAppearance(Context context, int resId)
    {
        // no impl
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId)
    {
        // no impl
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTitleTextColor(int color)
    {
        // no impl
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSubtitleTextColor(int color)
    {
        // no impl
        throw new UnsupportedOperationException();
    }

    /**
     * A small surface for screens to fill toolbar text and an icon without depending on
     * ChimeToolbar directly.
     */
    public static interface ToolbarContent
    {
        void setTitleText(String title);

        void setSubtitleText(String subtitle);

        void setIcon(Drawable icon);
    }

    public static class ToolbarTextUpdater implements ToolbarContent
    {
        private Toolbar toolbar;
        private TextView subtitleView;
        private int iconSize;

        public ToolbarTextUpdater(Toolbar toolbar, int iconSize)
        {
            this.toolbar = toolbar;
            // This uses the same subtitle id that ChimeToolbar uses; if the wrapped toolbar lacks
            // that child, the field is null.
            this.subtitleView = (TextView) toolbar.findViewById(R.id.chime_toolbar_subtitle);
            this.iconSize = iconSize;
        }

        @Override
        public void setTitleText(String title)
        {
            this.toolbar.setTitle(NameFormatter.format(title));
            // Setting a title clears the subtitle, so callers must set the subtitle after the
            // title.
            this.toolbar.setSubtitle(null);
        }

        @Override
        public void setSubtitleText(String subtitle)
        {
            this.toolbar.setSubtitle(NameFormatter.format(subtitle));
        }

        @Override
        public void setIcon(Drawable icon)
        {
            if (icon != null)
            {
                // setCompoundDrawables needs the drawable's bounds already set, so the icon is
                // sized to a square of iconSize; a null icon removes the start drawable.
                icon.setBounds(0, 0, this.iconSize, this.iconSize);
            }
            this.subtitleView.setCompoundDrawables(icon, null, null, null);
        }
    }
}
