package com.norlavik.server.rest;

import com.norlavik.model.Building;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Serializes a Building in terms of its ID, or as null if there is no Building.
 */
public class JsonBuildingSerializer extends JsonSerializer<Building> {
    @Override
    public void serialize(Building value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        if (value != null) {
            // Precondition: a non-null Building must have a non-null id, otherwise unboxing throws
            // here.
            jgen.writeNumber(value.getId().longValue());
        } else {
            // A missing building is written as JSON null rather than omitting the field.
            jgen.writeNull();
        }
    }
}
