// Stand-in for the maker's Volley fork (com.washingtonpost.android.volley.Response): its listener
// types, which extend the real com.android.volley.Response listeners so the real queue delivers to them.
package com.washingtonpost.android.volley;

/** Holder of the fork's response listener types. */
public final class Response {

    private Response() {
    }

    /** Receives a parsed response. */
    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    /** Receives an error as the fork's {@link VolleyError}. */
    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
        void onErrorResponse(VolleyError error);

        /** Errors of the real Volley are handed on wrapped in the fork's type. */
        @Override
        default void onErrorResponse(com.android.volley.VolleyError error) {
            onErrorResponse(error instanceof VolleyError ? (VolleyError) error : new VolleyError(error));
        }
    }
}
