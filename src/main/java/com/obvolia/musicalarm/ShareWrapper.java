/*
 * Sends text, image or music shares through ShareSDK to one of three platforms, picked by a
 * lowercase key. Each share method resolves the key with getPlatform and returns -1 when it
 * matches none. Otherwise it fills ShareParams in the layout used by that platform's branch and
 * calls share. A return of 0 only means the request was handed over, because share gives no result
 * back.
 */
package com.obvolia.musicalarm;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.obvolia.musicalarm.application.AlarmApplication;
import com.obvolia.musicalarm.utils.Utils;

public class ShareWrapper
{
	/**
	 * Keys are matched with case-sensitive equals, so callers must pass these exact lowercase
	 * strings.
	 */
	public static String Qq = QQ.NAME.toLowerCase();
	public static String WeiXin = "WechatMoments".toLowerCase();
	public static String WeiBo = SinaWeibo.NAME.toLowerCase();
	
    private static Platform getPlatform(String type)
    {
    	Context context = AlarmApplication.getInstance();
    	Platform platform = null;
    	
    	if (type.equals(Qq)) {
    		// QQ and Sina Weibo are looked up with the application context; the moments platform
    		// is looked up by name alone.
    		platform = ShareSDK.getPlatform(context, QQ.NAME);
    	} else if (type.equals(WeiXin)) {
    		platform = ShareSDK.getPlatform("WechatMoments");
    	} else if (type.equals(WeiBo)) {
    		platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		}
    	
    	// null for any other key.
    	return platform;
    }

    public static int shareText(String type, String text, String linkUrl)
    {
    	int nRet = 0;
    	
    	Platform platform = getPlatform(type);
    	if (null == platform) {
    		nRet = -1;
    	} else {
	    	Platform.ShareParams sp = new Platform.ShareParams();
	    	sp.setText(text);
	    	// The share type codes 1, 2 and 5 used in this class are passed to ShareSDK as they
	    	// stand.
	    	sp.setShareType(1);
	    	if (type.equals(Qq)) {
	    		// Only QQ gets the link as a separate URL; the other platforms get only the text.
	    		sp.setUrl(linkUrl);
	    	}
	    	platform.share(sp);
    	}
    	
    	return nRet;
    }

    public static int shareImage(String type, String title, String text, String imagePath, String linkUrl)
    {
    	int nRet = 0;
    	
    	Platform platform = getPlatform(type);
    	if (null == platform) {
    		nRet = -1;
    	} else {
    		// The link is put into the resource format string to form the body text. A format with
    		// no placeholder ignores it.
    		String format = Utils.getResourceString(R.string.share_text_format);
    		String shareText = String.format(format, linkUrl);
    		if (type.equals(WeiBo)) {
    			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
    	    	sp.setImageUrl(imagePath);
    	    	sp.setText(shareText);
    	    	sp.setShareType(2);
    	    	platform.share(sp);
            }
    		else if (type.equals(Qq)) {
    	    	Platform.ShareParams sp = new Platform.ShareParams();
    	    	sp.setTitle(title);
    	    	sp.setTitleUrl(linkUrl);
    	    	sp.setText(shareText);
    	    	sp.setImageUrl(imagePath);
    	    	sp.setShareType(2);
    	    	platform.share(sp);
        	}
        	else
        	{
        		// The moments branch puts the formatted text in the title and sets no body text.
        		Platform.ShareParams sp = new Platform.ShareParams();
        		sp.setTitle(shareText);
    	    	sp.setImageUrl(imagePath);
    	    	sp.setShareType(2);
    	    	platform.share(sp);
        	}
    	}
    	
    	return nRet;
    }

    public static int shareMusic(String type, String title, String content, String url, String songUrl, String siteUrl)
    {
    	int nRet = 0;
    	
    	Platform platform = getPlatform(type);
    	if (null == platform) {
    		nRet = -1;
    	} else {
    		String format = Utils.getResourceString(R.string.share_text_format); 
            String shareText = String.format(format, siteUrl);
            if (type.equals(WeiBo)) {
            	SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            	// Here url is the image address. siteUrl feeds the text and the QQ title link, and
            	// songUrl reaches only the moments branch below.
            	sp.setImageUrl(url);
            	sp.setText(shareText);
            	sp.setShareType(2);
	        	platform.share(sp);
            }
        	else  if (type.equals(Qq) ) {
            	Platform.ShareParams sp = new Platform.ShareParams();
            	sp.setTitle(title);
            	sp.setTitleUrl(siteUrl);
            	sp.setText(shareText);
            	sp.setImageUrl(url);
            	sp.setShareType(2);
	        	platform.share(sp);
        	}
        	else
        	{
        		Platform.ShareParams sp = new Platform.ShareParams();
            	sp.setTitle(title);
            	sp.setText(shareText);
            	sp.setImageUrl(url);
            	sp.setMusicUrl(songUrl);
            	sp.setShareType(5);
	        	platform.share(sp);
        	}
    	}
    	
    	return nRet;
    }
}
