/*
 * Builds the action from card detail to renaming, reusing
 * YourCardsFragmentDirections.Action.withCardId so the id travels under the "cardId" key that
 * CardRenameFragmentArgs.fromBundle reads.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class CardDetailFragmentDirections {
  @NonNull
  public static NavDirections actionCardDetailFragmentToCardRenameFragment(@NonNull String cardId) {
    return YourCardsFragmentDirections.Action.withCardId(R.id.action_cardDetailFragment_to_cardRenameFragment, cardId);
  }
}
