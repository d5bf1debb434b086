/*
 * Holds the app's layout sizes, margins and colors as mutable public static ints that any UI code
 * can read. The layout size and margin fields start at 0 and get their values only from init,
 * which takes the screen size in pixels and derives each value as a fraction of the screen width
 * or height. Some values are built from others set earlier in the same call, so init must run
 * before any of these fields are read, and the order of its assignments matters. The color fields
 * are fixed 0xAARRGGBB constants that init does not touch, and getTimeColor picks a color from the
 * hour.
 */
package com.obvolia.musicalarm.ui;

import android.graphics.Color;

public class UiConfiguration {
    
    //screen resolution
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    public static int SCREEN_CENTER_X = 0;
    public static int SCREEN_CENTER_Y = 0;
    
    public static int TRANSITION_VIEW_WIDTH = 0;
    public static int TRANSITION_VIEW_HEIGHT = 0;
    
    public static int NAP_TEXTVIEW_WIDTH = 0;
    public static int NAP_TEXTVIEW_HEIGHT = 0;
    public static int NAP_TEXTVIEW_TOPMARGIN = 0;
    
    public static int NIGHT_TEXTVIEW_WIDTH = 0;
    public static int NIGHT_TEXTVIEW_HEIGHT = 0;
    public static int NIGHT_TEXTVIEW_LEFTMARGIN = 0;
    public static int NIGHT_TEXTVIEW_TOPMARGIN = 0;
    
    public static int ALPHA_TEXTVIEW_WIDTH = 0;
    public static int ALPHA_TEXTVIEW_HEIGHT = 0;
    public static int ALPHA_TEXTVIEW_LEFTMARGIN = 0;
    public static int ALPHA_TEXTVIEW_TOPMARGIN = 0;
    
    /**
     * init does not change these two timing values, so they stay the same on every screen size.
     */
    public static int LONG_ANIMATION_TIME = 500;
    public static int SHORT_ANIMATION_TIME = 250;
    
    //UI configurations
    public static int MAIN_CLOCK_CIRCLE_START_COLOR = 0xFFFA8A0B;
    /**
     * Colors here use the 0xAARRGGBB int layout of android.graphics.Color, and a leading FF means
     * fully opaque.
     */
    public static int MAIN_CLOCK_CIRCLE_STOP_COLOR = 0xFFFEBC01;
    public static int MAIN_CLOCK_CIRCLE_RADIUS = 0;
    public static int MAIN_CLOCK_CIRCLE_CENTER_X = 0;
    public static int MAIN_CLOCK_CIRCLE_CENTER_Y = 0;
    public static int MAIN_CLOCK_CIRCLE_STROKE_WIDTH = 0;
    public static int MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH = 0;
    public static int MAIN_CLOCK_CIRCLE_LAYOUT_HEIGHT = 0;
    public static int MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN = 0;
    public static int MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL = 0;
    public static int MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_EDITING = 0;
    public static int MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_MUSIC_SHOWN = 0;
    public static int MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_ALARMS_SHOWN = 0;
    
    public static int MAIN_TIME_TEXTVIEW_WIDTH = 0;
    public static int MAIN_TIME_TEXTVIEW_HEIGHT = 0;
    public static int MAIN_TIME_TEXTVIEW_LEFTMARGIN = 0;
    public static int MAIN_TIME_TEXTVIEW_TOPMARGIN = 0;
    
    public static int SONG_TEXTVIEW_COLOR = 0xffeeeeee;
    public static int SONG_TEXTVIEW_WIDTH = 0;
    public static int SONG_TEXTVIEW_HEIGHT = 0;
    public static int SONG_TEXTVIEW_LEFTMARGIN = 0;
    public static int SONG_TEXTVIEW_TOPMARGIN = 0;
    public static int SONG_TEXTVIEW_FONT_SIZE = 0;
    
