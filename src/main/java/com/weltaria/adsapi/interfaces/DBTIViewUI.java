/*
 * Shows one API ad as an overlay: a semi-transparent black frame that swallows touches and holds a
 * mainLayout with either a scaled picture or an HTML page in a WebView, plus a close button and an
 * optional logo. The caller constructs it, then calls initPictureView or initWebView to match
 * data's ad type. Each builds its content before adding the close button and logo, which align to
 * the content's view id. The handler gets ACTION_INITVIEW when the content is ready: at once for a
 * picture, and on the first finished page load for HTML. Clicks and closing go to the listener,
 * and closing also removes the overlay from its parent.
 */
package com.weltaria.adsapi.interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.util.StatisticsData;

import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class DBTIViewUI extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private Context ctx;
    private DBTAPIResult data;
    private Bitmap logoBitmap;
    /**
     * When true, picture and web content fill the whole screen, the close button gets no margin
     * and the logo sits at the overlay's bottom-right. Otherwise content is scaled to fit 80% of
     * the screen.
     */
    private boolean isFull;
    private DBTIClickListener listener;
    private Handler handler;
    private int adapterID;
    private boolean isclose = false;

    /**
     * Compared with data.getAdType() to decide which init method does anything.
     */
    protected String DBTPIC = "img";
    protected String DBTTEXT = "img_txt";
    protected String DBTCODE = "html";

    private ImageView picImageView;
    private WebView webView;
    private RelativeLayout mainLayout;
    private String url;
    private RelativeLayout layout;
    /**
     * Set when the ad carries a non-empty "atu" URL action. It tells showCloseButton to put the
     * button inside the shield layer rather than beside the WebView.
     */
    private boolean isShield = false;
    /**
     * These counters let the first page start and the first finish fire their statistics and the
     * ready message only once, even though the WebView is reloaded after its first draw.
     */
    private int pageStartCount = 0;
    private int pageFinishCount = 0;
    public DBTIViewUI(final Context ctx, DBTAPIResult data, Bitmap logoBitmap, boolean isFull, Handler handler, int adapterID, DBTIClickListener listener) {
        super(ctx);
        this.ctx = ctx;
        this.data = data;
        this.logoBitmap = logoBitmap;
        this.isFull = isFull;
        this.listener = listener;
        this.handler = handler;
        // Alpha 150 of 255 dims whatever lies beneath the overlay.
        setBackgroundColor(Color.argb(150, 0, 0, 0));
        setOnTouchListener(this);
        this.adapterID = adapterID;
        pageStartCount = 0;
        pageFinishCount = 0;
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout = new RelativeLayout(ctx);
        mainLayout.setLayoutParams(mainLayoutParams);
        this.addView(mainLayout);
    }

    /**
     * 初始化图片广告视图
     */
    public void initPictureView(Bitmap picBitmap) {
        // Unless there is a handler, a bitmap and the ad type "img", nothing is built and the
        // handler is never signalled.
        if (handler != null && picBitmap != null && data.getAdType().equals(DBTPIC)) {
            picImageView = new ImageView(ctx);
            picImageView.setImageBitmap(picBitmap);
            picImageView.setLayoutParams(getPictureParams(ctx, picBitmap));
            picImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Id 1 routes taps on the picture to onClickAPIView in onClick, and the close button
            // and logo align to this id.
            picImageView.setId(1);
            picImageView.setOnClickListener(this);
            mainLayout.addView(picImageView);
            // The logo and close button are added after the picture because both rely on
            // picImageView and its id already being set.
            addLogo(logoBitmap);

            showCloseButton(picImageView);

            handler.sendEmptyMessage(DBTConstant.ACTION_INITVIEW);
        }
    }

    /**
     * 初始化网页广告视图
     */
    public void initWebView() {
        if (handler != null && data != null && data.getAdType().equals(DBTCODE)) {
            // Building the WebView is posted to the handler, so it runs later on the handler's
            // thread, not within this call.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    initWebViewAction();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewAction() {
        // The HTML is written to a local file named index_inster.html and the returned location is
        // loaded. A null result means no view is built and the handler is never told the ad is
        // ready.
        url = DBTCommon.writeData("index_inster.html", data.getHtmlUrl());
        if (url != null) {
            RelativeLayout.LayoutParams relap = getWebParams();
            webView = new WebView(ctx);
            setWebViewSetting(webView);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setWebViewClient(new M_WebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    result.confirm();//在点击事件中要confirm一下，否则无法再次alert
                    return true;
                }
            });
            webView.loadUrl(url);
            webView.setId(6);
            mainLayout.addView(webView, relap);
            // On the first pre-draw the page reloads once and the listener removes itself. This
            // second load also passes through onPageStarted and onPageFinished, and the counters
            // keep it from being counted twice.
            webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    webView.reload();
                    webView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });



            Map<String, Object> map = data.getUrlAction();
            // A non-empty "atu" entry places a layout with the WebView's size and centering on top
            // of it. Taps then go to onClickAPIView(null) instead of to the page.
            if (map != null && map.containsKey("atu") && map.get("atu") != null && map.get("atu").toString().length() > 0) {
                isShield = true;
                layout = new RelativeLayout(ctx);
                layout.setLayoutParams(relap);
                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClickAPIView(null);
                    }
                });
                // isShield is already true here, so the close button goes inside the shield layer
                // rather than into mainLayout beneath it.
                showCloseButton(layout);
                mainLayout.addView(layout);
            } else {
                // Without a shield, the close button aligns to the WebView through its id 6.
                showCloseButton(webView);
            }
            addLogo(logoBitmap);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(WebView webView) {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setLoadsImagesAutomatically(true);
        // Cached content is used whenever it is available, even if stale, and the network is used
        // only when nothing is cached.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * 显示关闭按钮
     *
     * @param view
     */
    private void showCloseButton(View view) {
        int closeid = -1;
        try {
            // If the lookup throws, closeid stays -1 and the button gets no drawable.
            closeid = DBTCommon.getIdByName(ctx, "drawable", "ic_ad_close");
        } catch (Exception e) {
        }
        Drawable df = null;
        if (closeid != -1) {
            df = ctx.getResources().getDrawable(closeid);
        }
        int serverWdith = data.getCloseBtnWdith();
        int serverHeight = data.getCloseBtnHeight();

        Button close = new Button(ctx);
        int width = LayoutParams.WRAP_CONTENT, height = LayoutParams.WRAP_CONTENT;
        if (df != null) {
            width = df.getIntrinsicWidth();
            height = df.getIntrinsicHeight();
            close.setBackgroundDrawable(df);
        }

        // A server size replaces the drawable's size only when both dimensions are non-zero. With
        // no drawable and no server size, the button wraps its content.
        if (serverWdith != 0 && serverHeight != 0) {
            width = serverWdith;
            height = serverHeight;
        }

        // onClick recognizes the close button by id 2.
        close.setId(2);
        close.setOnClickListener(this);

        RelativeLayout.LayoutParams lpp2 = new RelativeLayout.LayoutParams(width, height);
        if (!isFull) {
            lpp2.setMargins(0, 4, 4, 0);
        }

        // The shield branch casts the target to ViewGroup and pins the button to its top-right.
        // The other branch adds the button to mainLayout aligned to the target's id, so the target
        // must already have an id.
        if (isShield) {
            lpp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lpp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            ((ViewGroup) view).addView(close, lpp2);
        } else {
            lpp2.addRule(RelativeLayout.ALIGN_RIGHT, view.getId());
            lpp2.addRule(RelativeLayout.ALIGN_TOP, view.getId());
            mainLayout.addView(close, lpp2);
        }
    }

    /**
     * 显示LOGO
     *
     * @param logoBitmap
     */
    public void addLogo(Bitmap logoBitmap) {
        if (logoBitmap != null) {
            ImageView logoImageView = new ImageView(ctx);
            logoImageView.setImageBitmap(logoBitmap);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Full screen puts the logo at the overlay's bottom-right, and a picture ad puts it at
            // the picture's bottom-right. An HTML ad puts it inside the shield layer, so an HTML
            // ad without a shield gets no logo when not full screen.
            if (isFull) {
                imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                mainLayout.addView(logoImageView, imageViewParams);
            } else {
                if (DBTPIC.equals(data.getAdType()) && picImageView != null) {
                    imageViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, picImageView.getId());
                    imageViewParams.addRule(RelativeLayout.ALIGN_RIGHT, picImageView.getId());
                    mainLayout.addView(logoImageView, imageViewParams);
                } else if (DBTCODE.equals(data.getAdType()) && layout != null) {
                    imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layout.addView(logoImageView, imageViewParams);
                }
            }
        }
    }

    /**
     * 显示文本
     *
     * @param mainLayout
     * @param picImageView
     */
    private void addText(RelativeLayout mainLayout, ImageView picImageView) {
        RelativeLayout layout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams relaParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relaParams.addRule(RelativeLayout.ALIGN_TOP, picImageView.getId());
        relaParams.addRule(RelativeLayout.ALIGN_LEFT, picImageView.getId());
        relaParams.setMargins(0, 40, 0, 0);
        mainLayout.addView(layout, relaParams);
        TextView textView = new TextView(ctx);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(10, 0, 0, 0);
        textView.setTextSize(15);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setId(3);
        textView.getPaint().setFakeBoldText(true);
        layout.addView(textView, textParams);
        TextView textView2 = new TextView(ctx);
        RelativeLayout.LayoutParams text2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text2Params.addRule(RelativeLayout.BELOW, textView.getId());
        text2Params.setMargins(10, 0, 0, 0);
        textView2.setTextSize(13);
        textView2.setSingleLine();
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setId(4);
        layout.addView(textView2, text2Params);
        TextView textView3 = new TextView(ctx);
        RelativeLayout.LayoutParams text3Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text3Params.setMargins(10, 0, 0, 0);
        text3Params.addRule(RelativeLayout.BELOW, textView2.getId());
        textView3.setTextSize(10);
        textView3.setSingleLine();
        textView3.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(textView3, text3Params);

        if (data.getTitle() != null) {
            textView.setText(data.getTitle());
        }
        if (data.getSubhead() != null) {
            textView2.setText(data.getSubhead());
        }
        if (data.getText() != null) {
            textView3.setText(data.getText());
        }
    }

    /**
     * 获取图片展示样式
     *
     * @param ctx
     * @param bitmap
     * @return
     */
    private RelativeLayout.LayoutParams getPictureParams(Context ctx, Bitmap bitmap) {
        int m_image_width = 0;
        int m_image_height = 0;

        float scale;
        // ctx must be an Activity for this cast that reads the screen metrics.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;

        if (isFull) {
            m_image_width = (int) screenWidth;
            m_image_height = (int) screenHeight;
        } else {
            m_image_width = bitmap.getWidth();
            m_image_height = bitmap.getHeight();
            // The image is scaled to 80% of screen width; if its height would then reach 80% of
            // screen height, it is scaled to that height instead, keeping the aspect ratio. A
            // 600x400 bitmap on a 1080x1920 screen gets scale 1.44 and becomes 864x576, centered.
            scale = (float) (screenWidth * 0.8 / m_image_width);
            if (m_image_height * scale >= screenHeight * 0.8) {
                scale = (float) (screenHeight * 0.8 / m_image_height);
            }
            m_image_width = (int) (m_image_width * scale);
            m_image_height = (int) (m_image_height * scale);
        }

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(m_image_width, m_image_height);
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        return imageViewParams;
    }

    /**
     * 获取WebView展示样式
     *
     * @return
     */
    private RelativeLayout.LayoutParams getWebParams() {
        RelativeLayout.LayoutParams imageViewParams = null;
        if (isFull) {
            imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            float scale;
            int h = data.getHeight();
            int w = data.getWidth();
            // A zero width or height from the server falls back to 480x700 before the same
            // 80%-of-screen fitting used for pictures. On a 720x1280 screen the scale is 1.2,
            // giving 576x840.
            if (h == 0 || w == 0) {
                h = 700;
                w = 480;
            }
            int m_image_width = w;
            int m_image_height = h;

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenWidth = dm.widthPixels;
            float screenHeight = dm.heightPixels;

            scale = (float) (screenWidth * 0.8 / m_image_width);
            if (m_image_height * scale >= screenHeight * 0.8) {
                scale = (float) (screenHeight * 0.8 / m_image_height);
            }
            m_image_width = (int) (m_image_width * scale);
            m_image_height = (int) (m_image_height * scale);
            imageViewParams = new RelativeLayout.LayoutParams(m_image_width, m_image_height);
        }
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return imageViewParams;
    }

    /**
     * Children such as the picture and close button still get their taps first. This only swallows
     * touches on the dimmed area, so nothing underneath the overlay reacts.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true; // return true 消费掉所有的touch事件
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Only ids 1 and 2 do anything here, because the WebView and the shield report their
        // clicks through other paths.
        if (1 == viewId) {
            listener.onClickAPIView(view);
        } else if (2 == viewId) {
            isclose = true;
            listener.onClosedOrPassed(view);
            // The overlay must be attached when the close button is tapped, since getParent() is
            // cast to ViewGroup.
            ViewGroup group = (ViewGroup) getParent();
            group.removeView(this);
        }
    }

    /**
     * 监听WebView相关
     */
    private class M_WebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the first start records the show statistic keyed by adapterID.
            if (pageStartCount == 0) {
                StatisticsData.getInstance().setData(ctx, DBTConstant.I_SHOW_WB_KEY + adapterID);
            }
            pageStartCount++;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page attempts counts as an ad click and is handed to an
            // external app. Returning true keeps the WebView on the ad, and a missing app to
            // handle the link is silently ignored.
            listener.onClickAPIView(null);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler hand, SslError error) {
            // Cancelling makes the WebView refuse a resource with a certificate error instead of
            // proceeding.
            hand.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first finished load records the success statistic and tells the handler the view
            // is ready. The reload after the first draw repeats neither.
            if (pageFinishCount == 0) {
                StatisticsData.getInstance().setData(ctx, DBTConstant.I_SHOW_WB_SUD_KEY + adapterID);
                handler.sendEmptyMessage(DBTConstant.ACTION_INITVIEW);
            }
            pageFinishCount++;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);


        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }
}
