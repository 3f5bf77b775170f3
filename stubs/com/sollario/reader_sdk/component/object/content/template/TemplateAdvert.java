// Stand-in for the advert of a template page in the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.object.content.template;

import java.io.Serializable;
import java.util.Map;

/** An advert of a template page: its image config for each orientation ("portrait", "landscape"). */
public class TemplateAdvert implements Serializable {
    public Map<String, Config> orientation;

    /** The advert for one orientation: its content (image) URL, its link and where it is stored. */
    public static class Config implements Serializable {
        public String contentUrl;
        public String url;
        public Map<String, RemoteConfig> remoteConfigs;
    }

    /** A store of the advert image ("s3"): the domain it is served from and its key there. */
    public static class RemoteConfig implements Serializable {
        public String maskedDomain;
        public String key;
    }
}
