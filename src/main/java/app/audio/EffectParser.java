package app.audio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the effect list: a JSON array of objects with id, name, pitch (semitones), tempo (percent
 * change), the reverse, echo and flanger switches, and optional reverb (mix, time, high-frequency
 * ratio) and eq (centre, bandwidth, gain) triples.
 */
public class EffectParser {
    public static final String TAG = EffectParser.class.getSimpleName();

    /**
     * Returns null where the text is missing or is not such a list.
     */
    public static ArrayList<EffectItem> parse(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            ArrayList<EffectItem> effects = new ArrayList<EffectItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                EffectItem effect = new EffectItem(object.getString("id"), object.getString("name"),
                        object.optInt("pitch"), (float) object.optDouble("tempo", 0));
                effect.setReverse(object.optBoolean("reverse"));
                effect.setEcho(object.optBoolean("echo"));
                effect.setFlanger(object.optBoolean("flanger"));
                effect.setReverbValues(readTriple(object.optJSONArray("reverb")));
                effect.setEqValues(readTriple(object.optJSONArray("eq")));
                effects.add(effect);
            }
            return effects;
        } catch (JSONException e) {
            Logger.log(TAG, "parse error: " + e.getMessage());
            return null;
        }
    }

    private static float[] readTriple(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        return new float[]{(float) array.getDouble(0), (float) array.getDouble(1), (float) array.getDouble(2)};
    }
}
