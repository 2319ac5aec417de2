/*
 * Reads the id of the card being renamed from the navigation bundle under "cardId", the key the
 * card detail action writes. fromBundle throws IllegalArgumentException when the key is absent or
 * holds null.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

public class CardRenameFragmentArgs implements NavArgs {
  private final String cardId;

  private CardRenameFragmentArgs(String cardId) {
    this.cardId = cardId;
  }

  @NonNull
  public static CardRenameFragmentArgs fromBundle(@NonNull Bundle bundle) {
    String cardId = bundle.getString("cardId");
    if (cardId == null) {
      throw new IllegalArgumentException("Required argument \"cardId\" is missing");
    }
    return new CardRenameFragmentArgs(cardId);
  }

  @NonNull
  public String getCardId() {
    return cardId;
  }
}
