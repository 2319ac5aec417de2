/*
 * Holds one card row: an idTag, an optional alias and the deviceId of the owning device; there are
 * no setters, so the values are fixed at construction.
 */
package com.sellaza.evboxconnect.data.db.card;

public final class CardEntity {
    private String idTag;
    private String alias;
    private String deviceId;

    public CardEntity(String idTag, String alias, String deviceId) {
        this.idTag = idTag;
        this.alias = alias;
        this.deviceId = deviceId;
    }

    /**
     * Fills all three fields with empty strings, not null.
     */
    public CardEntity() {
        this("", "", "");
    }

    public final String getAlias() {
        return this.alias;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getIdTag() {
        return this.idTag;
    }

    @Override
    public String toString() {
        return "CardEntity(idTag='" + this.idTag + "', alias='" + this.alias + "', deviceId='" + this.deviceId + "')";
    }
}
