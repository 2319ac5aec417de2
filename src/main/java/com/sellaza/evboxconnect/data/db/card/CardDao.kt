package com.sellaza.evboxconnect.data.db.card

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CardDao {

    /**
     * Cards are keyed by (idTag, deviceId), so re-adding the same card for a device fails with a
     * constraint error and keeps the stored row, alias included.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insertCard(card: CardEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCards(cards: List<CardEntity>)

    @Query("SELECT * FROM card WHERE deviceId == :deviceId AND idTag == :idTag")
    fun getCard(deviceId: String, idTag: String): CardEntity?

    @Query("SELECT * FROM card WHERE deviceId == :deviceId")
    fun getCardsByDevice(deviceId: String): List<CardEntity>

    @Query("DELETE FROM card WHERE deviceId == :deviceId AND idTag IN (:idsToRemove)")
    fun deleteCards(deviceId: String, idsToRemove: Set<String>)

    @Query("DELETE FROM card WHERE deviceId == :deviceId")
    fun deleteCardsByDevice(deviceId: String)

    @Query("UPDATE card SET alias = :alias WHERE idTag == :idTag AND deviceId == :deviceId")
    fun updateAlias(deviceId: String, idTag: String, alias: String?)

    // Replaces all stored cards of the device with the given ones
    fun replaceCards(cards: List<CardEntity>, deviceId: String) {
        // The delete runs first so cards missing from the list are removed; an empty list leaves
        // the device with no cards.
        deleteCardsByDevice(deviceId)
        insertCards(cards)
    }

    /**
     * Same delete with the argument order used by the card use cases.
     */
    fun deleteCards(idsToRemove: Set<String>, deviceId: String){
        deleteCards(deviceId, idsToRemove)
    }
}
