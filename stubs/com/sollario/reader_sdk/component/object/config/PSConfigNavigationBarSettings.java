// Stand-in for the navigation bar settings of the e-newspaper reader engine's config (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.object.config;

/** How a bar looks: its background colour and height. */
public class PSConfigNavigationBarSettings {
    public int backgroundColor;
    public int height;
}
