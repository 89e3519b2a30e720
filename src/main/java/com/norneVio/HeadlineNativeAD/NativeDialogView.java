/*
 * Shows a feed ad from the ad SDK as a modal dialog with an icon, a one-line heading, a text line,
 * a large image and a close button. Callers first call loadInProcess with a listener. The nested
 * AdListener then either keeps the first returned ad, sets the ready flag and calls onADLoaded, or
 * reports onADError. showAD then shows the dialog, which runs onCreate to compute the dialog width
 * and close-button scale from the screen. Only after that does it build the frame and fill it from
 * the stored ad through addView and creatRootLayout. Dismissals from the close image, an ad click
 * or cancleAD all end in onADClosed through the dismiss listener.
 */
package com.norneVio.HeadlineNativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.norneVio.ADAgents.HeadlineAgent;
import com.norneVio.HeadlineUtils.AutoAdjustSizeTextView;
import com.norneVio.HeadlineUtils.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Holds the loaded ad and the sizes derived from the screen across the load and show steps, so one
 * instance is first loaded and then shown.
 */
public class NativeDialogView extends Dialog{
    private Context mContext;
    private Activity mActivity;
    private ImageView mWebImgView;
    /**
     * Set to true only once a non-empty ad list arrives; nothing in this class sets it back to
     * false.
     */
    private boolean mIsReady = false;
    private DialogADListener mListener = null;
    private String mCode;
    private ImageView mCloseImgView;

    private LinearLayout rootContanier;
    private LinearLayout titleContanier;
    private RoundImageView icon;
    private TextView title;
    private AutoAdjustSizeTextView description;
    private ViewGroup rootLayout;
    private FrameLayout frame;
    private TTFeedAd mAdData;
    /**
     * Dialog content width in pixels, 80 percent of the shorter screen side. It is zero until
     * onCreate runs, and every layout size in addView and creatRootLayout is derived from it.
     */
    private int width = 0;
    /**
     * Scale for the close button bitmap, set in onCreate with integer division, so it always holds
     * a whole number.
     */
    private float scaleX =0;
    private float scaleY =0;
    private TTAdNative mAdClient;
    private AQuery aQuery;

