// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfCoverFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

/** A page fragment for the front cover, shown as a plain view. */
public class PSPdfCoverFragment extends PSPdfPageFragment {
    @Override
    public String getPageTypeDef() {
        return "cover";
    }
}
