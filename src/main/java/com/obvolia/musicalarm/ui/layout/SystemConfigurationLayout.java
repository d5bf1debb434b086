/*
 * Builds a full-screen settings panel over a blurred background: two on/off items whose state is
 * read from and written to the SystemConfiguration singleton, a share item and a more item that
 * each slide out a row of three icons, and a volume slider along the bottom. Each size and margin
 * is derived from the width and height given to the four-argument constructor, which builds the
 * whole child tree and wires every click listener. onTouchEvent turns a rightward drag into a
 * clamped offset of the whole panel and reports the drag to the BackgroundLayout.
 * setBlurSourceBitmap relies on the blur view that only the four-argument constructor creates.
 */
package com.obvolia.musicalarm.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.musicalarm.OperationSoundManager;
import com.obvolia.musicalarm.R;
import com.obvolia.musicalarm.ShareWrapper;
import com.obvolia.musicalarm.SystemConfiguration;
import com.obvolia.musicalarm.ui.AlphaBlackView;
import com.obvolia.musicalarm.ui.BlurView;
import com.obvolia.musicalarm.ui.CumstomizedSeekBar;
import com.obvolia.musicalarm.ui.SystemConfigurationItemView;
import com.obvolia.musicalarm.ui.TextView;
import com.obvolia.musicalarm.ui.UiConfiguration;
import com.obvolia.musicalarm.utils.Utils;
import com.umeng.fb.FeedbackAgent;

public class SystemConfigurationLayout extends FrameLayout {
	private Context mContext = null;
	/**
	 * Panel size in pixels. Each child's size and margin is computed from these, so with zero
	 * values every child gets zero area.
	 */
	private int mWidth = 0;
	private int mHeight = 0;	
	/**
	 * Receives drag positions and the final offset from onTouchEvent; it is only used once a drag
	 * has started.
	 */
	private BackgroundLayout mBackgroundLayout = null;
	private BlurView mBlurView = null;
	
	/**
	 * Round items in the left column. Each is square, one item height on a side, and shares the
	 * left margin computed in the constructor.
	 */
	private SystemConfigurationItemView mSoundEffectView = null;
	private SystemConfigurationItemView mViberateView = null;
	private SystemConfigurationItemView mShareView = null;
	private SystemConfigurationItemView mMoreView = null;
	
	/**
	 * Labels to the right of the items. The sound-effect and viberate labels change colour with
	 * their item's state; the share and help labels double as the collapsed or expanded flag for
	 * their icon rows.
	 */
	private TextView mSoundEffctTextView = null;
	private TextView mViberateTextView = null;
	private TextView mShareTextView = null;
	private TextView mHelpTextView = null;
	/**
	 * Status labels kept INVISIBLE. They serve only as targets of the one-second fade started when
	 * an item is toggled, and they carry the on or off text set just before.
	 */
	private TextView mAlphaSoundEffctTextView = null;
	private TextView mAlphaViberateTextView = null;

	/**
	 * Two rows of three icons, one row to the right of the share item and one to the right of the
	 * more item. They stay hidden until their item's slide-out animation ends.
	 */
	private ImageView mShareQQView = null;
	private ImageView mShareWeiBoView = null;
	private ImageView mShareWeiXinView = null;
	private ImageView mSysHelp = null;	
	private ImageView mSysRecommendation = null;
	private ImageView mSysFeedback = null;
	
	private AlphaBlackView mAlphaBlackView = null;
	
	/**
	 * Drag state for onTouchEvent. mDownX is the reference x, mDeltaX the last raw offset, and
	 * mIsHMoveEnable is true once the drag threshold has been crossed.
	 */
	private int mDeltaX = 0;
	private int mDownX = 0;
	private boolean mIsHMoveEnable = false;
	
	/**
	 * Builds no children and leaves every field at its null or zero default.
	 */
	public SystemConfigurationLayout(Context context)
	{
		super(context);		
	}

