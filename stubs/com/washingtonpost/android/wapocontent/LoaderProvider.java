// Stand-in for the maker's content library (com.washingtonpost.android.wapocontent.LoaderProvider).
package com.washingtonpost.android.wapocontent;

/** Host (an activity) that hands out the content image loader. */
public interface LoaderProvider {
    ILoader loader();
}
