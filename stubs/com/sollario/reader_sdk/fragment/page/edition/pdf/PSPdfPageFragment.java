// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfPageFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.View;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import com.sollario.reader_sdk.widget.PSPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A page of an edition shown as a plain view (PSPageView; there is no PDF renderer). It loads its
 * page group's content through PageFragment and shows it; PRINT_PAGE prints the page view.
 */
public class PSPdfPageFragment extends PageFragment implements IActionListener {
    public PSPageView mPdfViewCtrl;
    public boolean mDoubleTapEnable = true;

    @Override
    public int getLayout() {
        return R.layout.ps_page_plain;
    }

    @Override
    public View getContentView() {
        return mPdfViewCtrl;
    }

    /** The edition the page belongs to. */
    @Override
    public String getUniqueId() {
        return mEditionGuid;
    }

    @Override
    public void setupViews(View rootView) {
        mPdfViewCtrl = rootView.findViewById(R.id.ps_page_view);
        super.setupViews(rootView);
        if (mPdfViewCtrl != null) mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable);
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
        ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
    }

    @Override
    public void loadContent() {
        loadContent(new IContentManager.IContentListener<PageGroup>() {
            @Override
            public void deliverContent(PageGroup group) {
                if (mUIHandler != null) mUIHandler.post(() -> showGroup(group));
            }

            @Override
            public void failed(ContentException exception) {
                onPageLoadFailed(exception);
            }
        });
    }

    private void showGroup(PageGroup group) {
        if (!usable() || mPdfViewCtrl == null || group == null) return;
        mPdfViewCtrl.showPages(group.getLeft(), group.getRight());
        onPageContentLoaded(group);
    }

    /** A content file given directly: shown as the left page's content. */
    @Override
    public void loadPageContent(File content) {
        if (mContent == null || content == null) return;
        byte[] bytes = ReaderManagerInstance.getInstance().getCacheManager().getCachedBytesFromDisk(content.getPath(), false);
        if (bytes == null) {
            onPageLoadFailed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, getLogTag()));
            return;
        }
        mContent.addContent(new com.sollario.reader_sdk.component.object.content.ByteContent(mContent.getLeft().getId(), content.getPath(), bytes));
        showGroup(mContent);
    }

    /** Prints the page view as a one-page PDF through the system print service. */
    @Override
    public void printPage(SimpleContent<?> pageContent) {
        View view = mPdfViewCtrl;
        Context context = getContext();
        if (view == null || context == null) return;
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(getClass().getSimpleName(), new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("page.pdf").setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
                PdfDocument document = new PdfDocument();
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), 1).create());
                Canvas canvas = page.getCanvas();
                view.draw(canvas);
                document.finishPage(page);
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    document.writeTo(out);
                    callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    document.close();
                }
            }
        }, null);
    }

    /** PRINT_PAGE prints this page when it is the one in view. */
    @Override
    public boolean handleAction(Action action) {
        if (action == null || action.getName() != Action.ActionName.PRINT_PAGE || mContent == null || !isResumed()) return false;
        printPage();
        return true;
    }

    @Override
    public void onDestroy() {
        ReaderManager manager = ReaderManagerInstance.getInstance();
        if (manager != null) manager.getActionManager().removeObserver(this);
        super.onDestroy();
    }
}
