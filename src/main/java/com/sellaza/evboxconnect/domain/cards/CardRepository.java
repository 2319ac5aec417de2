package com.sellaza.evboxconnect.domain.cards;

import com.sellaza.evboxconfiguration.domain.models.EVBCard;
import com.sellaza.evboxconnect.data.db.card.CardEntity;
import com.sellaza.evboxconnect.domain.common.Either;
import com.sellaza.evboxconnect.domain.common.Failure;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend functions seen from Java: each returns the result or a suspension marker, and
 * results arrive as Either of a Failure or the value.
 */
public interface CardRepository {
  Object insertCard(CardEntity card, Continuation<? super Either<? extends Failure, CardEntity>> continuation);

  Object updateCard(String cardId, String name, String deviceId, Continuation<? super Either<? extends Failure, CardEntity>> continuation);

  Object deleteCard(String cardId, String deviceId, Continuation<? super Either<? extends Failure, CardEntity>> continuation);

  Object findCards(String deviceId, List<EVBCard> cards, Continuation<? super Either<? extends Failure, ? extends List<CardEntity>>> continuation);

  Object deleteCards(Set<String> cardIds, String deviceId, Continuation<? super Either<? extends Failure, Unit>> continuation);

  Object getCardName(String cardId, String deviceId, Continuation<? super Either<? extends Failure, String>> continuation);
}
