/*
 * Declares a FrameLayout subclass whose one constructor passes the context on and adds nothing
 * else.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.widget.FrameLayout;

public class MusicListLayout extends FrameLayout
{
    public MusicListLayout(Context context)
    {
        super(context);
    }
}
