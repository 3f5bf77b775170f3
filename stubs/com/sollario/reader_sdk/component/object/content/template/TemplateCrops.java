// Stand-in for the image crops of the e-newspaper reader engine's template articles (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.object.content.template;

import java.io.Serializable;

/** The crops of an article image: square (1:1), portrait (2:3) and landscape (3:2). */
public class TemplateCrops implements Serializable {
    public Crop crop11;
    public Crop crop23;
    public Crop crop32;

    /** One crop: its image URL and the small version's. */
    public static class Crop implements Serializable {
        public String url;
        public String urlSmall;
    }
}
