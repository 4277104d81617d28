/*
 * Turns org.json objects into Java objects by reflection. buildObject prefers a public constructor
 * taking a JSONObject; otherwise it calls the no-argument constructor and parseAll. parseAll walks
 * the class and its superclasses, maps each field name to a key through getKey and fills the field
 * through convert. convert calls buildObject again for nested objects and itself for list
 * elements, so nested types follow the same rules. parseArrays applies buildObject to each entry
 * under one array key.
 */
package com.garbenor.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// maps JSON keys to field names; a field mXxx takes the key xxx
public class JsonParseUtils {

	public static <T> T buildObject(Class<T> cls,JSONObject jo){
		try{
			try{
				// getConstructor finds only public constructors, so a non-public JSONObject
				// constructor falls through to the no-argument path.
				return cls.getConstructor(JSONObject.class).newInstance(jo);
			}catch(NoSuchMethodException e){
				Constructor<T> c = cls.getDeclaredConstructor();
				c.setAccessible(true);
				T t = c.newInstance();
				parseAll(jo, t);
				return t;
			}
		}catch(Exception e){
			// Any reflection or constructor failure, including a missing no-argument constructor,
			// surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
	public static <T> List<T> parseArrays(JSONObject jo,String arrayKey,Class<T> cls){
		List<T> list = new ArrayList<T>();
		JSONArray ja = jo.optJSONArray(arrayKey);
		// A missing or non-array key yields an empty list; optJSONObject gives null for entries
		// that are not objects.
		for(int i = 0;ja != null && i < ja.length();++i){
			list.add(buildObject(cls, ja.optJSONObject(i)));
		}
		return list;
	}
	
	public static void parseAll(JSONObject jo,Object target){
		for(Class<?> c = target.getClass();c != Object.class;c = c.getSuperclass()){
			for(Field f : c.getDeclaredFields()){
				String key = getKey(f.getName());
				// Static and final fields are skipped, as are keys absent from the JSON, so those
				// fields keep their initial values.
				if((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0 || !jo.has(key)){
					continue;
				}
				// A failing conversion is only printed, leaving that field unchanged while the
				// other fields are still filled.
				try{
					f.setAccessible(true);
					f.set(target, convert(jo.get(key), f.getType(), f.getGenericType()));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private static String getKey(String fieldName){
		// Example: mUserName gives userName, while m or mine stay as they are.
		if(fieldName.length() > 1 && fieldName.charAt(0) == 'm' && Character.isUpperCase(fieldName.charAt(1))){
			return Character.toLowerCase(fieldName.charAt(1)) + fieldName.substring(2);
		}
		return fieldName;
	}
	
	private static Object convert(Object value,Class<?> type,Type genericType) throws Exception{
		if(value == JSONObject.NULL){
			return null;
		}
		if(type == String.class){
			return value.toString();
		}
		if(type == int.class || type == Integer.class){
			return value instanceof Number ? ((Number)value).intValue() : Integer.valueOf(value.toString());
		}
		if(type == long.class || type == Long.class){
			return value instanceof Number ? ((Number)value).longValue() : Long.valueOf(value.toString());
		}
		if(type == double.class || type == Double.class){
			return value instanceof Number ? ((Number)value).doubleValue() : Double.valueOf(value.toString());
		}
		if(type == boolean.class || type == Boolean.class){
			// Strings "1" and "true" in any case give true; anything else gives false.
			return value instanceof Boolean ? value : "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
		}
		if(value instanceof String){
			// A string holding JSON text, such as "[1,2]", is parsed so that it can fill a list or
			// object field.
			value = new JSONTokener((String)value).nextValue();
		}
		if(value instanceof JSONArray && List.class.isAssignableFrom(type)){
			// The list field needs a declared type argument that is a plain class, as in
			// List<String>; each element is converted by the same rules.
			Type elementType = ((ParameterizedType)genericType).getActualTypeArguments()[0];
			JSONArray ja = (JSONArray)value;
			List<Object> list = new ArrayList<Object>();
			for(int i = 0;i < ja.length();++i){
				list.add(convert(ja.get(i), (Class<?>)elementType, elementType));
			}
			return list;
		}
		if(value instanceof JSONObject && type != JSONObject.class){
			return buildObject(type, (JSONObject)value);
		}
		// Other values, including a JSONObject for a JSONObject field, are returned as parsed.
		return value;
	}
}
