package com.norlavik.server.rest;

import com.norlavik.model.Building;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Allows Jackson to deserialize a Building from its ID instead of creating a full Building object
 * by parsing properties from JSON.
 */
public class JsonBuildingDeserializer extends JsonDeserializer<Building> {
    @Override
    public Building deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        // Only the id is filled in; the other fields stay at their defaults, so callers must look
        // the building up by id before using anything else.
        Building building = new Building();
        building.setId(jsonParser.getLongValue());
        return building;
    }
}
