/*
 * Shows a web page in an X5WebView, built from the uid and tid read through SPUtil, and sends the
 * links the page tries to open to native screens. onCreateView calls initView, which sets up the
 * web view and starts the load, and then registers a receiver so that a broadcast with the
 * work-data action reloads the page. A progress dialog shown at the start of setup is dismissed
 * two seconds after a page finishes. On Android M and above the fragment asks for storage and
 * contacts permission, and the callback stores each answer as 1 or 0 through SPUtil.
 */
package com.SolsaNia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SolsaNia.appcontext.SPUtil;
import com.example.test_webview_demo.utils.X5WebView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("NewApi")
public class WorkFragment extends Fragment{

    private X5WebView wv_work;
    private ProgressDialog dialog;
    /**
     * Kept as a field so initReceiver can unregister the earlier instance when the view is
     * rebuilt, and onDestroy can unregister it at the end.
     */
    private UpdateDataReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_work, container, false);
        // initView must run before the receiver is registered, because onReceive calls loadUrl on
        // wv_work, and initView assigns that field.
        initView(view);
        //初始化广播接收者
        initReceiver();
        return view;
    }

    private void initReceiver() {
        //视图重建时先解注册上一个接收者
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new UpdateDataReceiver();
        // Only broadcasts sent with exactly this action string reach the receiver, so the sender
        // must use the same string.
        IntentFilter filter = new IntentFilter("com.szdc.ying.workdata");
        getActivity().registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解注册
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wv_work!=null){
            // Reloads the current page each time the fragment resumes, so changes made in other
            // screens show when the user comes back; the null check covers a resume before
            // initView has run.
            wv_work.reload();
        }

    }

    private void initView(View view) {
        //显示正在加载
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在加载,请稍候...");
        dialog.show();
        wv_work = (X5WebView) view.findViewById(R.id.web_work);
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
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);

        // The permission request is made in the middle of setup, and its answer arrives later in
        // onRequestPermissionsResult; the page load below does not wait for it.
        checkpermision();
        // Long.MAX_VALUE places no size limit on the application cache.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        wv_work.requestFocusFromTouch();
        // The query string uses the uid and tid stored in SPUtil at this moment. The reload in
        // onResume reuses this same address, so a tid changed later only takes effect on a new
        // loadUrl, such as the one in UpdateDataReceiver.
        wv_work.loadUrl("http://v.portal.example/zhuoyue/myWork?uid="+SPUtil.instance.getUid(getActivity())+"&tid="+SPUtil.instance.getTid(getActivity()));
        String s = "http://v.portal.example/zhuoyue/myWork?uid="+SPUtil.instance.getUid(getActivity())+"&tid="+SPUtil.instance.getTid(getActivity());
        wv_work.setWebViewClient(new WebViewClient() {

            /**
             * 拦截网页里的链接,按链接打开对应界面,首页链接在当前webview里跳转
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order and the first substring match wins, so a URL that
                // contains both '/teammeet' and '/zhuoyue/index' opens MeetingActivity.
                if(url.trim().contains("/tool/products")){
                    Intent intent = new Intent(getActivity(), FriendActivity.class);
                    startActivity(intent);//启动程序
                } else if (url.trim().contains("/teammeet")){
                    //我的会议
                    Intent intent = new Intent(getActivity(),MeetingActivity.class);
                    //清空任务栈后启动
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // The hosting activity is also finished, so the user does not come back to it
                    // from the meeting screen.
                    getActivity().finish();
                } else if (url.trim().contains("/information/list")){
                    //名字列表
                    Intent intent = new Intent(getActivity(),NameListActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else if (url.trim().contains("/zhuoyue/index")){
                    //回到首页时在当前webview跳转
                    view.loadUrl(url);
                } else{
                    //其他链接在二级页面打开
                    Intent intent = new Intent(getActivity(), WorksecActivity.class);
                    // WorksecActivity receives the full clicked URL under the key "url".
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
                // Returning true in every branch stops the web view from navigating on its own;
                // only the index branch loads the URL into this view.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each page finish that happens while the dialog is still showing posts another
                // dismiss two seconds later; any extra dismiss on a dialog that is already closed
                // has no effect.
                if (dialog.isShowing()){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    },2000);
                }
            }
        });
    }



    private void checkpermision() {
        // 检查SDK版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // onRequestPermissionsResult matches this request code, 101, to recognise the answer
            // to this request.
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CONTACTS
            };
            //验证是否许可权限
            for (String str : permissions) {
                // The loop stops at the first permission that is not granted and requests the
                // whole array at once. The result arrays therefore keep this order: storage at
                // index 0 and contacts at index 1.
                if (getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    break;

                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //回调方法 (an interrupted request comes back with empty arrays and keeps nothing)
        if (requestCode == 101 && grantResults.length > 0) {
            // Index 0 is the storage permission, saved as the Bendi flag: 1 when granted, 0
            // otherwise.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SPUtil.instance.setBendi(getActivity(),1);
            } else {
                SPUtil.instance.setBendi(getActivity(),0);
            }
            // Index 1 is the contacts permission, saved as the call flag in the same 1-or-0 form.
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                SPUtil.instance.setCall(getActivity(),1);
            } else {
                SPUtil.instance.setCall(getActivity(),0);
            }
        } else {
            // Any other request code goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     *
     * 广播接收者,收到广播后重新加载工作页面
     */
    class UpdateDataReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the address from the current SPUtil values, so a tid changed elsewhere is
            // picked up here; the plain reload in onResume does not do this.
            wv_work.loadUrl("http://v.portal.example/zhuoyue/myWork?uid="+SPUtil.instance.getUid(getActivity())+"&tid="+SPUtil.instance.getTid(getActivity()));
        }
    }



}
