// Stand-in for com.sollario.reader_sdk.component.text_to_speech.TTSData of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.text_to_speech;

/** What to read aloud: the page's id, title, text, language and a recorded audio URL if any. */
public class TTSData {
    public String id;
    public String title;
    public String text;
    public String language;
    public String audioUrl;
}
