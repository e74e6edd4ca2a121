/*
 * Drawer layout that stops intercepting touches while in directory mode with the start drawer
 * open, so the drawer's contents get every event; in any other case the standard drawer handling
 * applies.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvitor.playerlibrary.model.Application;

public class CustomDrawerLayout extends DrawerLayout {

    /**
     * Mode defaults to the left menu, so interception stays standard until setSelectorEnum
     * switches it to directory.
     */
    private Application.StationSelectorEnum selectorEnum = Application.StationSelectorEnum.LEFTMENU;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelectorEnum(Application.StationSelectorEnum stationSelectorType) {
        selectorEnum = stationSelectorType;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(selectorEnum == Application.StationSelectorEnum.DIRECTORY) {
            if (isDrawerOpen(Gravity.START))
                return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
