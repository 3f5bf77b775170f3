// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfRearCoverFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

/** A page fragment for the back cover, shown as a plain view. */
public class PSPdfRearCoverFragment extends PSPdfPageFragment {
    @Override
    public String getPageTypeDef() {
        return "rearCover";
    }
}