	/**
	 * Adds the children in a fixed order: blur view, items, icons, labels, bottom band and slider.
	 * Later children draw over earlier ones, so the blur view ends up at the back. The click
	 * listeners are wired last.
	 */
	public SystemConfigurationLayout(Context context, int width, int height, BackgroundLayout backgroundLayout)
	{
		super(context);
		
		mContext = context;
		mWidth = width;
		mHeight = height;
		mBackgroundLayout = backgroundLayout;

		// Added first so it sits behind every other child and covers the full panel.
		mBlurView = new BlurView(mContext, mWidth, mHeight);
		addView(mBlurView);
		
		// create sound effect view		
		int itemWidth = (int)((float)mHeight * 0.1135);
		// Both sides come from the height, which keeps the item square. With a 1080x1920 panel:
		// itemWidth = itemHeight = 217, leftMargin = 173 and topMargin = 201.
		int itemHeight = (int)((float)mHeight * 0.1135);
		int leftMargin = (int)((float)mWidth * 0.1611);
		int topMargin = (int)((float)mHeight * 0.1052);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cfg_sound_effect);
		mSoundEffectView = new SystemConfigurationItemView(context, itemWidth, itemHeight, bmp);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		addView(mSoundEffectView, params);
		// The icon inside the item gets its own size, different for each item, applied after the
		// view is added.
		int orgBmpWidth = (int)((float)mWidth * 0.08519);
		int orgBmpHeight = (int)((float)mHeight * 0.04427);
		mSoundEffectView.updateBitmapSize(orgBmpWidth, orgBmpHeight);
		
