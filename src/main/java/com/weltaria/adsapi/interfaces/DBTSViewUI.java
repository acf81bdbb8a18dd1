/*
 * Builds the full-screen splash layer from one DBTAPIResult, as either a FIT_XY picture or a
 * WebView loading a page written to index_splash.html, each with an optional logo in the
 * bottom-right corner. The owner's Handler drives it. ACTION_INITVIEW goes to that handler when
 * the picture is added or when the page first finishes, and the same handler runs the
 * once-a-second countdown. showCountDown is a separate call; it ticks down whole seconds, then
 * close() fires onClosedOrPassed once and removes the layer from its parent. A tap on the picture
 * or on a page link reports onClickAPIView, while a tap on the countdown closes the layer.
 */
package com.weltaria.adsapi.interfaces;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.util.StatisticsData;

/**
 * 开屏广告视图：铺满界面的图片或网页，带 logo 和可跳过的倒计时
 */
public class DBTSViewUI extends RelativeLayout implements View.OnClickListener {

    private Context ctx;
    private DBTAPIResult data;
    private Bitmap logoBitmap;
    private Handler handler;
    private int adapterID;
    private DBTIClickListener listener;
    /**
     * Set by the first close(), so the listener hears onClosedOrPassed only once whether the timer
     * or a tap closed the layer.
     */
    private boolean isclose = false;

    private TextView countDownView;
    /**
     * Whole seconds left. Each tick shows this value and then decrements it, so the label reads N,
     * N-1 … 1 before the layer closes.
     */
    private int countDownSecond;
    /**
     * Together with pageFinishCount, this limits the statistics and ACTION_INITVIEW to the first
     * page start and finish; later loads in the same WebView only raise the counts.
     */
    private int pageStartCount = 0;
    private int pageFinishCount = 0;

    /**
     * Only sets the background here; the content comes from a later call to initPictureView or
     * initWebView.
     */
    public DBTSViewUI(Context ctx, DBTAPIResult data, Bitmap logoBitmap, Handler handler, int adapterID, DBTIClickListener listener) {
        super(ctx);
        this.ctx = ctx;
        this.data = data;
        this.logoBitmap = logoBitmap;
        this.handler = handler;
        this.adapterID = adapterID;
        this.listener = listener;
        try {
            // parseColor accepts forms such as #RRGGBB. For example, FFFFFF without its '#'
            // throws, and the catch below swallows it.
            setBackgroundColor(Color.parseColor(data.getBgcolor()));
        } catch (Exception e) { // not a colour: the background stays as it is
        }
        setClickable(true); // 开屏之下的界面不接收点击
    }

    /**
     * 初始化图片广告视图
     */
    public void initPictureView(Bitmap picBitmap) {
        // When the handler or the bitmap is missing, nothing is added and ACTION_INITVIEW is never
        // sent, so the owner hears nothing from this view.
        if (handler != null && picBitmap != null) {
            ImageView picImageView = new ImageView(ctx);
            picImageView.setImageBitmap(picBitmap);
            picImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Id 1 is how onClick recognises a tap on the picture.
            picImageView.setId(1);
            picImageView.setOnClickListener(this);
            addView(picImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The logo is added after the picture so that it draws on top of it.
            addLogo(logoBitmap);
            // Tells the owner the picture layer is ready; the web variant sends this only from its
            // first onPageFinished.
            handler.sendEmptyMessage(DBTConstant.ACTION_INITVIEW);
        }
    }

    /**
     * 初始化网页广告视图
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // The value DBTCommon.writeData returns is loaded as the page address; null leaves the
        // view empty and sends no message.
        String url = DBTCommon.writeData("index_splash.html", data.getHtmlUrl());
        if (handler != null && url != null) {
            WebView webView = new WebView(ctx);
            webView.getSettings().setJavaScriptEnabled(true);
            // This client records the first start and finish and turns every navigation into a
            // click.
            webView.setWebViewClient(new M_WebViewClient());
            webView.loadUrl(url);
            addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addLogo(logoBitmap);
        }
    }

    /**
     * 显示LOGO
     */
    public void addLogo(Bitmap logoBitmap) {
        // A null logo leaves the layer without one.
        if (logoBitmap != null) {
            ImageView logoImageView = new ImageView(ctx);
            logoImageView.setImageBitmap(logoBitmap);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            addView(logoImageView, params);
        }
    }

    /**
     * 倒计时：每秒减一，到零或点击跳过时关闭
     */
    public void showCountDown() {
        // Rounds milliseconds up to whole seconds: 5000 gives 5, 4500 gives 5, 1 gives 1, and 0
        // gives 0, which closes the layer on the first tick.
        countDownSecond = (data.getCountDown() + 999) / 1000;
        // When the countdown is hidden the timer still runs and closes the layer; only the
        // tappable label is missing.
        if (!data.getHiddenCountDown()) {
            countDownView = new TextView(ctx);
            // Id 2 makes onClick treat a tap here as a skip.
            countDownView.setId(2);
            countDownView.setTextColor(Color.WHITE);
            countDownView.setBackgroundColor(Color.argb(150, 0, 0, 0));
            countDownView.setPadding(20, 10, 20, 10);
            countDownView.setOnClickListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.setMargins(0, 20, 20, 0);
            addView(countDownView, params);
        }
        // The first tick runs synchronously so the label shows at once; later ticks come through
        // the handler a second apart.
        countDown.run();
    }

    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Checked before the label update. With N = 3 the label shows 3, 2 and 1, and close
            // runs on the fourth tick, about three seconds after the start.
            if (countDownSecond <= 0) {
                close();
                return;
            }
            if (countDownView != null) {
                countDownView.setText("跳过 " + countDownSecond);
            }
            countDownSecond--;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Both the timer and a skip tap can reach this method, so isclose guards it. The pending tick
     * is removed so it cannot run after the layer is gone.
     */
    private void close() {
        if (isclose) {
            return;
        }
        isclose = true;
        handler.removeCallbacks(countDown);
        listener.onClosedOrPassed(this);
        // The layer may never have been attached, so a missing parent is skipped.
        ViewGroup group = (ViewGroup) getParent();
        if (group != null) {
            group.removeView(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the picture (id 1) and the countdown (id 2) carry this listener; any other id does
        // nothing.
        if (1 == view.getId()) {
            listener.onClickAPIView(view);
        } else if (2 == view.getId()) {
            close();
        }
    }

    /**
     * 监听WebView相关
     */
    private class M_WebViewClient extends WebViewClient {
        /**
         * The show statistic key is S_SHOW_WB_KEY followed by the adapter id, so each adapter
         * counts separately.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pageStartCount == 0) {
                StatisticsData.getInstance().setData(ctx, DBTConstant.S_SHOW_WB_KEY + adapterID);
            }
            pageStartCount++;
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every navigation counts as a click and goes out as an ACTION_VIEW intent. Returning true
         * stops the WebView from loading it itself. The click is still reported when no app can
         * take the intent.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            listener.onClickAPIView(view);
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first finish records the success statistic and sends ACTION_INITVIEW, so the
            // owner learns the web splash is ready only after its page has loaded.
            super.onPageFinished(view, url);
            if (pageFinishCount == 0) {
                StatisticsData.getInstance().setData(ctx, DBTConstant.S_SHOW_WB_SUD_KEY + adapterID);
                handler.sendEmptyMessage(DBTConstant.ACTION_INITVIEW);
            }
            pageFinishCount++;
        }
    }
}
