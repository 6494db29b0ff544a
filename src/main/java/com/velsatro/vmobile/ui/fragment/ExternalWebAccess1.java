/*
 * Shows the learning site in a video-capable WebView, opened by POSTing the user's token to one of
 * four configured URLs. A DownloadListener sends files to the public Downloads folder through
 * DownloadManager. InsideWebViewClient hands document links to outside apps and drives a progress
 * bar that also gets updates from the chrome client. The chrome client switches the window in and
 * out of fullscreen for video. Back presses go first to the chrome client, then to the page
 * history.
 */
package com.velsatro.vmobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.auth.UserSession;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.widget.VideoEnabledWebChromeClient;
import com.velsatro.vmobile.ui.widget.VideoEnabledWebView;

import java.io.File;
import java.util.Observable;

import org.apache.http.util.EncodingUtils;

public class ExternalWebAccess1 extends FragmentBase {
    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    private ProgressBar progress;
    private UserCredentials credentials;

    public static Fragment newInstance(Context context) {
        Bundle params = new Bundle();

        ExternalWebAccess1 extWeb = (ExternalWebAccess1) Fragment.instantiate(context, ExternalWebAccess1.class.getName(), params);
        return extWeb;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "WrongViewCast" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.external_web_access_1, container, false);
        credentials = ((Home) getActivity()).getCredentials();

        // The heading text comes from a string resource id held by the session.
        String title = getResources().getString(UserSession.getInstance().getLmsTitleId());
        ((TextView)view.findViewById(R.id.search_title)).setText(title);

        webView = (VideoEnabledWebView)view.findViewById(R.id.webView);
        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        // Matches WebChromeClient progress, which runs from 0 to 100.
        progress.setMax(100);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        // Lollipop and later block mixed HTTP content on HTTPS pages and use a hardware layer;
        // KitKat uses a hardware layer; older versions fall to the software branch, whose test is
        // always true when reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                    String fileName = "";
                    if(!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("filename=")) {
                        // Takes the text after "filename=" up to the next ";" and strips quotes.
                        // For example, attachment; filename="notas.pdf"; size=10 yields notas.pdf.
                        fileName = contentDisposition.split("filename=")[1].split(";")[0].replace("filename=", "").replace("\"", "").trim();
                    }else{
                        // Without a usable header, the last URL path segment is used with any
                        // query cut off: /a/b/file.pdf?x=1 gives file.pdf.
                        fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        if(fileName.contains("?")){
                            fileName = fileName.substring(0, fileName.lastIndexOf("?"));
                        }
                    }
                    // Either result is reduced to a bare name before it is used as the destination
                    // in Downloads.
                    fileName = toBaseFileName(fileName, url, contentDisposition, mimetype);

                    request.allowScanningByMediaScanner();
                    // The system notification stays visible during the download and after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);

                    Toast.makeText(getContext(), getResources().getString(R.string.downloading_file), Toast.LENGTH_LONG).show();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });


        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup)view.findViewById(R.id.videoLayout);

        View loadingView = inflater.inflate(R.layout.view_loading_video, null);
        // Progress goes to the bar before the base class handles it.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView,
                (Home)getActivity()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                super.onProgressChanged(view,newProgress);
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    // Entering fullscreen hides the status bar and keeps the screen on; leaving
                    // clears both flags. The system UI flags are set only on ICE_CREAM_SANDWICH
                    // and later.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new InsideWebViewClient());
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        String url = getLmsURL();
        // The form body carries one field, token, whose value is the fixed prefix "Verga", a
        // space, and the session token, sent as UTF-8 bytes.
        String postData = "token=" + "Verga " + credentials.getToken();
        webView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));

        return view;
    }

    private static String toBaseFileName(String fileName, String url, String contentDisposition, String mimetype) {
        // Backslashes become slashes so File.getName keeps only the last segment:
        // "..\\x/report.pdf" becomes "report.pdf".
        String name = new File(fileName.replace('\\', '/')).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            // An empty, "." or ".." name is replaced by URLUtil's guess, which is also cut to its
            // last segment.
            name = new File(URLUtil.guessFileName(url, contentDisposition, mimetype).replace('\\', '/')).getName();
        }
        return name;
    }

    private String getLmsURL(){
        // Boolean.parseBoolean is true only for "true", ignoring case; any other resource text
        // picks the non-approval URLs.
        Boolean isApproval = Boolean.parseBoolean(VMApplication.getAppContext().getString(R.string.is_approval));
        // Session URL id "1" keeps the first URL; any other id switches to the second, giving four
        // possible URLs in total.
        Boolean useUrl1 = UserSession.getInstance().getUrlId().equals("1");

        // URL base
        String url = (isApproval ? getResources().getString(R.string.external_web_access_url_approval_1) :
                getResources().getString(R.string.external_web_access_url_1));

        // Segunda URL quando a sessão não usa a primeira
        if(!useUrl1){
            url = (isApproval ? getResources().getString(R.string.external_web_access_url_approval_2) :
                    getResources().getString(R.string.external_web_access_url_2));
        }

        return url;
    }

    @Override
    public boolean canBack() {
        // Returns false when the show-in-tab-bar resource is "true", and true otherwise.
        return !Boolean.parseBoolean(VMApplication.getInstance().getResources().getString(R.string.external_web_access_show_in_tab_bar));
    }

    @Override
    public boolean cancelCloseApp() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the back press first; only if it does not handle it does the page
        // go back. With no history, nothing happens.
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Passes the fragment's pause and resume on to the WebView.
        webView.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override public void onStop() {
        super.onStop();
        // Any load still running stops when the fragment stops.
        webView.stopLoading();
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    private class InsideWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean success = false;
            try {
                // String.valueOf turns a null path into "null", so URLs without a path fall
                // through to the WebView.
                String path = String.valueOf(Uri.parse(url).getPath()).toLowerCase();
                if (path.endsWith(".pdf") || path.endsWith(".ppt") || path.endsWith(".pptx") || path.endsWith(".doc") || path.endsWith(".docx") ||
                    path.endsWith(".xls") || path.endsWith(".xlsx")) {
                    // PDF and Office links open in an outside app. Returning true stops the
                    // WebView from loading them; if no app is found, false is returned and the
                    // WebView loads the URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                    success = true;
                }
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
            }
            return success;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is reset and shown on each page start, then filled and hidden on finish.
            progress.setProgress(0);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.setProgress(100);
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows a short toast on a load error; the bar is left as it is.
            Toast.makeText(getContext(), "Não foi possível carregar a página!", Toast.LENGTH_SHORT).show();
        }

    }
}
