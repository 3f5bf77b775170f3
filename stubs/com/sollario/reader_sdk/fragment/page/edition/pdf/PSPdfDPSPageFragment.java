// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.PSPdfDPSPageFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

/** A page fragment for a double-page spread, shown as a plain view. */
public class PSPdfDPSPageFragment extends PSPdfPageFragment {
    @Override
    public String getPageTypeDef() {
        return "dps";
    }

    /** The kind of content the spread shows. */
    public String getContentType() {
        return "dps";
    }
}
