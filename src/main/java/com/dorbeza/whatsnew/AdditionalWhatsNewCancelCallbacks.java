/*
 * Holds the helper that both this cancel path and AdditionalWhatsNewContinueClickListener use.
 * That listener casts the fragment's callbacks to this class to reach the helper.
 */
package com.dorbeza.whatsnew;

/**
 * Close and back handler of the follow-up dialog: counts it as shown (which closes it), then lets
 * the main dialog follow, as the dialog's continue action does.
 */
class AdditionalWhatsNewCancelCallbacks implements AdditionalWhatsNewFragment.WhatsNewDialogCallbacks {
    public final WhatsNewHelper helper;

    public AdditionalWhatsNewCancelCallbacks(WhatsNewHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onCancel() {
        WhatsNewHelper.markAdditionalShown(helper);
        helper.show();
    }
}
