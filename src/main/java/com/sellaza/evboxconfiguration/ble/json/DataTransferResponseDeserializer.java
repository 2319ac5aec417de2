/*
 * Jackson deserializer that reads the whole JSON object as a tree and builds a
 * DataTransferResponse from two fields. The flag is true when "status" is Accepted in any letter
 * case, and the data is the JSON text of "data". A missing parser, codec, object or field gives
 * false and an empty data string instead of an exception.
 */
package com.sellaza.evboxconfiguration.ble.json;

import com.sellaza.evboxconfiguration.EVBHelper;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import kotlin.text.StringsKt;

public final class DataTransferResponseDeserializer extends JsonDeserializer<EVBHelper.Companion.DataTransferResponse> {

    @Override
    public EVBHelper.Companion.DataTransferResponse deserialize(JsonParser parser, DeserializationContext context)
            throws IOException {
        TreeNode node = null;
        ObjectCodec codec = parser != null ? parser.getCodec() : null;
        if (codec != null) {
            node = codec.readTree(parser);
        }
        TreeNode statusNode = node != null ? node.get("status") : null;
        String status = statusNode != null ? statusNode.toString() : null;
        if (status == null) {
            status = "";
        }
        // The node's JSON text keeps the quotes of a string value, so the quotes are part of the
        // comparison: "status":"ACCEPTED" matches, while a bare number or a missing status does
        // not.
        boolean isAccepted = StringsKt.equals(status, "\"Accepted\"", true);
        String data = "";
        if (node != null) {
            TreeNode dataNode = node.get("data");
            if (dataNode != null) {
                // Data is kept as JSON text too, so a string value keeps its quotes and an object
                // comes out in its serialized form.
                String dataText = dataNode.toString();
                if (dataText != null) {
                    data = dataText;
                }
            }
        }
        return new EVBHelper.Companion.DataTransferResponse(isAccepted, data);
    }
}
