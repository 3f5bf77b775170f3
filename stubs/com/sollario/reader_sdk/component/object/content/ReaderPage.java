// Stand-in for com.sollario.reader_sdk.component.object.content.ReaderPage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A replica (print) page of an edition. */
public class ReaderPage extends BaseReaderPage {
}
