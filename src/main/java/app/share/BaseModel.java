package app.share;

import android.util.Log;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the JSON models. Fields are written and read by Gson under the key that their
 * {@link JsonKey} or {@link JsonField} names (the field name when there is none); transient fields
 * are skipped. After Gson has read a model, {@link #fromJson(JSONObject)} lets the subclass read
 * what Gson cannot (types, nested models written by hand).
 */
public class BaseModel extends ListItem {

    /** Names each field after its JsonKey / JsonField, else after the field itself. */
    public static final FieldNamingStrategy NAMING = new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            JsonKey key = field.getAnnotation(JsonKey.class);
            if (key != null) {
                if (key.name().length() > 0) {
                    return key.name();
                }
                if (key.value().length() > 0) {
                    return key.value();
                }
            }
            JsonField jsonField = field.getAnnotation(JsonField.class);
            if (jsonField != null && jsonField.value().length() > 0) {
                return jsonField.value();
            }
            return field.getName();
        }
    };

    /**
     * Enums are written by name and read from a name or text form (case ignored) or from an
     * ordinal, the forms the models store them in; anything else reads as null.
     */
    private static final TypeAdapterFactory ENUMS = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
            Class<? super T> raw = token.getRawType();
            if (!Enum.class.isAssignableFrom(raw) || raw == Enum.class) {
                return null;
            }
            if (!raw.isEnum()) {
                raw = raw.getSuperclass();
            }
            final Object[] constants = raw.getEnumConstants();
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(((Enum) value).name());
                    }
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    JsonToken kind = in.peek();
                    if (kind == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    if (kind == JsonToken.NUMBER) {
                        int ordinal = in.nextInt();
                        return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
                    }
                    String text = in.nextString();
                    for (Object constant : constants) {
                        if (((Enum) constant).name().equalsIgnoreCase(text) || constant.toString().equalsIgnoreCase(text)) {
                            return constant;
                        }
                    }
                    return null;
                }
            };
        }
    };

    private static final Gson GSON = newGsonBuilder().create();

    /** A builder with the models' field naming and enum forms, for callers that add their own adapters. */
    public static GsonBuilder newGsonBuilder() {
        return new GsonBuilder().setFieldNamingStrategy(NAMING).registerTypeAdapterFactory(ENUMS);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public String toJsonString() {
        return toJson();
    }

    /**
     * Called with the whole JSON object after the annotated fields have been read.
     */
    protected void fromJson(JSONObject json) throws JSONException {
    }

    /**
     * Parses one model; returns null when the text is empty or not valid JSON for the type.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            T model = GSON.fromJson(json, type);
            if (model instanceof BaseModel) {
                ((BaseModel) model).fromJson(new JSONObject(json));
            }
            return model;
        } catch (Exception e) {
            Log.e("BaseModel", "parse " + type.getSimpleName() + " failed: " + e);
            return null;
        }
    }

    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    /**
     * Parses a JSON array of models; items that fail to parse are left out. Returns an empty list
     * for empty or invalid text.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        if (json == null || json.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item == null || item == JSONObject.NULL) {
                    continue;
                }
                T model = fromJson(item.toString(), type);
                if (model != null) {
                    list.add(model);
                }
            }
        } catch (JSONException e) {
            Log.e("BaseModel", "parse list of " + type.getSimpleName() + " failed: " + e);
        }
        return list;
    }

    /**
     * Writes each model through its own toJson, so subclasses' additions are kept.
     */
    public static String listToJson(List<? extends BaseModel> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (BaseModel item : items) {
                try {
                    array.put(new JSONObject(item.toJson()));
                } catch (JSONException e) {
                    Log.e("BaseModel", "write list item failed: " + e);
                }
            }
        }
        return array.toString();
    }
}
