/*
 * Reads the id of the card to show from the navigation bundle under the key "cardId". fromBundle
 * is the only path to an instance, and it throws rather than build one without an id.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.card;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

public class CardDetailFragmentArgs implements NavArgs {
  private final String cardId;

  private CardDetailFragmentArgs(String cardId) {
    this.cardId = cardId;
  }

  @NonNull
  public static CardDetailFragmentArgs fromBundle(@NonNull Bundle bundle) {
    String cardId = bundle.getString("cardId");
    // A missing key and a stored null both land here.
    if (cardId == null) {
      throw new IllegalArgumentException("Required argument \"cardId\" is missing");
    }
    return new CardDetailFragmentArgs(cardId);
  }

  @NonNull
  public String getCardId() {
    return cardId;
  }
}
