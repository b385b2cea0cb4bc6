// Stand-in for the TBS (X5) demo's WebViewJavaScriptFunction: the JavaScript bridge interface
// that WorksecActivity implements.
package com.example.test_webview_demo.utils;

public interface WebViewJavaScriptFunction {

	void onJsFunctionCalled(String tag);
}
