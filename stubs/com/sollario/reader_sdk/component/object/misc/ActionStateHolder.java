// Stand-in for com.sollario.reader_sdk.component.object.misc.ActionStateHolder of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.misc;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

import java.util.ArrayList;

/** Actions waiting to be sent together with the item states they set. */
public class ActionStateHolder {
    public ArrayList<Action> mActions;
    /** The state each action sets, at the same index. */
    public ArrayList<PSConfigItemState.ITEM_STATE> mStates;
}
