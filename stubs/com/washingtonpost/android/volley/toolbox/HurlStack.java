// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.toolbox.HurlStack): the
// real com.android.volley.toolbox.HurlStack (HttpURLConnection).
package com.washingtonpost.android.volley.toolbox;

/** HTTP stack over HttpURLConnection. */
public class HurlStack extends com.android.volley.toolbox.HurlStack {
}
