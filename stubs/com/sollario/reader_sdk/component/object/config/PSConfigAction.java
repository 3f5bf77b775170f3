// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigAction of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

import java.util.HashMap;

/** An action as the config names it: an action name and its arguments by parameter name. */
public class PSConfigAction {
    public String name;
    public HashMap<String, Object> args;
}
