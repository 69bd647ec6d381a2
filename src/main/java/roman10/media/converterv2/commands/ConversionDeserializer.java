/*
 * Rebuilds a saved Conversion from JSON by reading its integer "type" property and handing the
 * same JSON to Gson for the matching concrete subclass. This is needed because the abstract base
 * class cannot be instantiated directly.
 */
package roman10.media.converterv2.commands;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ConversionDeserializer implements JsonDeserializer<Conversion> {
    @Override
    public Conversion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Conversion conversion;
        switch (json.getAsJsonObject().get("type").getAsInt()) {
            case Conversion.TYPE_MULTI_OUTPUT:
                conversion = context.deserialize(json, MultiOutputsConversion.class);
                break;
            case Conversion.TYPE_MULTI_TRIAL:
                conversion = context.deserialize(json, MultiTrialConversion.class);
                break;
            // Any type value other than the two multi types, including TYPE_SINGLE, produces a
            // SingleConversion.
            default:
                conversion = context.deserialize(json, SingleConversion.class);
        }
        return conversion;
    }
}
