// Stand-in for com.sollario.reader_sdk.component.object.content.ByteContent of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** Page content held as the downloaded bytes. */
public class ByteContent extends SimpleContent<byte[]> {
    public ByteContent(String id, String url, byte[] content) {
        super(id, url, content);
    }
}
