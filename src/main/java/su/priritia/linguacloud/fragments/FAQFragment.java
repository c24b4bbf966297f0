/*
 * Shows a bundled HTML FAQ in a WebView and, when an FAQ_TYPE argument is given, scrolls to the
 * element with that id once the page has loaded.
 */
package su.priritia.linguacloud.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import su.priritia.linguacloud.R;

public class FAQFragment extends BaseFragment {

    private static final String TAG = FAQFragment.class.getSimpleName();
    private static final String URL = "file:///android_res/raw/faq_ru.html";
    private WebView webView;
    private String faqType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        faqType = getArguments().getString("FAQ_TYPE");
        Log.i(TAG, "onCreate: ft " + faqType);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.FAQ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        setViews(view);
        loadHtml();

        return view;
    }

    private void loadHtml() {
        // JavaScript must be on for the javascript: URL in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(URL);
    }

    private void setViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Waits for onPageFinished because the target element does not exist before then.
                // It calls the page's own smoothScroll with its defaultScrollDuration; a null
                // faqType leaves the page at the top.
                if (faqType != null) {
                    view.loadUrl("javascript:smoothScroll(document.getElementById('" + faqType + "'), defaultScrollDuration)");
                }
            }
        });
    }
}
