/*
 * Builds the actions that leave the card list: one to the camera carrying an int under "graphId",
 * and one to a card's detail carrying its id. Both go through the package-private Action, which
 * pairs an action id with a prepared Bundle. The card detail and rename actions share withCardId,
 * so the key stays "cardId" for both argument readers.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class YourCardsFragmentDirections {
  @NonNull
  public static NavDirections actionYourCardsFragmentToCameraFragment(int graphId) {
    Bundle arguments = new Bundle();
    arguments.putInt("graphId", graphId);
    return new Action(R.id.action_yourCardsFragment_to_cameraFragment, arguments);
  }

  @NonNull
  public static NavDirections actionYourCardsFragmentToCardDetailFragment(@NonNull String cardId) {
    return Action.withCardId(R.id.action_yourCardsFragment_to_cardDetailFragment, cardId);
  }

  /**
   * An action id with the arguments it carries.
   */
  static class Action implements NavDirections {
    private final int actionId;
    private final Bundle arguments;

    Action(int actionId, Bundle arguments) {
      this.actionId = actionId;
      this.arguments = arguments;
    }

    static Action withCardId(int actionId, @NonNull String cardId) {
      Bundle arguments = new Bundle();
      arguments.putString("cardId", cardId);
      return new Action(actionId, arguments);
    }

    @Override
    public int getActionId() {
      return actionId;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      return arguments;
    }
  }
}
