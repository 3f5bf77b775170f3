// Stand-in for the security manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;

/**
 * The reader's entitlement state as the host app reports it (logged in, registered, subscribed).
 * All start false; access to an edition needs a subscription. Nothing here grants access by itself.
 */
public class PSSecurityManager {
    private static final String TAG = "PS_SecurityManager";

    private final ReaderManager readerManager;
    private boolean loggedIn;
    private boolean registered;
    private boolean subscription;

    public PSSecurityManager(ReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    public boolean isLoggedIn() { return loggedIn; }
    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }
    public boolean isRegistered() { return registered; }
    public void setRegistered(boolean registered) { this.registered = registered; }
    public boolean hasSubscription() { return subscription; }
    public void setSubscription(boolean subscription) { this.subscription = subscription; }

    /** Whether the user may open or download the edition: only with a subscription. */
    /** Whether the edition may be read (hasAccess without a download). */
    public boolean hasAccess(String product, String editionGuid, String publicationId) {
        return hasAccess(product, false, editionGuid, publicationId);
    }

    public boolean hasAccess(String product, boolean download, String editionGuid, String publicationId) {
        return hasSubscription();
    }

    /**
     * Tells the host (ACCESS_CHECK_USER_FAILED with the response as STATE) so it can sign the user
     * in or sell a subscription, then answers with the access the user has afterwards.
     */
    public void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE response, ISecurityCheckListener.IAccessCheckListener listener) {
        boolean valid = askHost(response);
        if (listener != null) listener.onAccess(valid, valid ? ISecurityCheckListener.ACCESS_RESPONSE.VALID_ACCESS : response, valid ? null : message());
    }

    public void notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE response, ISecurityCheckListener.AccessResultListener listener) {
        boolean valid = askHost(response);
        if (listener != null) listener.onResult(new ISecurityCheckListener.AccessResult(valid, valid ? null : message()));
    }

    private boolean askHost(ISecurityCheckListener.ACCESS_RESPONSE response) {
        Action action = new Action(Action.ActionName.ACCESS_CHECK_USER_FAILED, TAG);
        action.addParam(Action.ActionParam.STATE, response);
        readerManager.getActionManager().notify(action);
        return hasAccess(null, false, null, null);
    }

    private String message() {
        return readerManager.getApplicationContext().getString(R.string.ps_reader_noAccess);
    }
}
