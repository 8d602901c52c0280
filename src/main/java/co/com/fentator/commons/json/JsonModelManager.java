package co.com.fentator.commons.json;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import co.com.fentator.commons.reflection.ReflectionHelper;
import co.com.fentator.commons.utils.LogUtils;
import co.com.fentator.commons.utils.StreamUtils;

/**
 * Loads a model from a JSON asset. The top-level object names the model class in its "class"
 * entry; the other entries fill that class's fields, converted by each field's declared type.
 */
public class JsonModelManager {

	private static final String TAG = "JsonModelManager";

	private final Object data;

	public JsonModelManager(Context context, String name, String fileName) throws Exception {
		LogUtils.logInfo(TAG, "Loading model ", name, " from ", fileName);

		byte[] bytes = StreamUtils.readAllBytes(context.getAssets().open(fileName));
		JSONObject json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));

		Class<?> modelClass = Class.forName(json.getString("class"));
		json.remove("class");
		this.data = toObject(json, modelClass);

		LogUtils.logDebug(TAG, "Model ", name, " loaded");
	}

	public Object getData() {
		return data;
	}

	/**
	 * Creates clazz with its no-arg constructor and sets each entry of json on the field of the
	 * same name.
	 */
	private Object toObject(JSONObject json, Class<?> clazz) throws Exception {
		Constructor<?> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object instance = constructor.newInstance();

		ReflectionHelper helper = new ReflectionHelper(instance);
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field = findField(clazz, key);
			// Without a field the raw value is passed on, and setField throws ReflectionException.
			Object value = field == null ? json.get(key) : convert(json.get(key), field.getGenericType());
			helper.setField(key, value);
		}
		return instance;
	}

	private Object convert(Object value, Type type) throws Exception {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}

		if (type instanceof ParameterizedType) {
			Type raw = ((ParameterizedType) type).getRawType();
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (raw == List.class) {
				JSONArray array = (JSONArray) value;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					list.add(convert(array.get(i), args[0]));
				}
				return list;
			}
			if (raw == Map.class) {
				JSONObject object = (JSONObject) value;
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, convert(object.get(key), args[1]));
				}
				return map;
			}
			type = raw;
		}

		Class<?> clazz = (Class<?>) type;
		if (clazz == String.class || clazz == boolean.class || clazz == Boolean.class) {
			return value;
		}
		if (clazz == int.class || clazz == Integer.class) {
			return ((Number) value).intValue();
		}
		if (clazz == long.class || clazz == Long.class) {
			return ((Number) value).longValue();
		}
		if (clazz == double.class || clazz == Double.class) {
			return ((Number) value).doubleValue();
		}
		return toObject((JSONObject) value, clazz);
	}

	/**
	 * Looks the field up from clazz through its superclasses. null when there is none.
	 */
	private Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// Try the superclass.
			}
		}
		return null;
	}
}
