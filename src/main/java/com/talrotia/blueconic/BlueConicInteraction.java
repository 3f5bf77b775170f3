/*
 * Plugin that forwards a BlueConic interaction's parameters to JavaScript. init must run first,
 * because onLoad reads from the stored interaction context. onLoad caches the parameters,
 * interaction id and position id, then emits them as "onReceivedBlueConicPluginParameters".
 * onDestroy re-emits those same cached values as "onBlueConicPluginDestroyed".
 */
package com.talrotia.blueconic;

import com.blueconic.BlueConicClient;

import java.util.List;
import java.util.Map;

public class BlueConicInteraction implements BlueConicClient.Plugin {

  private BlueConicClient blueConicClient;
  private BlueConicClient.InteractionContext interactionContext;
  private Map<String, List<String>> parameters;
  private String interactionId;
  private String positionId;

  @Override
  public void init(BlueConicClient client, BlueConicClient.InteractionContext context) {
    this.blueConicClient = client;
    this.interactionContext = context;
  }

  @Override
  public void onLoad() {
    parameters = interactionContext.getParameters();
    interactionId = interactionContext.getInteractionId();
    positionId = interactionContext.getPositionIdentifier();

    // positionId may be null; only missing parameters or a missing interaction id suppress the
    // event.
    if (parameters != null && interactionId != null) {
      BlueConicClientModule.publishDialogueEvent(parameters, interactionId, positionId, "onReceivedBlueConicPluginParameters");
    }
  }

  @Override
  public void onDestroy() {
    // Uses the values cached in onLoad, so nothing is sent if onLoad never ran or found them null.
    if (parameters != null && interactionId != null) {
      BlueConicClientModule.publishDialogueEvent(parameters, interactionId, positionId, "onBlueConicPluginDestroyed");
    }
  }
}
