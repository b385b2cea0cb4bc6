/*
 * Shows a list page in an X5WebView for the stored uid and turns each link the page tries to open
 * into app navigation instead of an in-page load. When a link is on the same host as the list
 * page, its tid query parameter is saved through SPUtil before the activity goes back to
 * MainActivity, so the next screen sees the new tid. The activity passes itself to MyApplication
 * on create, and on destroy it blanks, detaches and destroys the web view. The title text follows
 * loading: a loading message when a page starts, then the page title when it finishes.
 */
package com.SolsaNia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaNia.appcontext.MyApplication;
import com.SolsaNia.appcontext.SPUtil;
import com.example.test_webview_demo.utils.X5WebView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WorkselActivity extends Activity {

    private static final String WORK_LIST_URL = "http://v.portal.example/mymanage/my_work_list";

    private X5WebView wv_work;
    private MyApplication context;
    /**
     * Public and static, so other classes can read it; onDestroy sets it back to 2.
     */
    public static int errCode =2;

    private IWXAPI api;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_more;
    private ProgressDialog thisdialog;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_sel);
        context = (MyApplication) getApplication();
        context.addActivity(this);
        initView();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        //显示正在加载
        thisdialog = new ProgressDialog(this);
        thisdialog.setMessage("正在加载,请稍候...");
        thisdialog.show();

        wv_work = (X5WebView) findViewById(R.id.web_work_sel);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_more=(ImageView)findViewById(R.id.iv_more);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        WebSettings webSetting = wv_work.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);

        // Only uid is sent with this address; tid is not part of it.
        wv_work.loadUrl(WORK_LIST_URL + "?uid="+SPUtil.instance.getUid(this));

        wv_work.setWebViewClient(new WebViewClient() {

            //拦截网页里的链接,不在当前webview里跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The branches are tried in order. A link to the list page itself is intercepted
                // and ignored, so it neither reloads the page nor leaves the screen.
                if (url.trim().contains("/information/list")){
                    //名字列表
                    Intent intent = new Intent(WorkselActivity.this,NameListActivity.class);
                    startActivity(intent);
                    finish();
                } else if (url.trim().contains("/mymanage/my_work_list")){
                    //列表页本身不做处理
                } else{
                    String target = url.split("\\?")[0];
                    String[] parts = url.split("\\?");
                    // The query after the first '?' is split on '&' into name=value pairs, and it
                    // is empty when the URL has no '?'. For example, '...?a=1&tid=7' gives the
                    // pairs 'a=1' and 'tid=7'.
                    String param = parts.length > 1 ? parts[1] : "";
                    String[] pairs = param.split("&");
                    //提取tid重置tid
                    if (isWorkListHost(url)) {
                        for (int i=0;i<pairs.length;i++){
                            // Each pair whose name is exactly "tid" sets the stored tid, so with
                            // duplicate pairs the last one wins. For example, 'tid=7' stores 7.
                            if (pairs[i].split("=")[0].equals("tid")){
                                String tid1= pairs[i].split("=")[1];
                                SPUtil.instance.setTid(WorkselActivity.this,Integer.valueOf(tid1));
                            }
                        }
                    }
                    //重置完毕后跳到首页
                    Intent intent = new Intent(WorkselActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                // Returning true keeps the web view from loading any intercepted URL.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                tv_title.setText("加载中...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's title replaces the loading text set in onPageStarted once loading
                // ends.
                tv_title.setText(view.getTitle());
                if (thisdialog.isShowing()){
                    thisdialog.dismiss();
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        errCode =2;
        // Closing the dialog here keeps it from outliving the activity when no page ever finished.
        thisdialog.dismiss();
        if (wv_work != null) {
            // Loads empty HTML and clears history so the current page stops before the view is
            // detached and destroyed. Setting the field to null afterwards makes the null check
            // skip this block on any later call.
            wv_work.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv_work.clearHistory();

            ((ViewGroup) wv_work.getParent()).removeView(wv_work);
            wv_work.destroy();
            wv_work = null;
        }
    }

    private static boolean isWorkListHost(String url) {
        // Returns false when the URL has no host, such as a relative or malformed string, so such
        // links never change the stored tid.
        String host = Uri.parse(url.trim()).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(WORK_LIST_URL).getHost());
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }
}
