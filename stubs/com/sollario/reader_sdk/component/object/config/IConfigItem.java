// Stand-in for com.sollario.reader_sdk.component.object.config.IConfigItem of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** An item of a toolbar or menu config: its type, size, colours and current state. */
public interface IConfigItem {
    String getType();

    int getSize();

    /** The item's background as a config colour string. */
    String getBackgroundColor();

    /** The id of the view that shows the item. */
    int getViewIdentifier();

    /** The state the item shows now (its label, colours and action). */
    PSConfigItemState getCurrentConfigItemState();

    /** Where the item goes in its menu (lower first). */
    default int getOrder() { return 0; }
}
