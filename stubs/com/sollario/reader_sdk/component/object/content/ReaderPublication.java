// Stand-in for com.sollario.reader_sdk.component.object.content.ReaderPublication of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A publication as the reader loads it: a Publication with its editions. */
public class ReaderPublication extends Publication {
}
