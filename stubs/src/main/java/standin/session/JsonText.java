// Stand-in for the game's text deserializer: turns the JSON text a server sends into a Text
// (text, extra, color as a name or #hex, bold, click_event / clickEvent run or suggest command).
package standin.session;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

public final class JsonText {
    private JsonText() {}

    public static class_2561 parse(String json) {
        return fromJson(JsonParser.parseString(json));
    }

    private static class_5250 fromJson(JsonElement e) {
        if (e.isJsonPrimitive()) return class_2561.method_43470(e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            class_5250 first = fromJson(a.get(0));
            for (int i = 1; i < a.size(); i++) first.method_10852(fromJson(a.get(i)));
            return first;
        }
        JsonObject o = e.getAsJsonObject();
        class_5250 text = class_2561.method_43470(o.has("text") ? o.get("text").getAsString() : "");
        // Only text, color, bold, click_event/clickEvent and extra are read here. Other keys the
        // game understands, such as italic, translate or hover_event, are ignored.
        class_2583 style = class_2583.field_24360;
        if (o.has("color")) {
            class_5251 color = class_5251.parse(o.get("color").getAsString());
            if (color == null) throw new IllegalArgumentException("unknown colour " + o.get("color"));
            style = style.method_27703(color);
        }
        if (o.has("bold")) style = style.method_10982(o.get("bold").getAsBoolean());
        JsonObject click = o.has("click_event") ? o.getAsJsonObject("click_event") : o.has("clickEvent") ? o.getAsJsonObject("clickEvent") : null;
        if (click != null) {
            String command = (click.has("command") ? click.get("command") : click.get("value")).getAsString();
            style = style.method_10958(switch (click.get("action").getAsString()) {
                case "run_command" -> new class_2558.class_10609(command);
                case "suggest_command" -> new class_2558.class_10610(command);
                // Actions such as open_url or copy_to_clipboard give no click event here, while
                // the game keeps them.
                default -> null;
            });
        }
        text.method_10862(style);
        if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) text.method_10852(fromJson(x));
        return text;
    }
}
