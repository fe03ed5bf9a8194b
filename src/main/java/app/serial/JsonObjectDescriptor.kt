package app.serial

import builtins.MapSerializer
import descriptors.SerialDescriptor
import serialization.StringSerializer

/** Descriptor of a JSON object: a map from string keys to JSON elements, reported under its own serial name. */
public object JsonObjectDescriptor : SerialDescriptor by MapSerializer(StringSerializer, JsonElementSerializer).descriptor {
    /**
     * Only the serial name is overridden. Every other descriptor member comes from the
     * string-to-element map descriptor.
     */
    override val serialName: String = "kotlinx.serialization.json.JsonObject"
}
