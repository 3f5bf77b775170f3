// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** Settings of a screen: colours (config colour strings) and grid columns. */
public class PSConfigGenericViewSettings {
    public String backgroundColor;
    public String textColor;
    public String buttonColor;
    public String buttonTextColor;
    public int columns;
}
