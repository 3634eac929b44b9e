/*
 * Coordinates AdMob interstitial, banner, exit-sheet banner and rewarded video ads through static
 * fields shared across the app. Each user action is counted with updateUserClicks, and an
 * interstitial is only attempted once that count passes 8, Admob is active and fewer than four
 * loads have failed in a row; showing one resets the count. setAdmobInterstialAd only builds the
 * interstitial, and a load is requested by a later showInterestialAds or showAdmobInterestialAd
 * call when no ad is ready. Rewarded video loads and shows are gated by isRewardedVideoAdShown,
 * which the listener sets once a video closes, completes, rewards or fails to load.
 * destroyInterestialAds drops the held ad objects.
 */
package com.galnonia.qrcodebarcode.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galnonia.qrcodebarcode.R;

public class AdsManager {

    /**
     * Counts user actions since the last reset; showInterstitialAd reads it, and it returns to 0
     * whenever an interstitial is shown or a rewarded video closes, completes or rewards.
     */
    public static int clicks;

    /**
     * Master switch checked by showInterstitialAd, showInterestialAds, loadExitBottomSheetAd and
     * both rewarded methods; it starts false, so none of them loads or shows anything until
     * something sets it true.
     */
    public static boolean isAdmobActive = false;

    /**
     * Second gate for rewarded video only: both this and isAdmobActive must be true for
     * loadRewardedVideoAd or showRewardedAds to act.
     */
    public static boolean isRewardedVideoAdsEnabled = false;
    public static long nativeAdsPercentage;

    public static void updateUserClicks() {
        clicks++;
        Utils.LOG("updateUserClicks:" + clicks);
    }

    public static void resetUserClicks() {
        clicks = 0;
        Utils.LOG("resetUserClicks:" + clicks);
    }

    /**
     * True from the ninth click after a reset: nine updateUserClicks calls take clicks from 0 to
     * 9, and 9 > 8 passes, while 8 does not.
     */
    public static boolean showInterstitialAd() {
        if (!isAdmobActive) {
            return false;
        }
        return clicks > 8;
    }

    /*******************************
     * ADMOB INTERSTITIAL AD
     **************/

    static int maxFailTries = 4, noOfTries = 0;

    /**
     * The single shared interstitial; null until setAdmobInterstialAd runs, and null again after
     * destroyInterestialAds.
     */
    static InterstitialAd mInterstitialAd;

    /***********************
     * ADMOB INIT INTESTRIAL AD
     ******/

