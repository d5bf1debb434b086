/*
 * Declares the custom JPush message permission name as a string constant.
 */
package com.obvolia.musicalarm;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.obvolia.musicalarm.permission.JPUSH_MESSAGE";
    }
}
