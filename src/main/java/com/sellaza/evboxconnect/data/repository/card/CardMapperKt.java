/*
 * Maps a card to a database entity tied to the given device id, keeping only the card's id tag.
 */
package com.sellaza.evboxconnect.data.repository.card;

import com.sellaza.evboxconfiguration.domain.models.EVBCard;
import com.sellaza.evboxconnect.data.db.card.CardEntity;

public final class CardMapperKt {
    public static final CardEntity toCardEntity(EVBCard card, String deviceId) {
        return new CardEntity(card.getIdTag(), null, deviceId);
    }
}
