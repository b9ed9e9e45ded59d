/*
 * Shows a help page in a WebView under a header with a back button. onCreate binds views in init,
 * builds the Handler in registerHandler, then configures and loads the page in setWebView; this
 * order matters because the WebView callbacks post to that handler. A WebChromeClient turns page
 * alerts and confirms into native dialogs, and it starts a file picker whose result returns
 * through onActivityResult to the stored mUploadMessage. A WebViewClient sends tel: links to the
 * dialer, blocks navigation when MainActivity reports no network, and reports load errors as
 * toasts through the handler.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.evsatro.updatehelper.Global;

public class HelpInfoActivity extends BaseActivity implements OnClickListener {

    /**
     * Message codes posted to handler by the page callbacks. handleMessage acts only on LOAD_ERROR
     * and the literal 2015, so LOAD_ING and LOAD_COMPLETE produce no visible effect.
     */
    final int LOAD_ING = 99;
    final int LOAD_COMPLETE = 100;
    final int LOAD_ERROR = 101;
    final int LOAD_REWORK = 102;
    /**
     * Request code for the file picker, which onActivityResult uses to pick out the picker's
     * result.
     */
    public final int FILECHOOSER_RESULTCODE = 5173;//选择文件代码

    // 主界面标题
    private TextView headTextView;
    // 返回按钮
    private Button backButton;

    /**
     * Built on the main thread in registerHandler, so messages posted from WebView callbacks,
     * including background ones, are handled where toasts can be shown.
     */
    private Handler handler;
    private WebView webView;
    /**
     * Pending callback for the page's file input. It is set when the picker opens and cleared once
     * a result is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Read only in shouldInterceptRequest; the other callbacks consult MainActivity.haveNet
     * instead.
     */
    private boolean haveNet = true;
    //url的匹配规则。小写。页面地址匹配时清除所有history栈。
    private String[] clearHisUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wendang);

        init();
        registerHandler();

        // Within setWebView, only the package-info lookup for this app's own package can throw
        // this. The exception is logged and the screen stays open.
        try {
            setWebView();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void setWebView() throws NameNotFoundException{
        webView.setFadingEdgeLength(0);
        WebSettings wbs = webView.getSettings();
        wbs.setJavaScriptEnabled(true);
        wbs.setJavaScriptCanOpenWindowsAutomatically(true);
        wbs.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
        wbs.setAppCacheEnabled(true);
        wbs.setAllowFileAccess(true);
        wbs.setDomStorageEnabled(true);
        wbs.setGeolocationEnabled(true);
        wbs.setDefaultTextEncodingName("UTF-8");
        wbs.setSaveFormData(false);
        // Appends a fixed marker to the default User-Agent, so pages can recognise requests coming
        // from this app.
        String agent = wbs.getUserAgentString() + " /APPBT_ANDROID";
        wbs.setUserAgentString(agent);
        wbs.setSupportZoom(false);
        wbs.setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalFadingEdgeEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // 加载页面
        webView.loadUrl("https://docs.courier.example/home/doc/voice_set");
        String appName = this.getResources().getString(R.string.app_name);
        String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // The shorter overloads delegate to the three-argument version, passing null for the
            // values they lack.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, null, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // A null accept type lets the picker offer any MIME type. The chosen item comes
                // back to onActivityResult under FILECHOOSER_RESULTCODE.
                i.setType(acceptType == null ? "*/*" : acceptType);
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public ValueCallback<Uri> getValueCallback() {
                return mUploadMessage;
            }

            // Returning true tells the WebView this code handles the alert, so the JsResult must
            // be confirmed or cancelled. The OK button and the cancel listener each do one, which
            // releases the waiting page script.
            @SuppressLint("NewApi")
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                final JsResult resulttemp = result;
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(Global.appName).
                        setMessage(message).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resulttemp.confirm();
                                dialog.dismiss();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resulttemp.cancel();
                        dialog.dismiss();
                    }
                });

                builder.setIcon(R.drawable.ic_luacher28);

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            // Follows the alert pattern with a second button. OK confirms, while the cancel button
            // and a back-key dismissal both cancel, so the page's confirm() yields true only
            // through OK.
            @SuppressLint("NewApi")
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                final JsResult resulttemp = result;

                // 构建一个Builder来显示网页中的confirm对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(Global.appName).
                        setMessage(message).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resulttemp.confirm();
                                dialog.dismiss();
                            }
                        }).setNeutralButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resulttemp.cancel();
                                dialog.dismiss();
                            }
                        });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resulttemp.cancel();
                        dialog.dismiss();

                    }
                });

                builder.setIcon(R.drawable.ic_luacher28);

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;

            }

        });

        webView.setWebViewClient(new WebViewClient() {

            // Runs for every resource request, off the main thread, which is why the no-network
            // notice goes through the handler. The request itself still gets default handling.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                if (!haveNet) {
                    handler.sendEmptyMessage(2015);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handler.sendEmptyMessage(LOAD_ING);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link opens the dialer with the number filled in instead of loading in the
                // page. A missing dialer app is ignored, and true is returned either way so the
                // WebView never loads the link.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                    return true;
                }

                // When MainActivity reports no network, the navigation is cancelled and the error
                // toast is queued. Returning false lets the WebView load the URL itself.
                if (!MainActivity.haveNet) {
                    handler.sendEmptyMessage(2015);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Flushes cookies set by the page to persistent storage before completion is
                // signalled.
                CookieSyncManager.getInstance().sync();
                super.onPageFinished(view, url);
                handler.sendEmptyMessage(LOAD_COMPLETE);
                //清除history
                if (clearHisUrls == null)
                    return;
                for (String clearUrl : clearHisUrls) {
                    if (url.toLowerCase().matches(clearUrl)) {
                        webView.clearHistory();
                        break;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The toast shown for LOAD_ERROR depends on MainActivity.haveNet at the time it is
                // handled.
                handler.sendEmptyMessage(LOAD_ERROR);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    private void registerHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // When a network exists, 2015 and LOAD_ERROR show the same retry toast. When
                // MainActivity.haveNet is false, LOAD_ERROR instead asks the user to connect.
                switch (msg.what) {
                    case 2015:
                        Toast.makeText(HelpInfoActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        break;
                    case LOAD_ERROR:
                        if (!MainActivity.haveNet) {
                            Toast.makeText(HelpInfoActivity.this, "没有网络连接，请连接网络", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(HelpInfoActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run afterwards.
                return false;
            }
        });

    }

    /**
     * Has to run before setWebView, which uses the webView field assigned here.
     */
    private void init() {
        webView = (WebView) this.findViewById(R.id.wendang_webview);
        backButton = (Button) this.findViewById(R.id.head_back_button);// 标题的返回按钮
        headTextView = (TextView) this.findViewById(R.id.head_titleView);// 标题文字
        backButton.setOnClickListener(this);

        headTextView.setText("帮助中心");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null != mUploadMessage) {
                Uri result = null;
                // A cancelled picker or missing data yields null. It is still delivered, so the
                // page's file input is released and can open the picker again.
                if (intent != null && resultCode == RESULT_OK){
                    result = intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
                // Clearing the field keeps a later result from reaching a callback that has
                // already been answered.
                mUploadMessage = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back_button:
                finish();
                break;

        }
    }
}