    public static void setAdmobInterstialAd(final Activity mContext) {
        // Only creates and configures the interstitial and does not request an ad, so a load must
        // follow. The listener keeps noOfTries as a count of consecutive failed loads: each
        // failure adds one and a successful load sets it back to 0.
        try {

            Utils.LOG("setAdmobInterstialAd+++++");
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.interstitial_add_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Utils.LOG("Admob InterstialAd ad onAdLoaded!");
                    noOfTries = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Utils.LOG("Admob InterstialAd ad onAdFailedToLoad: " + errorCode);
                    noOfTries++;
                }

                @Override
                public void onAdClosed() {
                    Utils.LOG("Admob InterstialAd ad onAdClosed!");
                }
            });

        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Shows a ready interstitial after a one-second delay, resetting the click count first so the
     * next one again needs more than 8 clicks. When none is ready it finishes the activity on back
     * press and asks for a new ad; on the ready path the activity is not finished here, even on
     * back press.
     */
    public static void showAdmobInterestialAd(Activity mContext, boolean isBackpressed) {

        try {
            Utils.LOG("showAdmobInterestialAd+++++");

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                resetUserClicks();
                // new Handler() binds to the calling thread's looper, so the show runs on that
                // thread a second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again because destroyInterestialAds can clear the field during
                        // the delay.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show();
                        }
                    }
                }, 1000);

            } else {
                if (isBackpressed) {
                    mContext.finish();
                }


                // After four consecutive failures noOfTries is 4, and since only a successful load
                // resets it, these methods make no further requests.
                if (noOfTries < maxFailTries) {
                    Utils.LOG("showAdmobInterestialAd loadAD");
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /*********************** END OF ADMOB INIT INTESTRIAL AD ******************************/

    /****************************************************
     ADMOB BANNER AD
     ***************/

    public static void showAdmobBannerAd(Activity mActivity, final FrameLayout adContainerView, AdView admobadView) {
        // Puts the caller's AdView into the container and loads a banner into it; nothing happens
        // without a connection or a view. The container is shown once an ad loads and made
        // INVISIBLE on failure, so it keeps its space in the layout.
        try {
            Utils.LOG("showAdmobBannerAd++++++++");
            if (!Utils.isInternetAvailable(mActivity)) {
                return;
            }

            if (admobadView == null) {
                return;
            }

            admobadView.setAdUnitId(mActivity.getString(R.string.banner_ad_unit_id));
            // Empties the container first so it ends up holding only this banner view.
            adContainerView.removeAllViews();
            adContainerView.addView(admobadView);
            AdRequest adRequest = new AdRequest.Builder().build();

            AdSize adSize;
            // Tablets get the fixed LARGE_BANNER size; phones get an adaptive banner sized to the
            // screen width by getAdSize.
            if (Utils.isTablet(mActivity)) {
                adSize = AdSize.LARGE_BANNER;
            } else {
                adSize = getAdSize(mActivity);
            }
            // getAdSize returns null if reading the display throws; the view then stays in the
            // container without a size or a request.
            if (adSize != null) {
                admobadView.setAdSize(adSize);
                admobadView.loadAd(adRequest);
                admobadView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainerView.setVisibility(View.VISIBLE);
                        Utils.LOG("AdmobBanner onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adContainerView.setVisibility(View.INVISIBLE);

                        Utils.LOG("AdmobBanner onAdFailedToLoad: " + errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        Utils.LOG("AdmobBanner onAdClosed!");
                    }
                });

            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Medium-rectangle banner loaded ahead of time for the exit sheet; isExitAdmobAdLoaded reports
     * whether its most recent load succeeded.
     */
    public static AdView admobExitadView;
    public static boolean isExitAdmobAdLoaded = false;

    /**
     * The view is not attached to any container here; this method only starts the load, and the
     * outcome is read from isExitAdmobAdLoaded.
     */
    public static void loadExitBottomSheetAd(Activity mContext) {
        try {
            if (!isAdmobActive) {
                return;
            }
            Utils.LOG("loadExitBottomSheetAd");
            // Each call creates a new view and request, and destroys the view it replaces. The flag
            // reflects the last callback of whichever view was created most recently.
            if (admobExitadView != null) {
                admobExitadView.destroy();
            }
            admobExitadView = new AdView(mContext);
            admobExitadView.setAdUnitId(mContext.getResources().getString(R.string.banner_ad_unit_id));
            admobExitadView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            admobExitadView.loadAd(new AdRequest.Builder().build());
            admobExitadView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Utils.LOG("loadExitBottom: Admob onAdLoaded");
                    isExitAdmobAdLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Utils.LOG("loadExitBottom: Admob onAdLoaded: " + errorCode);
                    isExitAdmobAdLoaded = false;
                }
            });
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**************************
     * ADMOB REWARDED VIDEO AD *****************/

    public static boolean isRewardedVideoAdShown = false, isRewardedVideoLoaded = false;
    /**
     * Rewarded video instance taken from MobileAds. Once isRewardedVideoAdShown becomes true,
     * nothing in this class sets it false again, so later load and show calls return early.
     */
    public static RewardedVideoAd mRewardedVideoAd;


    public static void loadRewardedVideoAd(Context mContext) {
        try {
            Utils.LOG("loadRewardedVideoAd isRewardedVideoAdShown:" + isRewardedVideoAdShown);
            if (isRewardedVideoAdShown || !isAdmobActive || !isRewardedVideoAdsEnabled) {
                return;
            }
            // Skips a new request while a loaded video is waiting; otherwise it fetches the
            // instance and attaches the listener before loading, so the load callbacks are
            // received and update the flags.
            if (!isRewardedVideoLoaded) {
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
                setRewaredeAdListener();
                mRewardedVideoAd.loadAd(mContext.getString(R.string.rewarded_ad_id), new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Shows the rewarded video when one is loaded, otherwise starts a load; the video only appears
     * on a later call after that load finishes.
     */
    public static void showRewardedAds(Context mContext) {
        try {
            Utils.LOG("showRewardedAds++++");
            if (isRewardedVideoAdShown || !isAdmobActive || !isRewardedVideoAdsEnabled) {
                return;
            }

            if (mRewardedVideoAd != null) {
                Utils.LOG("mRewardedVideoAd isLoaded++++" + mRewardedVideoAd.isLoaded());
            }
            if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();

            } else {
                loadRewardedVideoAd(mContext);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * The callbacks keep the flags in step: a load sets isRewardedVideoLoaded, while close,
     * completion, reward and load failure all clear it and mark the video as shown, which blocks
     * further rewarded loads. Close, completion and reward also reset the click count, so an
     * interstitial does not follow straight after.
     */
    public static void setRewaredeAdListener() {
        try {
            if (mRewardedVideoAd != null) {
                Utils.LOG("setRewaredeAdListener++++");
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        Utils.LOG("onRewarded++++" + rewardItem.getAmount());
                        resetUserClicks();
                        isRewardedVideoAdShown = true;
                        isRewardedVideoLoaded = false;
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        Utils.LOG("onRewardedVideoAdLeftApplication++++");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Utils.LOG("onRewardedVideoAdClosed++++");
                        isRewardedVideoAdShown = true;
                        isRewardedVideoLoaded = false;
                        resetUserClicks();
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Utils.LOG("onRewardedVideoAdFailedToLoad: " + errorCode);
                        isRewardedVideoAdShown = true;
                        isRewardedVideoLoaded = false;
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Utils.LOG("onRewardedVideoAdLoaded++++");
                        isRewardedVideoLoaded = true;
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        Utils.LOG("onRewardedVideoAdOpened++++");
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        Utils.LOG("onRewardedVideoStarted++++");
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        Utils.LOG("onRewardedVideoCompleted++++");
                        isRewardedVideoAdShown = true;
                        isRewardedVideoLoaded = false;
                        resetUserClicks();
                    }
                });
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Decides whether to show an interstitial, with isBackPressed asking for the activity to
     * close. When clicks, the failure limit, Admob or the connection rule the ad out, or none is
     * ready, it finishes the activity on back press. When no interstitial exists it only builds
     * one, and when one exists but is not ready it requests a load, so the ad can appear on a
     * later call.
     */
    public static void showInterestialAds(Activity mContext, boolean isBackPressed) {

        try {
            Utils.LOG("showInterestialAds isBackPressed: " + isBackPressed + "::: noOfTries: " + noOfTries);
            boolean isShow = showInterstitialAd();
            // First gate: too few clicks, four failed loads or Admob switched off skip the ad
            // entirely.
            if (!isShow || noOfTries >= maxFailTries || !isAdmobActive) {
                if (isBackPressed) {
                    mContext.finish();
                }
                return;
            }

            if (mInterstitialAd != null) {
                Utils.LOG("showInterestialAds mInterstitialAd: " + mInterstitialAd.isLoaded());
            }

            // isShow is already true at this point, so only a missing connection skips the ad
            // here.
            if (!isShow || !Utils.isInternetAvailable(mContext)) {
                if (isBackPressed) {
                    mContext.finish();
                }
                return;
            }

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                showAdmobInterestialAd(mContext, isBackPressed);
            } else {
                if (mInterstitialAd == null) {
                    setAdmobInterstialAd(mContext);
                    if (isBackPressed) {
                        mContext.finish();
                    }
                } else if (noOfTries < maxFailTries) {
                    Utils.LOG("showAdmobInterestialAd loadAD+++");
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    if (isBackPressed) {
                        mContext.finish();
                    }
                }
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Drops the interstitial and rewarded references, and clears the rewarded loaded flag so the
     * next load builds a new instance. Only the exit banner is destroyed, since it is the only
     * AdView held in a field here.
     */
    public static void destroyInterestialAds() {
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd = null;
            }
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd = null;
                isRewardedVideoLoaded = false;
            }
            if (admobExitadView != null) {
                admobExitadView.destroy();
                admobExitadView = null;
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Returns an anchored adaptive banner size for the full screen width in the current
     * orientation, or null if reading the display throws.
     */
    public static AdSize getAdSize(Activity mContext) {
        AdSize adSize = null;
        try {
            Display display = mContext.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            // Converts pixels to dp using the density scale factor. For
            // example, 1080 px at density 3.0 gives 360 dp. The cast truncates any fraction.
            int adWidth = (int) (adWidthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
        return adSize;
    }

}
