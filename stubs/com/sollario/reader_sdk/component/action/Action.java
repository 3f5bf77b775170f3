// Stand-in for com.sollario.reader_sdk.component.action.Action of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.action;

import java.io.Serializable;
import java.util.HashMap;

/** A message between the reader's parts: a name, where it came from and named parameters. */
public class Action implements Serializable {
    /** What happened or what is asked for. */
    public enum ActionName {
        ACCESS_CHECK_USER, ACCESS_CHECK_USER_FAILED, ACCOUNT_DELETED, ACCOUNT_REGISTERED, ADD_BOOKMARK,
        APP_JSON_READY, APP_LANGUAGE_UPDATED, APP_THEME_UPDATED, ARTICLE_SELECTED, AUTO_DELETE_DOWNLOADS_DATE,
        BLOCK_FURTHER_ACTIONS, BLOCK_READER_TOUCH_DIALOG, BLOCK_READER_TOUCH_PAGE_BROWSER, BOOKMARK_ADDED,
        BOOKMARK_REMOVED, CLOSE_VIEW, CUSTOM_ACTION, DELETED_EDITION, DELETE_EDITION, DISPLAYED_EDITION, DO_SEARCH,
        DOWNLOAD_EDITION_FINISHED, DOWNLOAD_EDITION_STARTED, DOWNLOAD_PAGE, EDITION_LOADED, FONT_ADJUSTER,
        INITIALIZATION_STARTED, LOGIN_FAILED, LOGIN_LOGOUT, LOGIN_SUCCESS, NOT_SUPPORTED, OPEN_BOOKMARK,
        OPEN_CUSTOM_MENU, OPEN_CUSTOM_VIEW, OPEN_EMAIL, OPEN_GALLERY, OPEN_MEDIA_OBJ, OPEN_POPUP, OPEN_SAVED_PAGE, OPEN_URI,
        OPEN_VIDEO, PAGEBROWSER_VISBILITY_CHANGED, PAGE_CHANGED, PAGE_LOAD_FAILED, PAGE_VIEW, PAGE_VIEWED,
        PRINT_PAGE, READER_BACK_BUTTON_PRESSED, READER_BACK_KEY_PRESSED, READER_MODE_UPDATED, REGISTER_ACCOUNT,
        REMOVE_BOOKMARK, RESTART, SECTION_SELECTED, SETTINGS_UPDATED, SHARE_PAGE, SHOWN_VIEW, TOGGLE_FIT_TO_WIDTH,
        TOGGLE_PAGE_MODE, TOGGLE_TTS_DIALOG, TOOLBAR_CHANGED, UPDATED_FIT_TO_WIDTH, UPDATE_SETTING;

        /** The name as configs write it: the constant in lower camel case ("openCustomView"). */
        public String getConfigName() {
            StringBuilder out = new StringBuilder();
            boolean upper = false;
            for (char c : name().toLowerCase(java.util.Locale.ROOT).toCharArray()) {
                if (c == '_') {
                    upper = true;
                } else {
                    out.append(upper ? Character.toUpperCase(c) : c);
                    upper = false;
                }
            }
            return out.toString();
        }

        /** The key the action is tracked under when no event is mapped for it: its config name. */
        public String getTrackingKey() {
            return getConfigName();
        }

        /** The action with the config name (or constant name), or null. */
        public static ActionName fromConfigName(String configName) {
            for (ActionName n : values()) {
                if (n.getConfigName().equals(configName) || n.name().equals(configName)) return n;
            }
            return null;
        }
    }

    /** Names of the parameters an action carries. */
    public enum ActionParam {
        APPLICATION_GUID, BOOKMARK, CONTENT, CUSTOM_ACTION_NAME, CUSTOM_VIEW, DATE, DURATION, EDITION,
        EDITION_GUID, EDITION_NAME, EMAIL, EVENT_NAME, EXCEPTION, FIT_TO_WIDTH, FLAG, FONT_SIZE, FORCE_NOTIFY,
        GALLERY_SOURCEID, IS_BOOKMARKED, IS_BOOKMARKED_STATE, IS_DOWNLOADED, IS_DOWNLOADED_STATE, MEDIA_OBJECT,
        MEDIA_OBJECTS, MEDIA_PROGRESS, MIME_TYPE, PAGE, PAGE_COUNT, PAGE_GUID, PAGE_INDEX, PAGE_NUM, PAGE_TYPE,
        POPUPS, POPUP_ID, PUBLICATION_GUID, PUBLICATION_NAME, PUBLISHED_DATE, PULLOUT, QUERY, SECTION_NAME,
        STATE, TITLE, URI, VALUE, VISIBILITY;

        /** The key a tracked event carries the parameter under ("%EDITION_GUID%"). */
        public String getTrackingKey() {
            return "%" + name() + "%";
        }
    }

    public ActionName name;
    public String origin;
    public HashMap<ActionParam, Object> params = new HashMap<>();
    /** Delivered even to observers that are disabled. */
    public boolean forceNotify;

    public Action() {}

    public Action(ActionName name, String origin) {
        this.name = name;
        this.origin = origin;
    }

    public Action(ActionName name, String origin, HashMap<ActionParam, Object> params) {
        this(name, origin);
        if (params != null) this.params = params;
    }

    public Action(ActionName name, String origin, ActionParam param, Object value) {
        this(name, origin);
        addParam(param, value);
    }

    /** A copy of the other action (its parameters in a new map). */
    public Action(Action other) {
        if (other != null) {
            name = other.name;
            origin = other.origin;
            forceNotify = other.forceNotify;
            if (other.params != null) params = new HashMap<>(other.params);
        }
    }

    /**
     * An action from its config form: the name is an ActionName config name (or constant name),
     * argument keys are ActionParam constant names; unknown ones are left out.
     */
    public Action(com.sollario.reader_sdk.component.object.config.PSConfigAction config) {
        if (config == null) return;
        name = ActionName.fromConfigName(config.name);
        if (config.args != null) {
            for (java.util.Map.Entry<String, Object> arg : config.args.entrySet()) {
                try {
                    params.put(ActionParam.valueOf(arg.getKey()), arg.getValue());
                } catch (IllegalArgumentException ignored) {
                    // not a parameter the reader knows
                }
            }
        }
    }

    public ActionName getName() { return name; }
    public void setName(ActionName name) { this.name = name; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public HashMap<ActionParam, Object> getParams() { return params; }
    public void setParams(HashMap<ActionParam, Object> params) { this.params = params; }
    public Object getParam(ActionParam param) { return params != null ? params.get(param) : null; }
    public void setForceNotify(boolean forceNotify) { this.forceNotify = forceNotify; }

    public Action addParam(ActionParam param, Object value) {
        if (params == null) params = new HashMap<>();
        params.put(param, value);
        return this;
    }

    @Override
    public String toString() {
        return "Action{" + name + " from " + origin + " " + params + "}";
    }
}
