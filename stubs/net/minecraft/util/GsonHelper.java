// Stand-in for Minecraft's GsonHelper: typed reads of JSON members.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    /**
     * Error messages here are shorter than vanilla's, which names the expected kind when a member
     * is absent and adds the found type when it has the wrong type; both throw
     * JsonSyntaxException.
     */
    private static JsonElement member(JsonObject o, String name) {
        if (!o.has(name)) throw new JsonSyntaxException("Missing " + name);
        return o.get(name);
    }

    /** getAsJsonObject */
    public static JsonObject m_13930_(JsonObject o, String name) {
        if (member(o, name) instanceof JsonObject j) return j;
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject");
    }

    /** getAsJsonArray */
    public static JsonArray m_13933_(JsonObject o, String name) {
        if (member(o, name) instanceof JsonArray j) return j;
        throw new JsonSyntaxException("Expected " + name + " to be a JsonArray");
    }

    /** getAsString */
    public static String m_13906_(JsonObject o, String name) {
        JsonElement e = member(o, name);
        if (e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string");
    }

    /** getAsString, with a default */
    public static String m_13851_(JsonObject o, String name, String fallback) { return o.has(name) ? m_13906_(o, name) : fallback; }

    /** getAsInt, with a default */
    public static int m_13824_(JsonObject o, String name, int fallback) {
        if (!o.has(name)) return fallback;
        JsonElement e = o.get(name);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsInt();
        throw new JsonSyntaxException("Expected " + name + " to be a Int");
    }
}
