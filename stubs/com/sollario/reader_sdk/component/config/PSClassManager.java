// Stand-in for the class manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.config;

/** Which classes the engine uses for its screens (set by the host). */
public class PSClassManager {
    private Class<?> popupsClass;

    /** The reader fragment class for popup (article) editions. */
    public Class<?> getPopupsClass() { return popupsClass; }
    public void setPopupsClass(Class<?> popupsClass) { this.popupsClass = popupsClass; }
}