    public static int MUSICAL_NOTE_WIDTH = 0;
    public static int MUSICAL_NOTE_HEIGHT = 0;
    public static int MUSICAL_NOTE_LEFTMARGIN = 0;
    public static int MUSICAL_NOTE_TOPMARGIN = 0;
    
    public static int DAY_TEXTVIEW_SELECTED_COLOR = 0xFFFEBC01;
    public static int DAY_TEXTVIEW_UNSELECTED_COLOR = 0xFF62686E;
    public static int DAY_TEXTVIEW_WIDTH = 0;
    public static int DAY_TEXTVIEW_HEIGHT = 0;
    public static int DAY_TEXTVIEW_LEFTMARGIN = 0;
    public static int DAY_TEXTVIEW_TOPMARGIN = 0;
    public static int DAY_TEXTVIEW_TOPMARGIN2 = 0;
    
    public static int AM_PM_TEXTVIEW_WIDTH = 0;
    public static int AM_PM_TEXTVIEW_HEIGHT = 0;
    public static int AM_PM_TEXTVIEW_LEFTMARGIN = 0;
    public static int AM_PM_TEXTVIEW_TOPMARGIN = 0;
    
    public static int ADD_ALARM_VIEW_WIDTH = 0;
    public static int ADD_ALARM_VIEW_HEIGHT = 0;
    public static int ADD_ALARM_VIEW_LEFTMARGIN = 0;
    public static int ADD_ALARM_VIEW_TOPMARGIN = 0;
    public static int ADD_ALARM_VIEW_TOPMARGIN_WHEN_ALARMS_SHOWN = 0;
    
    public static int ALARM_DISPLAY_VIEW_WIDTH = 0;
    public static int ALARM_DISPLAY_VIEW_HEIGHT = 0;
    public static int ALARM_DISPLAY_VIEW_TOP_MARGIN = 0;
    
    
    public static int RECORD_TIME_TEXTVIEW_WIDTH = 0;
    public static int RECORD_TIME_TEXTVIEW_HEIGHT = 0;
    public static int RECORD_TIME_TEXTVIEW_LEFTMARGIN = 0;
    public static int RECORD_TIME_TEXTVIEW_TOPMARGIN = 0;
    
    public static int RECORD_BUTTON_WIDTH = 0;
    public static int RECORD_BUTTON_HEIGHT = 0;
    public static int MUCIS_ALBUM_BUTTON_WIDTH = 0;
    public static int MUCIS_ALBUM_BUTTON_HEIGHT = 0;
    
    public static int MUSIC_LIST_TITLE_WIDTH = 0;
    public static int MUSIC_LIST_TITLE_HEIGHT = 0;
    public static int MUSIC_LIST_TITLE_TOP_MARGIN = 0;
    public static int MUSIC_LIST_TITLE_COLOR = 0xFF1C262F;
    public static int MUSIC_LIST_COLOR = 0xff252F39;
    public static int MUSIC_LIST_SONG_COLOR = 0xffeeeeee;
    public static int MUSIC_LIST_SONG_PLAYING_COLOR = 0xFFFEBC01;
    public static int MUSIC_LIST_PLAYING_COLOR = 0xff2D2D35;
    public static int MUSIC_LIST_SINGER_COLOR = 0xFF62686E;
    public static int MUSIC_LIST_DELETE_VIEW_COLOR = 0xffd43f45;
    
    public static int ALARM_STATUS_RADIUS = 0;
    public static int ALARM_STATUS_HSPACE = 0;
    public static int ALARM_STATUS_FONT_SIZE = 0;
    public static int ALARM_STATUS_WIDTH = 0;
    public static int ALARM_STATUS_HEIGHT = 0;
    public static int ALARM_STATUS_ENABLED_COLOR = Color.YELLOW;
    public static int ALARM_STATUS_DISABLED_COLOR = Color.GRAY;
    