    /**
     * The context must be an Activity, because it is cast to one here and later used for its
     * window manager.
     */
    public NativeDialogView(Context context, String placementId, String code) {
        super(context);
        aQuery = new AQuery(context);
        mContext = context;
        mActivity = (Activity) mContext;
        mCode = code;
        // The ad client comes from HeadlineAgent's shared field at construction; if that is still
        // null, loadInProcess sends no request and no load callback arrives.
        if (mAdClient == null) {
            mAdClient = HeadlineAgent.mTTAdNative;
        }
        Log.d("HeadlineNativeAgent","init");
        // Registered once here so onADClosed fires on each dismissal, and after onADClicked when
        // the ad itself was tapped.
        setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mListener != null) {
                    mListener.onADClosed(NativeDialogView.this);
                }
            }
        });
        Log.d("HeadlineNativeAgent","init end");
    }

    /**
     * Precondition: mAdData must hold a loaded ad, and frame and width must already be set by
     * showAD and onCreate, since the views below read them.
     */
    private void addView() {
        Log.d("HeadlineNativeAgent","addView");
        LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(width,width);
        lp.gravity = Gravity.CENTER;
        rootContanier = new LinearLayout(getContext());
        rootContanier.setOrientation(LinearLayout.VERTICAL);
        rootContanier.setGravity(Gravity.CENTER);
        frame.addView(rootContanier);

        // Header height is two ninths of the width in integer steps; at width 864 that is 864/9 =
        // 96, times 2 = 192 px.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width/9 * 2);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        titleContanier = new LinearLayout(getContext());
        titleContanier.setLayoutParams(lp1);
        titleContanier.setOrientation(LinearLayout.HORIZONTAL);
        titleContanier.setGravity(Gravity.CENTER_VERTICAL);
        titleContanier.setPadding(dpToPx(8),0,dpToPx(8),0);
        rootContanier.addView(titleContanier);
        //ImageView
        icon = new RoundImageView(getContext());
        // Icon is a square one fifth of the width, 172 px at width 864.
        FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(width/5,width/5);
        lp0.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(lp0);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        aQuery.id(icon).image(mAdData.getIcon().getImageUrl(),false,true);
        titleContanier.addView(icon);
        //title
        title = new TextView(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,width/9 * 2);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(lp2);
        title.setPadding(dpToPx(8),0,0,0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Enlarges the default text size by 4, read as raw pixels because COMPLEX_UNIT_PX is used.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,title.getTextSize() + 4);
        title.setTextColor(Color.BLACK);
        title.setSingleLine();
        // title shows the ad description, shortened when too long
        if(mAdData .getDescription().length() >= 10) {
            aQuery.id(title).text(mAdData .getDescription().substring(0, 9) + "..");
        } else {
            aQuery.id(title).text(mAdData.getDescription());
        }
        titleContanier.addView(title);

        //description
        description = new AutoAdjustSizeTextView(getContext());
        // Text line is one ninth of the width tall, 96 px at width 864, with an 8 dp gap below it.
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width,width /9 );
        lp3.gravity = Gravity.CENTER;
        lp3.setMargins(0,0,0,dpToPx(8));
        description.setLayoutParams(lp3);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8),0,dpToPx(8),0);
        aQuery.id(description).text(mAdData.getTitle());
        rootContanier.addView(description);

        creatRootLayout();
        rootContanier.addView(rootLayout);
        // The whole content column is registered as both the clickable and the creative view, so a
        // tap on it reaches onAdClicked, which notifies the listener and then dismisses.
        mAdData.registerViewForInteraction(rootContanier, rootContanier, new TTFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTFeedAd ad) {
                if (mListener != null) {
                    mListener.onADClicked(NativeDialogView.this);
                }
                dismiss();
            }

            @Override
            public void onAdCreativeClick(View view, TTFeedAd ad) {
                Log.d("HeadlineNativeAgent", "mAdData.registerViewForInteraction onAdCreativeClick： ？？");
            }

            @Override
            public void onAdShow(TTFeedAd ad) {
            }
        });
        // Close image sits at the top right of the frame, above the content column, and dismisses
        // without a click callback.
        mCloseImgView = new ImageView(mContext);
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp4.gravity = Gravity.TOP|Gravity.RIGHT;
        mCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Bitmap closeBitmap = null;
        Resources resources = getContext().getResources();
        AssetManager am = resources.getAssets();
        try {
            // The close icon is read from the app assets; if opening or decoding fails,
            // closeBitmap stays null and the close view is still added but shows no image.
            InputStream closeBtnIs = am.open("bnclose.png");
            closeBitmap = BitmapFactory.decodeStream(closeBtnIs);
            closeBtnIs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (closeBitmap != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 创建操作图片用的 Matrix 对象
            Matrix matrix = new Matrix();
            // 执行图片的缩放
            matrix.postScale(scaleX, scaleY);
            // 得到新的图片
            Bitmap newBitmap = Bitmap.createBitmap(closeBitmap, 0, 0, closeBitmap.getWidth(),closeBitmap.getHeight(), matrix, true);
            // Shows the copy scaled by scaleX and scaleY, which are equal, so a 30 px square asset
            // at scale 3 becomes 90 px square.
            mCloseImgView.setImageBitmap(newBitmap);
        }
        frame.addView(mCloseImgView,lp4);
        Log.d("HeadlineNativeAgent","addView end");
    }

    /**
     * Builds the image area: a frame of dialog width holding the ad's first image, with a logo at
     * bottom right and an ad tag at bottom left.
     */
    private void creatRootLayout() {
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(lp1);
        mWebImgView = new ImageView(mContext);
        mWebImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(mWebImgView);
        NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
        // Only the first image of the ad is loaded; the view starts with wrap-content height and
        // is resized once the loader hands back a bitmap.
        normalLoadPictrue.getPicture(mAdData.getImageList().get(0).getImageUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap mBitmap) {
                // ratio is the height divided by the width. The view keeps the full dialog width
                // and takes its height from that ratio. For example, a 600x400 bitmap at a width
                // of 864 gives (int)(0.666 * 864) = 576 px.
                float ratio = (float)mBitmap.getHeight()/(float)mBitmap.getWidth();
                Log.d("HeadlineNativeAgent","float ratio =" + ratio);
                Log.d("HeadlineNativeAgent","bitmap.getHeight =" + mBitmap.getHeight());
                Log.d("HeadlineNativeAgent","bitmap.getWidth =" + mBitmap.getWidth());
                mWebImgView.setImageBitmap(mBitmap);
                Log.d("HeadlineNativeAgent","mWebImgView.getLayoutParams().width" + mWebImgView.getLayoutParams().width);
                Log.d("HeadlineNativeAgent","mWebImgView.getLayoutParams().height" + mWebImgView.getLayoutParams().height);
                ViewGroup.LayoutParams lp = mWebImgView.getLayoutParams();
                lp.width = width ;
                lp.height = (int)(ratio * width);
                mWebImgView.setLayoutParams(lp);
                Log.d("HeadlineNativeAgent","mWebImgView.getLayoutParams().width" + mWebImgView.getLayoutParams().width);
                Log.d("HeadlineNativeAgent","mWebImgView.getLayoutParams().height" + mWebImgView.getLayoutParams().height);
            }
        });
        ImageView logo = new ImageView(mContext);
        // Logo drawables are looked up by name in the host app package at run time, so they
        // resolve only if the app ships drawables with these names.
        logo.setImageResource(mContext.getResources().getIdentifier("tt_logo","drawable",mContext.getPackageName()));
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(dpToPx(22),dpToPx(22));
        lp2.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        logo.setLayoutParams(lp2);
        rootLayout.addView(logo);
        ImageView tag = new ImageView(mContext);
        tag.setImageResource(mContext.getResources().getIdentifier("guanggao_logo","drawable",mContext.getPackageName()));
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(dpToPx(25),dpToPx(13));
        lp3.gravity = Gravity.BOTTOM|Gravity.LEFT;
        tag.setScaleType(ImageView.ScaleType.FIT_XY);
        tag.setLayoutParams(lp3);
        rootLayout.addView(tag);
    }

    /**
     * Stores the listener before requesting, so AdListener's callbacks can reach it; the request
     * is for slot mCode, with deep link support and 690 by 690 images.
     */
    public void loadInProcess(DialogADListener listener) {
        Log.d("HeadlineNativeAgent","loadInProcess");
        mListener = listener;
        if (mAdClient != null) {
            AdSlot adSlot = new AdSlot.Builder()
                    //广告位ID
                    .setCodeId(mCode)
                    // 是否支持deeplink
                    .setSupportDeepLink(true)
                    // 广告图片大小
                    .setImageAcceptedSize(690, 690)
                    .build();
            //广告请求回调
            mAdClient.loadFeedAd(adSlot, new AdListener());
        }
        Log.d("HeadlineNativeAgent","loadInProcess end");
    }

    /**
     * Call only after onADLoaded. show() comes first because on first show it runs onCreate, which
     * sets width before the frame and its views are sized.
     */
    public void showAD() {
        Log.d("HeadlineNativeAgent","showAD");
        this.show();

        // onADPresent is reported right after show(), before any ad views are built.
        if (mListener != null) {
            mListener.onADPresent(this);
        }

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frame = new FrameLayout(getContext());
        frame.setLayoutParams(frameLayoutParams);
        frame.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.WRAP_CONTENT);
        // The frame is given the dialog width here, while its own height wraps its content.
        this.addContentView(frame,frameLayoutParams1);
        // Touches outside do not close the dialog; the close image, an ad click or cancleAD do.
        this.setCanceledOnTouchOutside(false);
        addView();
    }

    public void cancleAD() {
        dismiss();
    }

    public boolean isReady() {
        return mIsReady;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate, since Android rejects window
        // feature requests once content has been added.
        requestFeature();
        super.onCreate(savedInstanceState);
        int screenWidth = getScreenWidth(getContext());
        int screenHeight = getScreenHeight(getContext());
        // Uses the shorter side so the dialog fits in either orientation: a 1080 by 1920 screen
        // gives width 1080/10*8 = 864 and scale 1080/350 = 3.
        if (screenWidth < screenHeight) {
            width = screenWidth / 10 * 8;
            scaleX = screenWidth / 350;
        } else {
            width = screenHeight / 10 * 8;
            scaleX = screenHeight / 350;
        }
        scaleY = scaleX;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void requestFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }



    /**
     * Converts with the system display density and rounds, so 8 dp at density 3.0 gives 24 px.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    //屏幕宽高
    public static int getScreenHeight(Context context){
        // Reads the default display's metrics through the window service, giving the full pixel
        // size in the current orientation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }



    /**
     * Callback order: onADLoaded or onADError after loading, then onADPresent on show, onADClicked
     * on an ad tap, and onADClosed on each dismissal.
     */
    public interface DialogADListener  {
        void onADLoaded(NativeDialogView dialogView);
        void onADPresent(NativeDialogView dialogView);
        void onADError(NativeDialogView dialogView, int reasonId, String msg);
        void onADClicked(NativeDialogView dialogView);
        void onADClosed(NativeDialogView dialogView);
    }

    /**
     * Receives the SDK's feed load result and turns it into the listener's loaded or error
     * callback.
     */
    class AdListener implements TTAdNative.FeedAdListener {

        @Override
        public void onError(int code, String message) {
            Log.d("HeadlineNativeAgent", "onError: " + message);
            if (mListener != null) {
                // The SDK error code is not passed on; reasonId is always 0 here and only the
                // message is forwarded.
                mListener.onADError(NativeDialogView.this,0,message);
            }
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> ads) {
            Log.d("HeadlineNativeAgent","onFeedAdLoad");
            // A null or empty list is treated as an error, so onADLoaded is only called once an ad
            // is stored.
            if (ads == null || ads.isEmpty()) {
                Log.d("HeadlineNativeAgent", "onFeedAdLoad :on FeedAdLoaded: ad is null! ");
                if (mListener != null) {
                    mListener.onADError(NativeDialogView.this,0," on FeedAdLoaded: ad is null! ");
                }
                return;
            }
            // Only the first ad is kept; any later ones in the list are ignored.
            mAdData = ads.get(0);
            mIsReady = true;
            Log.d("HeadlineNativeAgent","onFeedAdLoad adData.getImgUrl():" + mAdData.getImageList().get(0).getImageUrl());
            if (mListener != null) {
                mListener.onADLoaded(NativeDialogView.this);
            }
        }
    }
}
