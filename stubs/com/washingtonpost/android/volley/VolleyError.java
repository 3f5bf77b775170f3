// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.VolleyError): a subclass of
// the real com.android.volley.VolleyError.
package com.washingtonpost.android.volley;

/** The fork's error type; a real Volley error is kept as its cause. */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(com.android.volley.VolleyError cause) {
        super(cause.getMessage(), cause);
    }
}
