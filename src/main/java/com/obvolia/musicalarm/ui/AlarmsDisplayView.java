/*
 * Shows a horizontally scrolling row of AlarmStatusLayout items, one per Alarm, all inside a
 * single horizontal LinearLayout. mAlarmLayoutMap links each Alarm to its item so addAlarm,
 * deleteAlarm, updateAlarm and sortAlarms can find it. Each item is a fifth of the width wide and
 * three times that tall, with an eighth of its width as margin on each side. The view is every
 * item's AlarmStatusListener and passes delete, scroll and click events on to its own listener.
 */
package com.obvolia.musicalarm.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvolia.musicalarm.Alarm;
import com.obvolia.musicalarm.ui.layout.AlarmStatusLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmsDisplayView extends HorizontalScrollView 
                               implements AlarmStatusLayout.AlarmStatusListener {

    private AlarmsDisplayStatusListener mListener = null;
    
    private int mWidth = 0;
    
    private int mLinearLayoutWidth = 0;
    private int mLinearLayoutHeight = 0;
    
    private int mItemMargin = 0;
    
    private LinearLayout mLinearLayout = null;
    
    private Context mContext = null;
    
    /**
     * Keyed by Alarm through its equals and hashCode; sortAlarms takes its order from these keys.
     */
    private Map<Alarm, AlarmStatusLayout> mAlarmLayoutMap = new HashMap<Alarm, AlarmStatusLayout>();
    
    private AlarmsDisplayView(Context context) {
        super(context);
    }

    
    public AlarmsDisplayView(Context context, int width, int height,
            AlarmsDisplayStatusListener listener) {
        super(context);
        
        mContext = context;
        mWidth = width;
        mListener = listener;
        
        // E.g. width 1000 gives items 200 wide and 600 tall with a 25 px margin each side, so each
        // item takes 250 px of row and four fit on screen.
        mLinearLayoutWidth = mWidth / 5;
        mLinearLayoutHeight = mLinearLayoutWidth * 3;
        
        mItemMargin = mLinearLayoutWidth / 8;
        
        /* creating new LinearLayout */
        mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // A HorizontalScrollView takes one direct child, so every item goes into mLinearLayout
        // instead of this view.
        addView(mLinearLayout);
        
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        
        // for detect key event
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        // for API level >= 9
        try {
            // The method and the OVER_SCROLL_NEVER constant are looked up by name at run time; if
            // either is absent the lookup throws, the trace is printed and the default over-scroll
            // mode stays. The argument to getInt is ignored because the field is static.
            Method method = getClass().getMethod("setOverScrollMode", int.class);
            Field field = getClass().getField("OVER_SCROLL_NEVER");
            
            if (method != null && field != null) {
                method.invoke(this, field.getInt(View.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Appends the new item at the end of the row; sortAlarms restores the comparator order.
     */
    public void addAlarm(Alarm alarm) {
        // generate item layout & parameter
        LinearLayout.LayoutParams params = 
            new LinearLayout.LayoutParams(mLinearLayoutWidth, mLinearLayoutHeight);
        
        params.leftMargin = mItemMargin;
        params.rightMargin = mItemMargin;
        
        /* create layout */
        AlarmStatusLayout layout = new AlarmStatusLayout(mContext, alarm, 
                                             mLinearLayoutWidth,
                                             mLinearLayoutHeight, this);
        
        // add to linear layout
        mLinearLayout.addView(layout, params);
        
        // add to map
        mAlarmLayoutMap.put(alarm, layout);
    }
    
    public void deleteAlarm(Alarm alarm) {
        AlarmStatusLayout layout = mAlarmLayoutMap.get(alarm);
        
        // An alarm with no item in the map is ignored.
        if (layout != null) {
            mLinearLayout.removeView(layout);
            mAlarmLayoutMap.remove(alarm);
        }
    }
    
    public void updateAlarm(Alarm alarm, boolean isStartAnimation) {
        AlarmStatusLayout layout = mAlarmLayoutMap.get(alarm);
        
        // HashMap.put on an equal key keeps the old key object, so the entry is removed first to
        // make the passed Alarm the key that sortAlarms will sort.
        if (layout != null) {
            // delete from map
            mAlarmLayoutMap.remove(alarm);
            
            // insert again with the new key
            mAlarmLayoutMap.put(alarm, layout);
            
            // update
            layout.updateAlarm(alarm, isStartAnimation);
        }
    }
    
    /**
     * Rebuilds the row in Alarm.AlarmComparator order from the map keys, setting touch handling on
     * every item; each key has a layout, so the lookup below finds one.
     */
    public void sortAlarms(boolean isEnableTouch) {
        List<Alarm> list = new ArrayList<Alarm>();
        
        for (Alarm alarm : mAlarmLayoutMap.keySet()) {
            list.add(alarm);
        }
        
        Collections.sort(list, new Alarm.AlarmComparator());
        
        // A view can have only one parent, so every item is detached before being added back in
        // the new order.
        mLinearLayout.removeAllViews();
        
        for (Alarm alarm : list) {
            AlarmStatusLayout layout = mAlarmLayoutMap.get(alarm);
            layout.enableTouchEvent(isEnableTouch);
            
            LinearLayout.LayoutParams params = 
                new LinearLayout.LayoutParams(mLinearLayoutWidth, mLinearLayoutHeight);
            
            params.leftMargin = mItemMargin;
            params.rightMargin = mItemMargin;
            
            mLinearLayout.addView(layout, params);
        }
    }

    @Override
    public void onDeleteAlarmClicked(Alarm alarm) {
        // Debug trace of the listener reference before forwarding.
        Log.d("AlarmsDisplayView", "onAlarmDelete - mlistener = " + mListener);
        if (mListener != null) {
            mListener.onDeleteAlarmClicked(alarm);
        }
    }


    @Override
    public void onAlarmStatusScrolled(Alarm alarm) {
        if (mListener != null) {
            mListener.onAlarmStatusScrolled(alarm);
        }
    }


    @Override
    public void onAlarmStatusClicked(Alarm alarm) {
        if (mListener != null) {
            mListener.onAlarmStatusClicked(alarm);
        }
    }
    
    /**
     * Events forwarded from the items, each carrying the Alarm of the item that raised it.
     */
    public interface AlarmsDisplayStatusListener {
        public void onDeleteAlarmClicked(Alarm alarm);
        public void onAlarmStatusScrolled(Alarm alarm);
        public void onAlarmStatusClicked(Alarm alarm);
    }
}
