// Stand-in for com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.popup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.fragment.page.PageFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * An article (popup) page: its content is HTML shown by a PopupWebViewFragment in
 * webViewContainer. Plain text content is shown as a paragraph.
 */
public class PopupPageFragment extends PageFragment implements IActionListener {
    public PopupWebViewFragment mWebViewFragment;
    public ViewGroup mWebViewContainer;
    public WebView mTempWebView;
    public int mCurrentOrientation;
    public int mPreviousOrientation;

    @Override
    public int getLayout() {
        return R.layout.ps_popup_page;
    }

    @Override
    public String getUniqueId() {
        return mEditionGuid;
    }

    @Override
    public View getContentView() {
        return mWebViewContainer;
    }

    /** The fragment that shows the HTML; subclasses give their own. */
    public PopupWebViewFragment getWebViewFragment() {
        return new PopupWebViewFragment();
    }

    /** PRINT_PAGE prints the article in view. */
    @Override
    public boolean handleAction(Action action) {
        if (action == null || action.getName() != Action.ActionName.PRINT_PAGE || mContent == null || !isResumed()) return false;
        printPage();
        return true;
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
    }

    @Override
    public void onDestroy() {
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        super.onDestroy();
    }

    /** Makes the content readable before it shows; false when there is nothing to decrypt (plain content). */
    public boolean decrypt() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mPreviousOrientation = mCurrentOrientation;
    }

    @Override
    public void setupViews(View view) {
        mWebViewContainer = view.findViewById(R.id.webViewContainer);
        super.setupViews(view);
    }

    @Override
    public void loadContent() {
        loadContent(new IContentManager.IContentListener<PageGroup>() {
            @Override
            public void deliverContent(PageGroup group) {
                if (mUIHandler != null) mUIHandler.post(() -> {
                    if (usable()) {
                        decrypt();
                        loadWebView(group);
                    }
                });
            }

            @Override
            public void failed(ContentException exception) {
                onPageLoadFailed(exception);
            }
        });
    }

    /** Puts the page's HTML in the web view fragment and shows it. */
    public void loadWebView(PageGroup pageGroup) {
        if (!usable() || pageGroup == null || mWebViewContainer == null) return;
        BaseReaderPage page = pageGroup.getPage();
        Bundle args = new Bundle();
        args.putString("arg_edition_id", mEditionGuid);
        args.putString("popupContent", page.getId());
        args.putString("url", page.getUrl() != null ? page.getUrl() : "");
        ReaderManagerInstance.getInstance().getCourierManager().passObjectViaBundle(args, html(page), "popup" + page.getId());
        if (mWebViewFragment == null) mWebViewFragment = getWebViewFragment();
        mWebViewFragment.setArguments(args);
        if (!mWebViewFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.webViewContainer, mWebViewFragment).commitNow();
        } else {
            mWebViewFragment.setupArguments(args);
            mWebViewFragment.loadUrl();
        }
        onPageContentLoaded(pageGroup);
    }

    private static String html(BaseReaderPage page) {
        SimpleContent<?> content = page.getPageContent();
        Object value = content != null ? content.getContent() : null;
        if (value instanceof byte[]) return new String((byte[]) value, StandardCharsets.UTF_8);
        String text = value != null ? value.toString() : page.text != null ? page.text : "";
        return text.trim().startsWith("<") ? text : "<p>" + android.text.TextUtils.htmlEncode(text) + "</p>";
    }

    /** A content file given directly: its text is shown as the page. */
    @Override
    public void loadPageContent(File content) {
        if (mContent == null || content == null) return;
        byte[] bytes = ReaderManagerInstance.getInstance().getCacheManager().getCachedBytesFromDisk(content.getPath(), false);
        if (bytes == null) {
            onPageLoadFailed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, getLogTag()));
            return;
        }
        mContent.addContent(new com.sollario.reader_sdk.component.object.content.ByteContent(mContent.getLeft().getId(), content.getPath(), bytes));
        loadWebView(mContent);
    }

    /** Prints the article through the web view's print adapter. */
    @Override
    public void printPage(SimpleContent<?> pageContent) {
        WebView webView = mWebViewFragment != null ? mWebViewFragment.getWebView() : null;
        if (webView == null || getContext() == null) return;
        android.print.PrintManager printManager = (android.print.PrintManager) getContext().getSystemService(android.content.Context.PRINT_SERVICE);
        printManager.print(getClass().getSimpleName(), webView.createPrintDocumentAdapter(getClass().getSimpleName()), null);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPreviousOrientation = mCurrentOrientation;
        mCurrentOrientation = newConfig.orientation;
    }
}
