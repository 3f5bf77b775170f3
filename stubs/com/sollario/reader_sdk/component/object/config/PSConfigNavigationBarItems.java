// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.List;

/** The items of a bar, in order, and which of them sit left, in the middle and right. */
public class PSConfigNavigationBarItems {
    public List<IConfigItem> items = new ArrayList<>();
    public List<IConfigItem> left = new ArrayList<>();
    public List<IConfigItem> middle = new ArrayList<>();
    public List<IConfigItem> right = new ArrayList<>();

    public int getItemCount() { return items.size(); }
    public IConfigItem getItem(int index) { return items.get(index); }
}
