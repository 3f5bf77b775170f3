// Stand-in for com.sollario.reader_sdk.component.listener.IBrowsable of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

/** An item a user can browse to (an edition or a page): ids, labels, date and image. */
public interface IBrowsable {
    String getId();

    String getName();

    String getDisplayName();

    String getDate();

    long getLastModified();

    String getImage();

    String getEditionGuid();

    String getPubGuid();

    /** True when the display name should be shown instead of the formatted date. */
    boolean shouldUseCustomName();

    /** True when the item's content is encrypted. */
    default boolean isEncrypted() {
        return false;
    }
}