    public static int SYSTEM_CFG_ITEM_ENABLED_COLOR = 0xffe1e7f0;
    public static int SYSTEM_CFG_ITEM_DISABLED_COLOR = 0xff000000;
    /**
     * This is an alpha byte on the 0 to 0xff scale, so 0x1f (31) is about 12% opacity.
     */
    public static int SYSTEM_CFG_ITEM_DISABLED_ALPHA = 0x1f;
    
    public static int MAIN_BACKGROUND_COLOR = 0xff474751;
    
    public static int RECORD_CIRCLE_CENTER_Y = 0;
    public static int CONFIGURATION_DISABLED_ITEM_COLOR = 0xff1d1d1f;
    
    public static int START_COLOR = Color.BLACK;
    public static int STOP_COLOR = Color.WHITE;
    
    /**
     * Expects the screen width and height in pixels and does no checks, so passing 0 leaves every
     * derived size at 0. Each call overwrites all derived fields. The worked numbers below assume
     * a 1080x1920 screen, and every (int) cast truncates toward zero.
     */
    public static void init(int width,int height) {
        SCREEN_WIDTH = width;
        SCREEN_HEIGHT = height;
        SCREEN_CENTER_X = SCREEN_WIDTH/2;
        SCREEN_CENTER_Y = SCREEN_HEIGHT/2;
        
        //this is the definition of main clock circle
        MAIN_CLOCK_CIRCLE_RADIUS = (int) (0.3389 * SCREEN_WIDTH);
        MAIN_CLOCK_CIRCLE_STROKE_WIDTH = (int) (0.01481 * SCREEN_WIDTH);
        MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH = (int) (0.8574 * SCREEN_WIDTH);
        // The clock layout is a square whose side is 0.8574 of the width, 925 px in the example.
        MAIN_CLOCK_CIRCLE_LAYOUT_HEIGHT = MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH;
        // Centers the square across the screen: (1080 - 925) / 2 = 77.
        MAIN_CLOCK_CIRCLE_LAYOUT_LEFTMARGIN = (SCREEN_WIDTH-MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH)/2;
        MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL = (int) (0.1599 * SCREEN_HEIGHT);
        // Raises the clock by half its radius while editing. The radius is 366 and the normal
        // margin is 307, so this gives 307 - 183 = 124.
        MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_EDITING = MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL - MAIN_CLOCK_CIRCLE_RADIUS/2;
        // Unlike the other top margins, this one scales with the screen width: 0.06852 * 1080 =
        // 74.
        MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_MUSIC_SHOWN = (int) (0.06852*SCREEN_WIDTH);
        // Puts the bottom edge of the square clock layout at 0.8333 of the screen height: 1599 -
        // 925 = 674.
        MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_ALARMS_SHOWN = (int) (0.8333*SCREEN_HEIGHT) - MAIN_CLOCK_CIRCLE_LAYOUT_HEIGHT;
        // These equal the screen center, not a position computed from the layout margins above.
        MAIN_CLOCK_CIRCLE_CENTER_X = SCREEN_WIDTH/2;
        MAIN_CLOCK_CIRCLE_CENTER_Y = SCREEN_HEIGHT/2;
        
        MAIN_TIME_TEXTVIEW_WIDTH = (int) (0.4093*SCREEN_WIDTH);
        MAIN_TIME_TEXTVIEW_HEIGHT = (int) (0.09*SCREEN_HEIGHT);
        // Centers the text across a span as wide as the clock layout, not the screen: (925 - 442)
        // / 2 = 241.
        MAIN_TIME_TEXTVIEW_LEFTMARGIN = (MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH - MAIN_TIME_TEXTVIEW_WIDTH)/2;
        MAIN_TIME_TEXTVIEW_TOPMARGIN = (int) (0.1547*SCREEN_HEIGHT);
        
        
        
        SONG_TEXTVIEW_WIDTH = (int) (0.2676*SCREEN_WIDTH);
        SONG_TEXTVIEW_HEIGHT = (int) (0.02708*SCREEN_HEIGHT);
        SONG_TEXTVIEW_LEFTMARGIN = (int) (0.364*SCREEN_WIDTH);
        SONG_TEXTVIEW_TOPMARGIN = (int) (0.2516*SCREEN_HEIGHT);
        // Scales the font from a 320 px reference width, then adds 1 after truncation: 6.2 * 1080
        // / 320 = 20.925, so the size is 20 + 1 = 21.
        SONG_TEXTVIEW_FONT_SIZE = (int) (6.2f*SCREEN_WIDTH/320.0f) + 1;
        
        
        MUSICAL_NOTE_WIDTH = (int) (0.025*SCREEN_WIDTH);
        MUSICAL_NOTE_HEIGHT = (int) (0.0198*SCREEN_HEIGHT);
        // Puts the note to the left of the song text with a gap of 0.0204 of the width: 393 - 27 -
        // 22 = 344.
        MUSICAL_NOTE_LEFTMARGIN = SONG_TEXTVIEW_LEFTMARGIN - MUSICAL_NOTE_WIDTH - (int) (0.0204*SCREEN_WIDTH);
        // Aligns the bottom of the note with the bottom of the song text. This depends on the song
        // fields being set first.
        MUSICAL_NOTE_TOPMARGIN = SONG_TEXTVIEW_TOPMARGIN + SONG_TEXTVIEW_HEIGHT- MUSICAL_NOTE_HEIGHT;
        
        
        DAY_TEXTVIEW_WIDTH = (int) (0.074*SCREEN_WIDTH);
        DAY_TEXTVIEW_HEIGHT = (int) (0.0208*SCREEN_HEIGHT);
        // Uses the same centering within the clock layout width as the main time text: (925 - 79)
        // / 2 = 423.
        DAY_TEXTVIEW_LEFTMARGIN =(MAIN_CLOCK_CIRCLE_LAYOUT_WIDTH - DAY_TEXTVIEW_WIDTH)/2;
        DAY_TEXTVIEW_TOPMARGIN = (int) (0.3*SCREEN_HEIGHT);
        DAY_TEXTVIEW_TOPMARGIN2 = (int) (0.334*SCREEN_HEIGHT);
        
        
        AM_PM_TEXTVIEW_WIDTH = (int) (0.05648*SCREEN_WIDTH);
        AM_PM_TEXTVIEW_HEIGHT = (int) (0.01823*SCREEN_HEIGHT);
        AM_PM_TEXTVIEW_LEFTMARGIN = (int) (0.6222*SCREEN_WIDTH);
        // Aligns the bottom of the AM/PM label with the bottom of the main time text, so the time
        // fields must be computed before this line.
        AM_PM_TEXTVIEW_TOPMARGIN = MAIN_TIME_TEXTVIEW_TOPMARGIN + MAIN_TIME_TEXTVIEW_HEIGHT - AM_PM_TEXTVIEW_HEIGHT;
        
        // Uses the clock radius, not the screen center: (1920 - 366) / 2 = 777.
        RECORD_CIRCLE_CENTER_Y = (SCREEN_HEIGHT - MAIN_CLOCK_CIRCLE_RADIUS)/2;
        
        

        // Works in floating point before the cast: 1.2 * 1080 / 9.2 = 140.87, which truncates to
        // 140.
        TRANSITION_VIEW_WIDTH = (int) (1.2*SCREEN_WIDTH/9.2);
        TRANSITION_VIEW_HEIGHT = SCREEN_HEIGHT;
        
        NAP_TEXTVIEW_WIDTH = SCREEN_WIDTH;
        NAP_TEXTVIEW_HEIGHT = (int) (0.45*SCREEN_WIDTH/9.2);
        NAP_TEXTVIEW_TOPMARGIN = (int) (0.74*SCREEN_HEIGHT);
        
        NIGHT_TEXTVIEW_WIDTH = (int) (SCREEN_WIDTH*0.18);
        // Integer division, so a width of 194 gives a height of 48.
        NIGHT_TEXTVIEW_HEIGHT = NIGHT_TEXTVIEW_WIDTH/4;
        NIGHT_TEXTVIEW_LEFTMARGIN = (SCREEN_WIDTH - NIGHT_TEXTVIEW_WIDTH)/2;
        NIGHT_TEXTVIEW_TOPMARGIN = (int) (0.08646*SCREEN_HEIGHT);
        
        ALPHA_TEXTVIEW_WIDTH = (int) (SCREEN_WIDTH*0.14);
        ALPHA_TEXTVIEW_HEIGHT = (int) (SCREEN_HEIGHT*0.02135);
        ALPHA_TEXTVIEW_LEFTMARGIN = (SCREEN_WIDTH - ALPHA_TEXTVIEW_WIDTH)/2;
        ALPHA_TEXTVIEW_TOPMARGIN = (int) (0.1333*SCREEN_HEIGHT);
        
        ADD_ALARM_VIEW_WIDTH = (int) (0.5546*SCREEN_WIDTH);
        ADD_ALARM_VIEW_HEIGHT = (int) (0.1943*SCREEN_HEIGHT);
        ADD_ALARM_VIEW_LEFTMARGIN = (SCREEN_WIDTH - ADD_ALARM_VIEW_WIDTH)/2;
        ADD_ALARM_VIEW_TOPMARGIN = (int) (0.273*SCREEN_HEIGHT);
        // Moves the add-alarm view down by the same offset the clock moves between its normal and
        // alarms-shown positions: 674 - 307 + 524 = 891.
        ADD_ALARM_VIEW_TOPMARGIN_WHEN_ALARMS_SHOWN = MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_WHEN_ALARMS_SHOWN
                - MAIN_CLOCK_CIRCLE_LAYOUT_TOPMARGIN_NORMAL
                + ADD_ALARM_VIEW_TOPMARGIN;
        
        ALARM_DISPLAY_VIEW_WIDTH = SCREEN_WIDTH/5;
        // The view is twice as tall as it is wide: 216 wide gives 432 tall, with a top margin of
        // 1080 / 40 = 27.
        ALARM_DISPLAY_VIEW_HEIGHT = ALARM_DISPLAY_VIEW_WIDTH*2;
        ALARM_DISPLAY_VIEW_TOP_MARGIN = SCREEN_WIDTH/40;
        
        
        RECORD_BUTTON_WIDTH = (int) (0.0741*SCREEN_WIDTH);
        RECORD_BUTTON_HEIGHT = (int) (0.0661*SCREEN_HEIGHT);
        RECORD_TIME_TEXTVIEW_WIDTH = (int) (0.0741*SCREEN_WIDTH);
        RECORD_TIME_TEXTVIEW_HEIGHT = (int) (0.08*SCREEN_HEIGHT);
        // A fixed 0, whatever the screen size.
        RECORD_TIME_TEXTVIEW_LEFTMARGIN = 0;
        RECORD_TIME_TEXTVIEW_TOPMARGIN = (int) (0.0927*SCREEN_HEIGHT);
        MUCIS_ALBUM_BUTTON_WIDTH = (int) (0.1148*SCREEN_WIDTH);
        MUCIS_ALBUM_BUTTON_HEIGHT = (int) (0.0672*SCREEN_HEIGHT);
        
        MUSIC_LIST_TITLE_WIDTH = SCREEN_WIDTH;
        MUSIC_LIST_TITLE_HEIGHT = SCREEN_HEIGHT/12;
      
        // Uses the full screen width as a vertical offset, 1080 in the example.
        MUSIC_LIST_TITLE_TOP_MARGIN = SCREEN_WIDTH;
        
        
        
    }
    
    /**
     * Ignores the minute and checks only the hour. Hours below 12 get the first color, and 12 or
     * above, including values past 23, get the second. Each call returns a new one-element array.
     */
    public static int[] getTimeColor(int hour, int minute) {
        
        int color = 0xffffc300;
        if (hour >= 12) {
            color = 0xff037ad4;
        } 
        
        return new int[] {color};
    }
    
    
    
    
    
    
}
