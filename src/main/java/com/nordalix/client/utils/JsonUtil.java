/*
 * Serialises an object graph to JSON by reflection onto org.json. toJson passes the object to the
 * recursive toJsonValue and turns the result into text. isPlatformClass marks platform objects to
 * drop and stops the climb through a model's superclasses. Inside the converter a null result
 * means "leave this value out", while JSONObject.NULL is an explicit JSON null.
 */
package com.nordalix.client.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JsonUtil {

	/**
	 * 把对象转换为JSON字符串。
	 * <p>
	 * 模型对象按字段名输出它(及其父类)的非static、非transient字段，值为null的字段不输出；Map 输出为
	 * JSON对象(键取 String.valueOf)，Collection 与数组输出为JSON数组；字符串、数字、布尔值和枚举
	 * 原样输出。java.* 与 android.* 的其他对象(如 View、Drawable)不是数据，字段中遇到时不输出。
	 * </p>
	 * 
	 * @param obj 要转换的对象
	 * @return JSON字符串；obj 为 null 时返回 "null"
	 */
	public static String toJson(Object obj) {
		try {
			Object json = toJsonValue(obj);
			// A null input and a lone platform object such as a View both come out as "null".
			if (json == null || json == JSONObject.NULL) {
				return "null";
			}
			if (json instanceof String) {
				// A bare string needs quoting and escaping, since its toString would give the raw
				// text.
				return JSONObject.quote((String) json);
			}
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "null";
		}
	}

	private static boolean isPlatformClass(Class<?> clazz) {
		String name = clazz.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
				|| name.startsWith("dalvik.") || name.startsWith("com.android.");
	}

	/**
	 * 转换为 org.json 能接受的值；无法作为数据输出的对象返回 null。
	 */
	private static Object toJsonValue(Object obj) throws JSONException {
		if (obj == null) {
			// NULL rather than null, so a null item keeps its place in an array and a null map
			// value is written as JSON null.
			return JSONObject.NULL;
		}
		if (obj instanceof String || obj instanceof Boolean) {
			return obj;
		}
		if (obj instanceof Number) {
			return obj;
		}
		if (obj instanceof Character || obj instanceof Enum) {
			return obj.toString();
		}
		if (obj instanceof Map) {
			JSONObject jsonObject = new JSONObject();
			Iterator<?> iterator = ((Map<?, ?>) obj).entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
				Object value = toJsonValue(entry.getValue());
				if (value != null) {
					// Keys go through String.valueOf, so a null key becomes "null"; entries whose
					// value is a dropped platform object are left out.
					jsonObject.put(String.valueOf(entry.getKey()), value);
				}
			}
			return jsonObject;
		}
		if (obj instanceof Collection) {
			JSONArray jsonArray = new JSONArray();
			for (Object item : (Collection<?>) obj) {
				Object value = toJsonValue(item);
				// A list keeps its positions: an item that cannot be output becomes JSON null
				// instead of vanishing.
				jsonArray.put(value == null ? JSONObject.NULL : value);
			}
			return jsonArray;
		}
		if (obj.getClass().isArray()) {
			JSONArray jsonArray = new JSONArray();
			int length = Array.getLength(obj);
			for (int i = 0; i < length; i++) {
				// Array.get boxes each element, so primitive arrays such as int[] are handled the
				// same as object arrays.
				Object value = toJsonValue(Array.get(obj, i));
				jsonArray.put(value == null ? JSONObject.NULL : value);
			}
			return jsonArray;
		}
		if (isPlatformClass(obj.getClass())) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		for (Class<?> clazz = obj.getClass(); clazz != null && !isPlatformClass(clazz); clazz = clazz
				.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
						|| field.isSynthetic() || jsonObject.has(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				Object fieldValue;
				try {
					fieldValue = field.get(obj);
				} catch (IllegalAccessException e) {
					continue;
				}
				// Null fields are left out of the object, unlike null list items.
				if (fieldValue == null) {
					continue;
				}
				Object value = toJsonValue(fieldValue);
				if (value != null) {
					jsonObject.put(field.getName(), value);
				}
			}
		}
		return jsonObject;
	}
}
