// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigItemState of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

/** One look of a bar or menu item (label, icon URL, colours, margins) and the action a tap sends. */
public class PSConfigItemState implements Cloneable {
    /** Which state of an item is meant. */
    public enum ITEM_STATE { DEFAULT, ACTIVE, INACTIVE, DELETING }

    public String label;
    public String url;
    public PSConfigAction action;
    public int backgroundColor;
    public int textColor;
    /** The colour the item's icon is tinted with; 0 for none. */
    public int tintColor;
    public boolean enabled = true;
    /** A state the host names itself, not one of ITEM_STATE. */
    public boolean isCustom;
    public int mMarginLeft;
    public int mMarginRight;

    /** A copy with its own action. */
    @Override
    public PSConfigItemState clone() {
        try {
            PSConfigItemState copy = (PSConfigItemState) super.clone();
            if (action != null) {
                copy.action = new PSConfigAction();
                copy.action.name = action.name;
                copy.action.args = action.args != null ? new java.util.HashMap<>(action.args) : null;
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