		// create viberate view
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cfg_viberate);
		mViberateView = new SystemConfigurationItemView(context, itemWidth, itemHeight, bmp);
		params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = (int)((float)mHeight * 0.2812);
		addView(mViberateView, params);		
		orgBmpWidth = (int)((float)mWidth * 0.0583);
		orgBmpHeight = (int)((float)mHeight * 0.0479);
		mViberateView.updateBitmapSize(orgBmpWidth, orgBmpHeight);
		
		// create QQ share view
		int shareWidth = (int)((float)mWidth * 0.151);
		// Share icons are square with the width as their side. With 1080x1920: side 163, top 907,
		// and left margins 435, 640 and 844 for the three icons.
		int shareHeight = shareWidth;
		int shareTopMargin = (int)((float)mHeight * 0.4729);
		int shareQQLeftMargin = (int)((float)mWidth * 0.4037);		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_qq);
		params = new FrameLayout.LayoutParams(shareWidth, shareHeight);
		params.leftMargin = shareQQLeftMargin;
		params.topMargin = shareTopMargin;
		mShareQQView = new ImageView(mContext);
		mShareQQView.setImageBitmap(bmp);
		mShareQQView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mShareQQView, params);
		
		mShareQQView.setOnClickListener(
				new OnClickListener() {						
					
					@Override
					public void onClick(View v) {
						// Sends a fixed message with an empty third argument to the QQ target. The
						// other two share icons differ only in the target constant.
						ShareWrapper.shareText(
								ShareWrapper.Qq,
								"我正在使用青橙听闹钟，最健康的起床方式，与我的朋友共分享！下载地址：http://www.alarmapp.example",
						"");
					}
				});
		
		// create WeiXin share view
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_weixin);
		params = new FrameLayout.LayoutParams(shareWidth, shareHeight);
		int shareWeiXinLeftMargin = (int)((float)mWidth * 0.5926);
		params.leftMargin = shareWeiXinLeftMargin;
		params.topMargin = shareTopMargin;
		mShareWeiXinView = new ImageView(mContext);
		mShareWeiXinView.setImageBitmap(bmp);
		mShareWeiXinView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mShareWeiXinView, params);
		
		mShareWeiXinView.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShareWrapper.shareText(
								ShareWrapper.WeiXin,
								"我正在使用青橙听闹钟，最健康的起床方式，与我的朋友共分享！下载地址：http://www.alarmapp.example",
						"");
					}
				});		
		
		// create WeiBo share view
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_weibo);		
		params = new FrameLayout.LayoutParams(shareWidth, shareHeight);
		int shareWeiBoLeftMargin = (int)((float)mWidth * 0.7824);
		params.leftMargin = shareWeiBoLeftMargin;
		params.topMargin = shareTopMargin;
		mShareWeiBoView = new ImageView(mContext);
		mShareWeiBoView.setImageBitmap(bmp);
		mShareWeiBoView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mShareWeiBoView, params);
		
		mShareWeiBoView.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShareWrapper.shareText(
								ShareWrapper.WeiBo,
								"我正在使用青橙听闹钟，最健康的起床方式，与我的朋友共分享！下载地址：http://www.alarmapp.example",
						"");
					}
				});
		
		// create share view
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cfg_share);
		mShareView = new SystemConfigurationItemView(context, itemWidth, itemHeight, bmp);
		params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = (int)((float)mHeight * 0.4583);
		addView(mShareView, params);
		orgBmpWidth = (int)((float)mWidth * 0.0926);
		orgBmpHeight = (int)((float)mHeight * 0.05469);
		mShareView.updateBitmapSize(orgBmpWidth, orgBmpHeight);		
		
		// create help view	
		int sysHelpWidth	 		= shareWidth;
		int sysHelpHeight			= shareHeight;
		int	sysHelpLeftMargin		= shareQQLeftMargin;
		int	sysRecommondationLeft	= shareWeiXinLeftMargin;
		int	sysAboutLeftMargin		= shareWeiBoLeftMargin;
		int	itemTopMargin			= (int)((float)mHeight * 0.635);
		// Centres the smaller icon vertically on the more item's row. With 1080x1920: (217 - 163)
		// / 2 + 1219 = 1246. The row reuses the share row's left margins, so both rows line up in
		// columns.
		int sysHelpTopMargin		= (itemHeight - sysHelpHeight) / 2 + itemTopMargin;
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.system_help);
		mSysHelp = new ImageView(mContext);
		mSysHelp.setImageBitmap(bmp);
		mSysHelp.setScaleType(ImageView.ScaleType.FIT_XY);
		params = new FrameLayout.LayoutParams(sysHelpWidth, sysHelpHeight);
		params.leftMargin = sysHelpLeftMargin;
		params.topMargin = sysHelpTopMargin;		
		addView(mSysHelp, params);
		
		// Each of the three more-row icons runs its own action on click, whether or not its slide
		// animation has finished.
		mSysHelp.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.showHelp();
					}
				});
		
		// create system recommondation view
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.system_recommendation);
		mSysRecommendation = new ImageView(mContext);
		mSysRecommendation.setImageBitmap(bmp);
		mSysRecommendation.setScaleType(ImageView.ScaleType.FIT_XY);
		params = new FrameLayout.LayoutParams(sysHelpWidth, sysHelpHeight);
		params.leftMargin = sysRecommondationLeft;
		params.topMargin = sysHelpTopMargin;
		addView(mSysRecommendation, params);
		
		mSysRecommendation.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.showRecommendation();
					}
				});
		
		// create system feedback view
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.system_feedback);
		mSysFeedback = new ImageView(mContext);
		mSysFeedback.setImageBitmap(bmp);
		mSysFeedback.setScaleType(ImageView.ScaleType.FIT_XY);
		params = new FrameLayout.LayoutParams(sysHelpWidth, sysHelpHeight);		
		params.leftMargin = sysAboutLeftMargin;
		params.topMargin = sysHelpTopMargin;
		addView(mSysFeedback, params);
		
		mSysFeedback.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new agent is created on every click, using the context passed to the
						// constructor and captured by this listener.
						FeedbackAgent agent = new FeedbackAgent(context);
					    agent.startFeedbackActivity();
					}
				});
		
		// create more view
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cfg_more);
		mMoreView = new SystemConfigurationItemView(context, itemWidth, itemHeight, bmp);
		params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = itemTopMargin;
		addView(mMoreView, params);
		orgBmpWidth = (int)((float)mWidth * 0.088);
		orgBmpHeight = (int)((float)mHeight * 0.01);
		mMoreView.updateBitmapSize(orgBmpWidth, orgBmpHeight);		
		
		// create sound effect text view
		int textHeight = itemHeight / 4;
		// Labels are a quarter of the item height tall and twice that wide. With itemHeight 217
		// that gives 54 by 108.
		int textWidth = textHeight * 2;
		// leftMargin is reused here for the label column. From this point it no longer holds the
		// item column margin, which is why the slide code recomputes that value.
		leftMargin = (int)((float)mWidth * 0.4767);
		mSoundEffctTextView = new TextView(context, textWidth, textHeight);
		mSoundEffctTextView.setText(Utils.getResourceString(R.string.sound_effect));
		// The TextView is built with the text size, but its frame slot is item-sized.
		params = 
				new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = (int)((float)mHeight * 0.1479);
		addView(mSoundEffctTextView, params);
		
		// create viberate text view
		mViberateTextView = new TextView(context, textWidth, textHeight);
		mViberateTextView.setText(Utils.getResourceString(R.string.viberate));
		params = 
				new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = (int)((float)mHeight * 0.3245);
		addView(mViberateTextView, params);
		
		// create share text view
		mShareTextView = new TextView(context, textWidth, textHeight);
		mShareTextView.setText(Utils.getResourceString(R.string.share));
		params = 
				new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = (int)((float)mHeight * 0.5011);
		addView(mShareTextView, params);

		// create help text view
		mHelpTextView = new TextView(context, textWidth, textHeight);
		mHelpTextView.setText(Utils.getResourceString(R.string.more));
		params = 
				new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = leftMargin;
		params.topMargin = (int)((float)mHeight * 0.6776);
		addView(mHelpTextView, params);		
		
		// create alpha sound effct text view
		textHeight = textHeight * 3 / 4;
		// The status labels shrink to three quarters of the height and four times it in width:
		// with 54, that is 40 by 160.
		textWidth = textHeight * 4;
		mAlphaSoundEffctTextView = new TextView(context, textWidth, textHeight);
		mAlphaSoundEffctTextView.setText(Utils.getResourceString(R.string.sound_effect_on));
		params = 
				new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = (int)((float)mWidth * 0.7);
		params.topMargin = (int)((float)mHeight * 0.1505);
		addView(mAlphaSoundEffctTextView, params);
		mAlphaSoundEffctTextView.setVisibility(View.INVISIBLE);
		
		// create alpha viberate text view
		mAlphaViberateTextView = new TextView(context, textWidth, textHeight);
		mAlphaViberateTextView.setText(Utils.getResourceString(R.string.viberate_on));
		params = 
				new FrameLayout.LayoutParams(itemWidth, itemHeight);
		params.leftMargin = (int)((float)mWidth * 0.7);
		params.topMargin = (int)((float)mHeight * 0.3286);
		addView(mAlphaViberateTextView, params);
		mAlphaViberateTextView.setVisibility(View.INVISIBLE);
		
		// Both icon rows start hidden while the share and help labels start visible, which is the
		// collapsed state that the slide handlers test for.
		mShareQQView.setVisibility(View.INVISIBLE);
		mShareWeiXinView.setVisibility(View.INVISIBLE);
		mShareWeiBoView.setVisibility(View.INVISIBLE);
		mSysHelp.setVisibility(View.INVISIBLE);
		mSysRecommendation.setVisibility(View.INVISIBLE);
		mSysFeedback.setVisibility(View.INVISIBLE);
		
		// set on click event for sound effect view messaging for system configuration
		mSoundEffectView.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The item's own enabled flag is the source of truth for the toggle. Each
						// branch flips it, recolours the label, sets the status text and stores 0
						// or 1 in the configuration.
						if( mSoundEffectView.isItemEnabled() ) {
							mSoundEffectView.setItemEnabled(false);
							mSoundEffctTextView.setTextColor(
										UiConfiguration.CONFIGURATION_DISABLED_ITEM_COLOR
									);
							mAlphaSoundEffctTextView.setText(
										Utils.getResourceString(R.string.sound_effect_off)
									);
							SystemConfiguration.getInstance()
									.updateSoundEffectEnabled(0);								
						} else {
							mSoundEffectView.setItemEnabled(true);
							mSoundEffctTextView.setTextColor(
										Color.WHITE
									);
							mAlphaSoundEffctTextView.setText(
										Utils.getResourceString(R.string.sound_effect_on)
									);
							SystemConfiguration.getInstance()
									.updateSoundEffectEnabled(1);	
							
							// A sound plays only when sound effects are being turned on, after the
							// new value has been stored. Turning them off plays nothing.
							OperationSoundManager.getInstance()
									.play(
										OperationSoundManager.SOUND_EFFECT_ON
									 );
						}
						
						// A new fade from full to zero alpha over 1000 ms is started on each
						// click. It replaces any fade already running on that label.
						AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
						aa.setDuration(1000);						
						mAlphaSoundEffctTextView.startAnimation(aa);	
					}
				}
				);
		
		// set on click event for viberate view for system configuration
		mViberateView.setOnClickListener(
				new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Same toggle pattern as the sound-effect item, but against the viberate
						// flag and the viberate setting.
						if( mViberateView.isItemEnabled() ) {
							mViberateView.setItemEnabled(false);
							mViberateTextView.setTextColor(
										UiConfiguration.CONFIGURATION_DISABLED_ITEM_COLOR
								);
							mAlphaViberateTextView.setText(
									Utils.getResourceString(R.string.viberate_off)
								);
							SystemConfiguration.getInstance()
									.updateViberateEnabled(0);	
							
						} else {
							mViberateView.setItemEnabled(true);
							mViberateTextView.setTextColor(
										Color.WHITE
								);
							mAlphaViberateTextView.setText(
									Utils.getResourceString(R.string.viberate_on)
								);
												
							SystemConfiguration.getInstance()
									.updateViberateEnabled(1);	
						}
						
						// Unlike the sound-effect item, the normal operation sound plays in both
						// branches, after the setting has been written.
						OperationSoundManager.getInstance()
								.play(
									OperationSoundManager.NORMAL_OPERATION
								 );
						
						AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
						aa.setDuration(1000);
						mAlphaViberateTextView.startAnimation(aa);	
					}
				}
				);
		
		// create alpha view
		int alphaHeight = (int)((float)mHeight * 0.0953);
		// Bottom band, full width and 0.0953 of the height, placed at 0.81 of the height. With
		// 1080x1920 it is 182 px tall at top 1555.
		mAlphaBlackView = new AlphaBlackView(mContext, mWidth, alphaHeight);
		params = new FrameLayout.LayoutParams(mWidth, alphaHeight);
		params.topMargin = (int)((float)mHeight * 0.81);
		addView(mAlphaBlackView, params);	
		
		// create mute icon
		int iconTopMargin = params.topMargin;
		// iconTopMargin was copied from the band's params on the line above, before params is
		// replaced for the icon.
		ImageView iv = new ImageView(mContext);			
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageResource(R.drawable.cfg_mute);
		// Icon size scales with the panel: 30x41 at 1080x1920. It sits three icon widths from the
		// left (90) and is centred in the band: 1555 + (182 - 41) / 2 = 1625.
		int iconWidth = (int)((float)mWidth * 30.0f / 1080.0f);
		int iconHeight = (int)((float)mHeight * 41.0f / 1920.0f);
		params = new FrameLayout.LayoutParams(iconWidth, iconHeight);
		int iconLeftMargin = iconWidth * 3;
		params.leftMargin = iconLeftMargin ;
		params.topMargin = iconTopMargin + (alphaHeight - iconHeight) / 2;
		addView(iv, params);
			
		// create max sound icon
		int soundIconLeftMargin = params.leftMargin;
		iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageResource(R.drawable.cfg_max_volume);
		iconWidth = (int)((float)mWidth * 69.0f / 1080.0f);
		iconHeight = (int)((float)mHeight * 58.0f / 1920.0f);
		// Mirrors the mute icon's inset from the right edge: 1080 - 90 - 69 = 921 at 1080x1920, so
		// the two icons frame the slider symmetrically.
		iconLeftMargin = mWidth - soundIconLeftMargin - iconWidth;
		params = new FrameLayout.LayoutParams(iconWidth, iconHeight);
		params.leftMargin = iconLeftMargin;
		params.topMargin = iconTopMargin + (alphaHeight - iconHeight) / 2;
		addView(iv, params);
		
		int cumstomSeekBarHeight = alphaHeight / 3;
		int cumstomSeekBarWidth = mWidth * 2 / 3;
		// The slider is a third of the band tall and two thirds of the width. With 1080x1920 that
		// is 60 by 720; a left margin of 1080 / 6 = 180 centres it.
		CumstomizedSeekBar mCumstomSeekBar = new CumstomizedSeekBar(
				mContext, 
				cumstomSeekBarWidth,
				cumstomSeekBarHeight, 
				new CumstomizedSeekBar.CumstomSeekBarListener() {
					
					@Override
					public void onProgressUpdate(int curPos) {
						// Each progress update is written straight to the configuration, so the
						// stored volume follows the slider as it moves.
						SystemConfiguration.getInstance().updateVolume(curPos);
					}
				}
			);
		params = new FrameLayout.LayoutParams(cumstomSeekBarWidth, cumstomSeekBarHeight);
		params.leftMargin = mWidth / 6;
		// One slider height below the band top, so the 60 px slider fills the middle third of the
		// 182 px band: 1555 + 60 = 1615.
		params.topMargin = (int)((float)mHeight * 0.81) + cumstomSeekBarHeight;
		addView(mCumstomSeekBar, params);
		
		// init UI state
		BitmapFactory.decodeResource(getResources(), R.drawable.cfg_mute);
		// Only a stored 0 changes an item. For any other value the item keeps the state it was
		// built with.
		int soundEffectEnabled = SystemConfiguration.getInstance().getSoundEffectEnabled();		
		if( soundEffectEnabled == 0 ) {
			mSoundEffectView.setItemEnabled(false);
			mSoundEffctTextView.setTextColor(
						Color.BLACK
					);
		}
		
		int vibrateEnabled = SystemConfiguration.getInstance().getVibrateEnabled();
		if( vibrateEnabled == 0 ) {
			mViberateView.setItemEnabled(false);
			mViberateTextView.setTextColor(
					Color.BLACK
				);
		}
		
		// Restores the stored volume onto the slider after the listener has been attached.
		int curPos = SystemConfiguration.getInstance().getVolume();
		mCumstomSeekBar.setPos(curPos);
		
		// animation for share icons
		int shareXDelta =  (itemWidth - shareWidth) / 2;
		
		// Same value as the original item leftMargin, which was overwritten for the label column.
		int shareItemLeftMargin = (int)((float)mWidth * 0.1611);		

		// Each delta is the distance from the share item's centred icon slot to the icon's final
		// place. With 1080x1920: shareXDelta = 27, giving 435 - 173 - 27 = 235, 440 and 644.
		final int f_xDeltaQQ = shareQQLeftMargin - shareItemLeftMargin - shareXDelta;
		final int f_xDeltaWeiXin = shareWeiXinLeftMargin - shareItemLeftMargin - shareXDelta;
		final int f_xDeltaWeiBo = shareWeiBoLeftMargin - shareItemLeftMargin - shareXDelta;
		
		// A mutable holder, because the anonymous listeners can capture only final locals yet must
		// set and clear the flag.
		class AnimationState {
			boolean isAnimationPlaying = false;
		}		
		
		final AnimationState shareState = new AnimationState();
		
		mShareView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks while a slide is running are ignored entirely, including the
						// sound.
						if( !shareState.isAnimationPlaying ) {
							OperationSoundManager.getInstance()
									.play(
										OperationSoundManager.NORMAL_OPERATION
									 );
							shareState.isAnimationPlaying = true;
							// The share label's visibility marks the row state: visible means
							// collapsed, so this branch expands.
							if( mShareTextView.getVisibility() == View.VISIBLE ) {
								mShareTextView.setVisibility(View.INVISIBLE);
								
								// The icon starts shifted left by its delta, which puts it at 435
								// - 235 = 200 = 173 + 27, centred over the share item. It then
								// slides to its own place over 500 ms.
								TranslateAnimation anim = new TranslateAnimation(-f_xDeltaQQ, 0, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											// The icon becomes VISIBLE only when its slide ends.
											// Until then its layout visibility stays INVISIBLE.
											mShareQQView.setVisibility(View.VISIBLE);											
										}
									}
								);
								mShareQQView.startAnimation(anim);
								
								anim = new TranslateAnimation(-f_xDeltaWeiXin, 0, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mShareWeiXinView.setVisibility(View.VISIBLE);											
										}
									}
								);
								mShareWeiXinView.startAnimation(anim);
								
								anim = new TranslateAnimation(-f_xDeltaWeiBo, 0, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mShareWeiBoView.setVisibility(View.VISIBLE);
											// Only the last icon's end clears the flag. All three
											// run 500 ms, so they finish together.
											shareState.isAnimationPlaying = false;
										}
									}
								);
								mShareWeiBoView.startAnimation(anim);
																
							} else {
								// Collapse reverses the slide, moving each icon back toward the
								// share item, then hides it at the end.
								TranslateAnimation anim = new TranslateAnimation(0, -f_xDeltaQQ, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mShareQQView.setVisibility(View.INVISIBLE);											
										}
									}
								);
								mShareQQView.startAnimation(anim);
								
								anim = new TranslateAnimation(0, -f_xDeltaWeiXin, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mShareWeiXinView.setVisibility(View.INVISIBLE);											
										}
									}
								);
								mShareWeiXinView.startAnimation(anim);
								
								anim = new TranslateAnimation(0, -f_xDeltaWeiBo, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mShareWeiBoView.setVisibility(View.INVISIBLE);
											shareState.isAnimationPlaying = false;
											
											// The label returns only after the last icon has been
											// hidden, which puts the row back into the collapsed
											// state that the next click tests.
											mShareTextView.setVisibility(View.VISIBLE);
										}
									}
								);
								mShareWeiBoView.startAnimation(anim);								
							}
						}
					}
				}
			);
		
		// animation for more icons (help, recommondation, feedback)
		int tmpMoreItemWidth = itemWidth;
		// The more item and its icons have the same sizes and columns as the share row, so these
		// deltas equal the share deltas: 235, 440 and 644 at 1080x1920.
		int xDeltaHelp = shareQQLeftMargin - shareItemLeftMargin - (tmpMoreItemWidth - sysHelpWidth) / 2;
		int xDeltaRecommondation =  shareWeiXinLeftMargin - shareItemLeftMargin - (tmpMoreItemWidth - sysHelpWidth) / 2;
		int xDeltaAbout =  shareWeiBoLeftMargin - shareItemLeftMargin - (tmpMoreItemWidth - sysHelpWidth) / 2;
		
		final int f_xDeltaSysHelp = xDeltaHelp;
		final int f_xDeltaSysRecommondation = xDeltaRecommondation;
		final int f_xDeltaSysAbout = xDeltaAbout;
		
		// A separate flag, so the two rows can slide at the same time but neither can be
		// re-triggered mid-slide.
		final AnimationState moreState = new AnimationState();
		
		mMoreView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if( !moreState.isAnimationPlaying ) {
							OperationSoundManager.getInstance()
									.play(
										OperationSoundManager.NORMAL_OPERATION
									 );
							moreState.isAnimationPlaying = true;
							// The help label plays the same visible-means-collapsed role for the
							// more row.
							if( mHelpTextView.getVisibility() == View.VISIBLE ) {
								mHelpTextView.setVisibility(View.INVISIBLE);
								TranslateAnimation anim = new TranslateAnimation(-f_xDeltaSysHelp, 0, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mSysHelp.setVisibility(View.VISIBLE);											
										}
									}
								);
								mSysHelp.startAnimation(anim);
								
								anim = new TranslateAnimation(-f_xDeltaSysRecommondation, 0, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mSysRecommendation.setVisibility(View.VISIBLE);											
										}
									}
								);
								mSysRecommendation.startAnimation(anim);
								
								anim = new TranslateAnimation(-f_xDeltaSysAbout, 0, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mSysFeedback.setVisibility(View.VISIBLE);
											// As in the share row, the flag is cleared by the last
											// icon of the three.
											moreState.isAnimationPlaying = false;
										}
									}
								);
								mSysFeedback.startAnimation(anim);								
												
							} else {
								TranslateAnimation anim = new TranslateAnimation(0, -f_xDeltaSysHelp, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mSysHelp.setVisibility(View.INVISIBLE);											
										}
									}
								);
								mSysHelp.startAnimation(anim);
								
								anim = new TranslateAnimation(0, -f_xDeltaSysRecommondation, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											mSysRecommendation.setVisibility(View.INVISIBLE);											
										}
									}
								);
								mSysRecommendation.startAnimation(anim);
								
								anim = new TranslateAnimation(0, -f_xDeltaSysAbout, 0, 0);				
								anim.setDuration(500);
								anim.setAnimationListener(new Animation.AnimationListener() {										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {									}
										
										@Override
										public void onAnimationEnd(Animation animation) {										
											// Hides the last icon, releases the guard and shows
											// the label again, in the same order as the share row
											// collapse.
											mSysFeedback.setVisibility(View.INVISIBLE);
											moreState.isAnimationPlaying = false;
								
											mHelpTextView.setVisibility(View.VISIBLE);
														
										}
									}
								);
								mSysFeedback.startAnimation(anim);																
							}
						}
					}
				}
			);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// getAction is compared as is, without masking off the pointer index bits.
		int action = event.getAction();
		int x = (int)event.getX();
		
		if( action == MotionEvent.ACTION_DOWN ) {
			// Every DOWN resets the reference point. A drag flag left set by an earlier gesture
			// stays set here.
			mDownX = x;			
		} else if( action == MotionEvent.ACTION_MOVE ) {					
			if( mIsHMoveEnable ) {
				// The raw offset is kept in mDeltaX for the UP handler. Only the clamped copy
				// moves the panel.
				mDeltaX = x - mDownX;
				int tmpDeltaX = mDeltaX;
				// With width 1080: 1080 * 1.2 / 9.2 = 140.87, so 140. An offset of 240 is drawn as
				// 140 and one of -40 as 0, so the panel only moves right.
				int maxDeltaX = (int)((float)mWidth * 1.2 / 9.2);
				if( tmpDeltaX < 0 ) {
					tmpDeltaX = 0;
				}
				
				if( tmpDeltaX > maxDeltaX ) {
					tmpDeltaX = maxDeltaX;
				}
				
				// A zero-duration animation with fillAfter applies the offset at once and holds it
				// until the next move replaces it. As a view animation it moves the drawing, not
				// the layout bounds.
				TranslateAnimation anim = new TranslateAnimation(tmpDeltaX, tmpDeltaX, 0, 0);
				anim.setDuration(0);
				anim.setFillAfter(true);
				startAnimation(anim);
				
				// Sends the reference x and the current x on every move, whatever the clamp did.
				mBackgroundLayout.onConfigurationLayoutHMoveEvent(mDownX, x);				
			} else {
				// a horizontal drag starts only after moving at least 50 px to the right
				int deltaX = x - mDownX;
				if( deltaX >= 50 ) {
					mIsHMoveEnable = true;
					// The reference moves to the threshold point, so the offset starts from zero
					// there. For a DOWN at 100 and a MOVE at 160, the drag starts at 160, and a
					// later MOVE at 300 gives an offset of 140.
					mDownX = x;
				}			
			}
		} else if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {
			if( mIsHMoveEnable ) {					
				// The raw, unclamped mDeltaX goes to the background layout, so it can be negative
				// or exceed maxDeltaX. Drag state resets only here, on a lift or a cancel, and
				// only when a drag was active.
				mBackgroundLayout.onConfigurationLayoutUpEvent((int)event.getX(), mDeltaX);
				mIsHMoveEnable = false;
				mDeltaX = 0;
			}
		}
		// Always consuming the event keeps MOVE and UP arriving after DOWN, even where no child
		// takes the touch. Only exact ACTION_DOWN, MOVE, UP and CANCEL codes are acted on.
		return true;
	}	

	/**
	 * Passes the bitmap on to the blur view created by the four-argument constructor; with the
	 * one-argument constructor there is no blur view to receive it.
	 */
	public void setBlurSourceBitmap(Bitmap bitmap) {
		mBlurView.setBitmap(bitmap);
	}
}
