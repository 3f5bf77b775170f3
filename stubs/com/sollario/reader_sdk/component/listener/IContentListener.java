// Stand-in for com.sollario.reader_sdk.component.listener.IContentListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Publication;

/** Follows a publication load: the publication, progress, state, paywall and failures. */
public interface IContentListener {
    void success(Publication publication);

    void failed(ContentException exception);

    void stateChanged(boolean stateChanged);

    void progressUpdate(int taskPercentComplete, int totalPercentComplete, String description);

    void paywallEncountered(String paywallUrl, PaywallListener callback);

    void goToIssue(String publicationGuid, String editionGuid, int pageNumber);
}
