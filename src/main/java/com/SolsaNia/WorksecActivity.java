/*
 * Shows a page in an X5 WebView, or a single image loaded with Glide when the "metting" extra is
 * 1, and turns specially shaped URLs that the page navigates to into native actions. Those actions
 * include opening other screens, saving sound and vibration settings, starting a WeChat payment,
 * sharing to WeChat, showing files or images, and dialing. onCreate reads the intent extras and
 * registers the WeChat API, then initView wires the views, the WebView settings, both clients and
 * a JavaScript bridge. Share data flows through the static DOWNLOADURL string: a share URL sets
 * it, a menu tap posts part of it to a server through putTopid, and that reply becomes shareUrl
 * before DownImages fetches the thumbnail and sends the WeChat request. Payment results reach this
 * screen only through the public static errCode, which onResume checks to load a result page and
 * onDestroy resets to 2.
 */
package com.SolsaNia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.appcontext.MyApplication;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.common.Constant;
import com.SolsaNia.common.CustomDialog;
import com.SolsaNia.utils.HttpUtils;
import com.SolsaNia.utils.ShareImage;
import com.SolsaNia.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.example.test_webview_demo.utils.WebViewJavaScriptFunction;
import com.example.test_webview_demo.utils.X5WebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorksecActivity extends Activity {

    /**
     * Address from the launching intent's "url" extra. It is loaded into the WebView, also shown
     * in the image view when mett is 1, and reused as the single list entry when sharing in
     * invitation mode.
     */
    private String url;
    /**
     * The "action" extra, default 0. When it is 1, leaving by the back button, the back key or
     * close first starts NameListActivity, and this takes precedence over mett.
     */
    private int action;
    /**
     * The "metting" extra, default 0. The value 1 switches to invitation mode: fixed title, image
     * instead of WebView, share menu visible, and menu items share url as an image rather than
     * going through the server.
     */
    private int mett;

    private ImageView image;
    private X5WebView wv_work;
    private TextView tv_title,iv_back,closeTv;
    private ImageView iv_more;

    private RelativeLayout layout;

    /**
     * Screen size in pixels taken in onCreate; both popups use it for their size and vertical
     * position.
     */
    private int height;
    /**
     * Share menu popup, created on the first ShowPopupWindow call and reused after that.
     */
    private PopupWindow window;
    private int width;
    /**
     * Shown by DownImages while the share thumbnail downloads.
     */
    private ProgressDialog dialog;
    /**
     * Decoded URL of the most recent share request. Being static, it is shared by every instance
     * and outlives this one. putTopid and DownImages cut the title, shareurl, imgurl and context
     * values out of it by the positions of those keys.
     */
    private static String DOWNLOADURL ;
    /**
     * Payment result flag read in onResume: 0 loads the success page, -1 the failure page, and any
     * other value loads nothing.
     */
    public static int errCode = 2;

    /**
     * Width and height in pixels of the thumbnail built for image shares.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Non-cancelable dialog shown while downLoad runs.
     */
    private ProgressDialog pdialog;
    private IWXAPI api;

    private ShareImage shareImage;
    private MyApplication context;
    /**
     * Save-image popup built on the first showWindow call and reused after that.
     */
    private PopupWindow popupWindow;
    // 1：好友，2：朋友圈，3：收藏
    private static int SCENETYPE = 1;
    /**
     * Set to 1 only by the H5-host branch of shouldOverrideUrlLoading and back to 0 by every other
     * intercepted navigation; when it is 1, DownImages always sends a link card.
     */
    private int IFH5 = 0;
    /**
     * Link taken from the obj field of a successful putTopid reply; it becomes the webpage URL of
     * link-card shares.
     */
    private String shareUrl = "";
    /**
     * thisdialog is the loading dialog shown in initView and dismissed by onPageFinished.
     */
    private ProgressDialog grDialog,thisdialog;
    /**
     * Holds at most one image URL. The save-image path and invitation sharing both clear it and
     * add a single entry before handing it to ShareImage.
     */
    private List<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_work_sec);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The cast requires the manifest's application class to be MyApplication. The activity
        // registers itself there, and the logout dialog later calls stopActivity on that same
        // object.
        context = (MyApplication) getApplication();
        context.addActivity(WorksecActivity.this);
        dialog = new ProgressDialog(this);

        // One WeChat API handle for this activity, created with the configured app id and
        // registered; payment and share requests both go out through api.sendReq.
        api = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, false);
        api.registerApp(Constant.WXAPPID);

        Intent i = getIntent();
        // The extras are read before initView because initView branches on mett and loads url.
        url = i.getStringExtra("url");
        action = i.getIntExtra("action", 0);
        mett = i.getIntExtra("metting", 0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(errCode == 0){
            wv_work.loadUrl(Constant.PAYSUCURL);
        }else if (errCode == -1) {
            wv_work.loadUrl(Constant.PAYFAILURL);
        }
    }

    private void initView(){
        // Shown at once and dismissed in onPageFinished, so in invitation mode it also waits for
        // the hidden WebView to finish loading.
        thisdialog = new ProgressDialog(this);
        thisdialog.setMessage("正在加载,请稍候...");
        thisdialog.show();
        pdialog = new ProgressDialog(this);
        pdialog.setTitle("提示");
        pdialog.setCancelable(false);
        pdialog.setMessage("正在下载,请稍后...");
        layout = (RelativeLayout) findViewById(R.id.worksec_layout);
        image = (ImageView) findViewById(R.id.worksec_image1);
        wv_work = (X5WebView) findViewById(R.id.web_work_sec);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_back = (TextView) findViewById(R.id.workseciv_back);
        closeTv = (TextView) findViewById(R.id.tv_close);
        iv_back.setOnClickListener(listener);
        iv_more.setOnClickListener(listener);
        closeTv.setOnClickListener(listener);
        // Invitation mode hides the WebView and shows url as an image. The WebView below is still
        // configured and still loads the same url, and its onPageFinished is what closes the
        // loading dialog.
        if(mett == 1){
            tv_title.setText("邀请函");
            iv_more.setVisibility(View.VISIBLE);
            wv_work.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).into(image);
        }

        // JavaScript, DOM storage, app cache, file access and geolocation are switched on; the
        // cache, database and geolocation paths are private app directories made by getDir with
        // mode 0.
        WebSettings webSetting = wv_work.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        wv_work.requestFocusFromTouch();
        wv_work.loadUrl(url);



        // Every link the page follows passes through shouldOverrideUrlLoading, which always
        // returns true, so the WebView never navigates by itself. Known path fragments become
        // native actions, and any other URL is loaded explicitly with view.loadUrl. The fragments
        // are tested in order with contains on the trimmed URL, so the first match wins.
        wv_work.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reset on every navigation so that only the H5-host branch leaves it at 1.
                IFH5 = 0;

                // The list page opens NameListActivity in a new task that clears the existing one,
                // then this screen finishes.
                if(url.trim().contains("/information/list")){
                    Intent intent = new Intent(WorksecActivity.this, NameListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else if(url.trim().contains("/pseudo/loginout")){
                    // Logout is only confirmed here; the real work happens in the dialog's button.
                    showDialog();
                } else if(url.trim().contains("/pseudo/saveimg")){
                    //保存图片
                    String path = url;
                    // The image URL is everything after the first '='. For example,
                    // saveimg?u=pic.png gives pic.png. With no '=', indexOf returns -1 and the
                    // whole URL is kept.
                    String urls = "";
                    urls = path.substring(path.indexOf("=")+1, path.length());
                    // Both branches leave list holding exactly this one URL before the popup
                    // opens.
                    if(list.size() != 0){
                        list.clear();
                        list.add(urls);
                        showWindow(list);
                    }else{
                        list.add(urls);
                        showWindow(list);
                    }
                } else if(url.trim().contains("/pseudo/voice")){
                    // The value is the part after the first '=' in the query, parsed as an int and
                    // stored. For example, voice?v=1 stores 1. A URL without '?' or '=' throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric value throws
                    // NumberFormatException from this callback.
                    String[] vl = url.split("\\?");
                    String value = "";
                    value = vl[1].split("=")[1];
                    SPUtil.instance.setVoice(WorksecActivity.this, Integer.parseInt(value));
                } else if(url.trim().contains("/pseudo/shock")){
                    // Same extraction as the voice branch; the number is stored through setSock.
                    String[] sl = url.split("\\?");
                    String value = "";
                    value = sl[1].split("=")[1];
                    SPUtil.instance.setSock(WorksecActivity.this, Integer.parseInt(value));
                } else if(url.trim().contains("/pseudo/paystudio")){
                    String[] sl = url.split("\\?");
                    String[] vl = sl[1].split("&");
                    // The parameters are cut by position instead of being parsed. Each value runs
                    // from its key to the start of the next expected key, so the query must carry
                    // prepayid, sign, partnerid, noncestr, timestamp, pack, successpayurl and
                    // failpayurl in exactly that order, with failpayurl last. For example,
                    // prepayid=A&sign=B&partnerid=C... gives prepayId A, sign B and partnerId C.
                    String s = url.substring(url.indexOf("?")+1, url.length());
                    String prepayid = s.substring(s.indexOf("prepayid=")+9, s.indexOf("&sign"));
                    String sign = s.substring(s.indexOf("sign=")+5, s.indexOf("&partnerid"));
                    String partnerid = s.substring(s.indexOf("partnerid=")+10, s.indexOf("&noncestr"));
                    String noncestr = s.substring(s.indexOf("noncestr=")+9, s.indexOf("&timestamp"));
                    String timestamp = s.substring(s.indexOf("timestamp=")+10, s.indexOf("&pack"));
                    String pack = s.substring(s.indexOf("pack=")+5, s.indexOf("&successpayurl"));
                    String sucurl = s.substring(s.indexOf("successpayurl=")+14, s.indexOf("&failpayurl"));
                    String failurl = s.substring(s.indexOf("failpayurl=")+11, s.length());
                    // The result page URLs are kept in Constant so that onResume can load one of
                    // them once errCode becomes 0 or -1.
                    Constant.PAYSUCURL = sucurl;
                    Constant.PAYFAILURL = failurl;
                    PayReq req = new PayReq();
                    req.appId = Constant.WXAPPID;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.packageValue = pack;
                    req.sign =  sign;
                    // extData is a fixed string carried through the payment request.
                    req.extData = "app data";
                    // The send result is only printed; this screen reacts to the payment outcome
                    // only through errCode in onResume.
                    boolean iftrue = api.sendReq(req);
                    System.out.println("iftrue========"+iftrue);
                } else if(url.trim().contains("/pseudo/share")){
                    try {
                        // Only stores the decoded share URL for the menu and shows the menu
                        // button; the WebView does not navigate. On a malformed escape the decode
                        // throws, and DOWNLOADURL keeps its earlier value.
                        DOWNLOADURL = URLDecoder.decode(url, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    iv_more.setVisibility(View.VISIBLE);
                } else if(url.trim().contains("/pseudo/file")){
                    String nurl = "";
                    try {
                       // If decoding throws, ShowfileActivity receives an empty string.
                       nurl = URLDecoder.decode(url, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent(WorksecActivity.this, ShowfileActivity.class);
                    i.putExtra("url", nurl);
                    startActivity(i);
                } else if (url.trim().contains("/pseudo/index")){
                    finish();
                } else if (url.trim().contains("/tool/img")) {
                    String imgurl = "";
                    // The image address is the text after the first "///". For example,
                    // tool/img///pic.png gives pic.png. Without "///" the split has only one
                    // element and index 1 throws.
                    imgurl = url.split("///")[1];
                    if(imgurl!=null && !imgurl.equals("")){
                        Intent intent = new Intent(WorksecActivity.this, ShowImgActivity.class);
                        intent.putExtra("url", imgurl);
                        startActivity(intent);
                    }
                } else if (url.trim().contains("tel:")) {
                    // The whole URL, tel: scheme included, is shown and later used as the dial
                    // Uri.
                    showPhone(url);
                } else if(url.trim().contains(".eqxiu.com")){
                    // A page on the H5 host is loaded normally, but it is also marked as an H5
                    // share and its decoded URL is stored, so the menu shares it as a link card.
                    IFH5 = 1;
                    try {
                     DOWNLOADURL =   URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    view.loadUrl(url);
                    iv_more.setVisibility(View.VISIBLE);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            // While a page loads the title shows a loading text, except in invitation mode, which
            // keeps its fixed title.
            @Override
            public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
                if(mett != 1){
                    tv_title.setText("加载中...");
                }
            }

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                if(mett != 1){
                    tv_title.setText(arg0.getTitle());
                }
                if(thisdialog.isShowing()){
                    thisdialog.dismiss();
                }
            }

            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书错误时不继续加载
            }
        });
        // The four file-chooser entry points each store the callback for their signature and then
        // share openFileChooseProcess. The three single-Uri variants fill mUploadMessage, the
        // array variant fills mUploadMessage5, and onActivityResult answers whichever is set.
        wv_work.setWebChromeClient(new WebChromeClient(){
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                Log.i("test", "openFileChooser 1");
                mUploadMessage = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                Log.i("test", "openFileChooser 2");
                mUploadMessage = uploadMsgs;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                mUploadMessage = uploadMsg;
                openFileChooseProcess();
            }


            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                mUploadMessage5 = filePathCallback;
                openFileChooseProcess();
                // Returning true tells the WebView that filePathCallback will be answered later,
                // from onActivityResult.
                return true;

            }

        });

        // Exposed to page script as the object Android. The four annotated methods switch the X5
        // video playback mode through the helpers further down.
        wv_work.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {
            }

            @JavascriptInterface
            public void onX5ButtonClicked() {
                enableX5FullscreenFunc();
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                disableX5FullscreenFunc();
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                enableLiteWndFunc();
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                enablePageVideoFunc();
            }
        }, "Android");
    }


    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;

    /**
     * Opens a system chooser for openable images with request code 0, the code that
     * onActivityResult handles.
     */
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "请选择"),
                0);
    }

    /**
     * On RESULT_OK with request 0, each pending callback gets the chosen Uri, or null when no
     * intent came back, and is then cleared; the array variant gets a one-element array. On
     * RESULT_CANCELED each pending callback gets null, so the page's file input is released, and
     * is cleared. Other result codes leave both callbacks untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    if (null != mUploadMessage) {
                        Uri result = intent == null || resultCode != RESULT_OK ? null
                                : intent.getData();
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                    if (null != mUploadMessage5) {
                        Uri result = intent == null || resultCode != RESULT_OK ? null
                                : intent.getData();
                        mUploadMessage5.onReceiveValue(new Uri[]{result});
                        mUploadMessage5 = null;
                    }
                }
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (null != mUploadMessage5) {
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }
        }
    }

    /**
     * Shared by the title-bar buttons and by the three share-menu items, which ShowPopupWindow
     * wires to this same listener; cases are chosen by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.workseciv_back:
                    // Goes back in WebView history when possible and hides the menu button.
                    // Otherwise it opens NameListActivity when action is 1, else MeetingActivity
                    // when mett is 1, then finishes.
                    if(wv_work.canGoBack()){
                        iv_more.setVisibility(View.GONE);
                        wv_work.goBack();
                    } else {
                        if(action == 1){
                            Intent i = new Intent(WorksecActivity.this, NameListActivity.class);
                            startActivity(i);
                        } else {
                            if(mett == 1){
                                Intent i = new Intent(WorksecActivity.this, MeetingActivity.class);
                                startActivity(i);
                            }
                        }
                        finish();
                    }
                    break;
                case R.id.iv_more:
                    ShowPopupWindow();
                    break;
                case R.id.ll_py:
                    // Friend share. In invitation mode url itself goes to ShareImage as a one-item
                    // list with type 0. Otherwise the scene becomes 1 and putTopid starts the
                    // server step once a share URL has been stored.
                    if(mett == 1){
                        if(list.size() != 0){
                            list.clear();
                            list.add(url);
                        }else{
                            list.add(url);
                        }
                        shareImage = new ShareImage(WorksecActivity.this);
                        shareImage.setShareImage(0, list,"");
                    } else {
                        SCENETYPE = 1;
                        if(DOWNLOADURL.endsWith(".mp4")){
                            if(DOWNLOADURL != null){
                                new putTopid().execute("http://im.example/api/getTopid");
                            }

                        }else{
                            if(DOWNLOADURL != null){
                                new putTopid().execute("http://im.example/api/getTopid");
                            }
                        }
                    }
                    // The menu closes after each of the three items, whatever the branch did.
                    window.dismiss();
                    break;
                case R.id.ll_pyq:
                    // Moments share: ShareImage type 1 in invitation mode, otherwise scene 2 and
                    // the putTopid chain.
                    if(mett == 1){
                        if(list.size() != 0){
                            list.clear();
                            list.add(url);
                        }else{
                            list.add(url);
                        }
                        shareImage = new ShareImage(WorksecActivity.this);
                        shareImage.setShareImage(1, list,"");
                    } else {
                        SCENETYPE = 2;
                        if(DOWNLOADURL != null){
                            new putTopid().execute("http://im.example/api/getTopid");
                        }
                    }
                    window.dismiss();
                    break;
                case R.id.ll_sc:
                    // Favorites: invitation mode only shows a toast; otherwise scene 3 and the
                    // putTopid chain.
                    if(mett == 1){
                        Toast.makeText(WorksecActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        SCENETYPE = 3;
                        if(DOWNLOADURL != null){
                            new putTopid().execute("http://im.example/api/getTopid");
                        }
                    }
                    window.dismiss();
                    break;
                case R.id.tv_close:
                    // Same exits as the back button, but without trying WebView history first.
                    if(action == 1){
                        Intent i = new Intent(WorksecActivity.this, NameListActivity.class);
                        startActivity(i);
                    } else {
                        if(mett == 1){
                            Intent i = new Intent(WorksecActivity.this, MeetingActivity.class);
                            startActivity(i);
                        }
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A fresh menu layout is inflated and wired on every call, but it becomes the content only
     * when the window is first created, so later calls show the first layout. The window is full
     * width and one sixth of the screen tall, placed at five sixths of the height. For example, a
     * 1920 px screen gives a 320 px menu at y 1600, flush with the bottom edge.
     */
    private void ShowPopupWindow() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.popmenu, null);
        LinearLayout ll_py = (LinearLayout) view.findViewById(R.id.ll_py);
        LinearLayout ll_pyq = (LinearLayout) view.findViewById(R.id.ll_pyq);
        LinearLayout ll_sc = (LinearLayout) view.findViewById(R.id.ll_sc);
        //点击事件

        ll_py.setOnClickListener(listener);
        ll_pyq.setOnClickListener(listener);
        ll_sc.setOnClickListener(listener);
        if (window == null) {
            window = new PopupWindow(this);
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
            window.setContentView(view);
            window.setWidth(width);
            window.setHeight(height * 1 / 6);
            window.setAnimationStyle(R.style.popuStyle);
        }
        window.showAtLocation(layout, Gravity.NO_GRAVITY, 0, height * 5 / 6);
        window.update();
    }

    /**
     * Logout confirmation. The negative button, labelled for logout, calls stopActivity on the
     * application, clears the stored user through reset, opens WelcomActivity and finishes. The
     * positive button only dismisses the dialog.
     */
    private void showDialog() {
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle("提示")
                .setMessage(
                        "确定要退出登录吗？退出登录将不能查看消息！")
                .setNegativeButton("退出登录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                                context.stopActivity();
                                reset();
                                Intent i = new Intent(WorksecActivity.this, WelcomActivity.class);
                                startActivity(i);
                                finish();
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                                dialog.dismiss();
                            }
                        });
        dialog.create().show();
    }

    /**
     * Shows the raw tel: URL as the message. Confirming opens the dialer with it through
     * ACTION_DIAL, which only prefills the number and does not place the call.
     */
    private void showPhone(final String phone){
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle("电话号码").setMessage(""+phone)
                .setNegativeButton("呼叫",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL, Uri.parse(phone));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                                dialog.dismiss();
                            }
                        });
        dialog.create().show();
    }

    /**
     * Clears the stored phone, tid, uid and user name, writing empty strings and zeros through
     * SPUtil.
     */
    private void reset() {
        SPUtil.instance.setPhone(this, "");
        SPUtil.instance.setTid(this, 0);
        SPUtil.instance.setUid(this, 0);
        SPUtil.instance.setUname(this, "");
    }

    /**
     * errCode goes back to 2 so that a later instance's onResume does not reload a payment page.
     * The WebView is blanked, its history cleared, and it is detached from its parent before
     * destroy; the field is then nulled, and onKeyDown checks for null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        errCode = 2;
        if (wv_work != null) {
            wv_work.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv_work.clearHistory();

            ((ViewGroup) wv_work.getParent()).removeView(wv_work);
            wv_work.destroy();
            wv_work = null;
        }
    }

    /**
     * Transaction id built from the type followed by the current time in milliseconds. For
     * example, "img" at 12345 ms gives "img12345"; a null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Maps SCENETYPE to a WeChat scene: 1 gives the chat session, 2 the timeline, and any other
     * value the favorites.
     */
    private int getReq(){
        int i = SendMessageToWX.Req.WXSceneSession;
        if(SCENETYPE == 1){
            i = SendMessageToWX.Req.WXSceneSession;
        } else if(SCENETYPE == 2){
            i = SendMessageToWX.Req.WXSceneTimeline;
        }else{
            i = SendMessageToWX.Req.WXSceneFavorite;
        }
        return i;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the base handling is printed and not rethrown.
        try {
            super.onConfigurationChanged(newConfig);
            if (WorksecActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (WorksecActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All four video helpers send the same three keys to X5's setVideoParams and differ only in
     * their values. Each does nothing when getX5WebViewExtension returns null. This one selects X5
     * fullscreen, no lite window, and starting in fullscreen.
     */
    private void enableX5FullscreenFunc() {

        if (wv_work.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            wv_work.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Standard fullscreen with no lite window, starting in fullscreen.
     */
    private void disableX5FullscreenFunc() {

        if (wv_work.getX5WebViewExtension() != null) {
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            wv_work.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Same as the X5 fullscreen mode, but with the lite window enabled.
     */
    private void enableLiteWndFunc() {

        if (wv_work.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            wv_work.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * The only mode that starts playback inside the page; it uses X5 fullscreen and no lite
     * window.
     */
    private void enablePageVideoFunc() {

        if (wv_work.getX5WebViewExtension() != null) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放

            wv_work.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * The back key mirrors the title-bar back button, except that it does not hide the menu
     * button, and it always consumes the event. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if ( wv_work != null && wv_work.canGoBack()) {
                wv_work.goBack();
            } else {
                if(action == 1){
                    Intent i = new Intent(WorksecActivity.this, NameListActivity.class);
                    startActivity(i);
                } else {
                    if(mett == 1){
                        Intent i = new Intent(WorksecActivity.this, MeetingActivity.class);
                        startActivity(i);
                    }
                }
                finish();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    /**
     * Save-image popup in the bottom quarter of the screen: height/4 tall at y 3/4 height, so a
     * 2000 px screen gives 500 px at y 1500. The window dims to 0.5 while the popup is shown, and
     * poponDismissListener restores it. As in ShowPopupWindow, only the first call's view becomes
     * the content; its handlers capture the same list object that later calls refill.
     */
    private void showWindow(final List<String> list) {
        View view = View.inflate(context, R.layout.wxfenxiang, null);
        RelativeLayout image1 = (RelativeLayout) view
                .findViewById(R.id.wx_friendlayout);
        RelativeLayout image2 = (RelativeLayout) view
                .findViewById(R.id.wx_friendslayout);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setContentView(view);
            popupWindow.setOnDismissListener(new poponDismissListener());
            popupWindow.setWidth(width);
            popupWindow.setHeight(height / 4);
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, height * 3 / 4);
        popupWindow.update();

        // Both buttons build a new ShareImage on the current list, passing type 0 here and 1
        // below, the same types the menu uses for friends and moments.
        image1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareImage = new ShareImage(WorksecActivity.this);
                shareImage.setShareImage(0, list,"");
                popupWindow.dismiss();
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareImage = new ShareImage(WorksecActivity.this);
                shareImage.setShareImage(1, list,"");
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Puts the window alpha back to 1.0 when the save-image popup closes, undoing
     * backgroundAlpha(0.5f).
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams attributes = getWindow()
                    .getAttributes();
            attributes.alpha = 1.0f;
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * Changes the alpha of the whole activity window; showWindow passes 0.5 to dim it behind the
     * popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    /**
     * First server step of a share. It posts the shareurl value from DOWNLOADURL as the "title"
     * form field to the address given to execute, on a background thread. The value runs from
     * shareurl= to &imgurl. For example, title=T&shareurl=S&imgurl=I&context=C sends S.
     */
    class putTopid extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            String title = "";
            title = DOWNLOADURL.substring(DOWNLOADURL.indexOf("shareurl=")+9, DOWNLOADURL.indexOf("&imgurl"));
            Map<String,String> param = new HashMap<>();
            param.put("title", title);
            return HttpUtils.submitPostData(param, "utf-8", params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A reply of "err" or an empty reply shows a connection error. In valid JSON, success
            // true stores obj as shareUrl and starts DownImages on DOWNLOADURL; otherwise msg is
            // shown. A missing success, msg or obj field throws JSONException and shows the parse
            // error.
            if(!s.equals("err") && s != null && !s.equals("")){
                try {
                    JSONObject ob = new JSONObject(s);
                    boolean b = ob.getBoolean("success");
                    String m = ob.getString("msg");
                    if(b){
                        shareUrl = ob.getString("obj");
                        new DownImages().execute(DOWNLOADURL);
                    }else{
                        StringUtils.showDialog(""+m, WorksecActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StringUtils.showDialog("数据解析错误", WorksecActivity.this);
                }
            }else {
                StringUtils.showDialog("连接服务器失败", WorksecActivity.this);
            }

        }
    }



    /**
     * Second step of a share: downloads the thumbnail while dialog is showing, then builds the
     * WeChat message and sends it on the main thread.
     */
    class DownImages extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("加载图片中...");
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            String url = params[0];
            // The image address runs from imgurl= to &context, so with
            // title=T&shareurl=S&imgurl=I&context=C the picture comes from I.
            String imgurl = url.substring(url.indexOf("imgurl=")+7, url.indexOf("&context"));

            try {
                // Any failure leaves bitmap null, which onPostExecute reports with a toast instead
                // of sending.
                InputStream is = new java.net.URL(imgurl).openStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            dialog.dismiss();
            if(bitmap != null){
                String title = "";
                String content = "";
                // The title runs from title= to &shareurl and the description from context= to the
                // end. DOWNLOADURL must therefore carry title, shareurl, imgurl and context in
                // that order; the example above gives title T and description C.
                title = DOWNLOADURL.substring(DOWNLOADURL.indexOf("title=")+6, DOWNLOADURL.indexOf("&shareurl"));
                content = DOWNLOADURL.substring(DOWNLOADURL.indexOf("context=")+8, DOWNLOADURL.length());
                // H5 pages always go out as a link card to shareUrl, with the downloaded bitmap as
                // thumbnail and the scene chosen by getReq.
                if(IFH5 == 1){
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;// 这里填分享的网页地址
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;// 微信分享的标题
                    msg.description = content;// 微信分享的描述

                    msg.thumbData = StringUtils.bmpToByteArray(bitmap);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = getReq();
                    boolean value = api.sendReq(req);
                    if(!value){
                        Toast.makeText(WorksecActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }else {

                    // A title equal to the image-preview label sends the picture itself with a
                    // scaled thumbnail. The source is recycled right after scaling, which is why
                    // only thumbBmp is used afterwards.
                    if(title.equals("图片预览")){
                        WXImageObject imgObj = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                        bitmap.recycle();
                        msg.thumbData = StringUtils.bmpToByteArray(thumbBmp, true);  // 设置缩略图
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        req.scene = getReq();
                        boolean value = api.sendReq(req);
                        if(!value){
                            Toast.makeText(WorksecActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other title also becomes a link card to shareUrl.
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareUrl;// 这里填分享的网页地址
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;// 微信分享的标题
                        msg.description = content;// 微信分享的描述

                        msg.thumbData = StringUtils.bmpToByteArray(bitmap);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = getReq();
                        boolean value = api.sendReq(req);
                        if(!value){
                            Toast.makeText(WorksecActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }else {
                Toast.makeText(WorksecActivity.this, "分享图标不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads a file with GET and a 6 s connect timeout, buffering the whole body in memory. It
     * then writes the body to a folder under external storage, naming the file after the last path
     * segment; for example, v/a.mp4 is saved as a.mp4. The path is then passed to
     * StringUtils.saveVideo. It returns 1 on success and 0 on a non-200 status or any exception.
     */
    class downLoad extends AsyncTask<String, Integer, Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(6000);
                if(conn.getResponseCode() == 200){
                    InputStream is = conn.getInputStream();
                    int len = 0;
                    conn.getContentLength();
                    byte[] arr = new byte[1];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(baos);

                    // Reads one byte per call into a one-byte array; read returns -1 at the end of
                    // the stream, which ends the loop.
                    while((len=is.read(arr))>0){
                        bos.write(arr);
                    }
                    bos.close();
                    String path = Environment.getExternalStorageDirectory()+"/examplevideo/";
                    File dir = new File(path);
                    if(!dir.exists()){
                        // mkdir creates only the last directory level, so the external storage
                        // root must already exist.
                        dir.mkdir();
                    }
                    String[] name = arg0[0].split("/");
                    String filename = name[name.length-1];
                    path += filename;
                    System.out.println("name="+name);
                    System.out.println("path="+path);
                    File file = new File(path);
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baos.toByteArray());
                    fos.close();
                    conn.disconnect();
                    StringUtils.saveVideo(WorksecActivity.this, path);
                    System.out.println("下载完成");
                    if(file.exists()){
                        System.out.println("打开");
                    }
                }else{
                    return 0;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);
            // The dialog closes in both cases; a result of 0 also shows a failure toast.
            if(result == 1){
                pdialog.dismiss();
            }else{
                pdialog.dismiss();
                Toast.makeText(WorksecActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
