/*
 * Fills reflective DataRef models and Type wrappers from Gson trees, mirroring DataToJson.
 * convert(JsonElement, Base) sends objects into DataRef fields key by key, nested objects into
 * TypeData, arrays into TypeArray and primitives into setDataValue. findField matches each JSON
 * key to a Type field case-insensitively, using a JsonFiletrList's name when present. Errors
 * inside array, object and per-key conversion are logged and reported through the boolean result.
 */
package com.tools.Json;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tools.data.DataRef;
import com.tools.type.Base;
import com.tools.type.Type;
import com.tools.type.TypeArray;
import com.tools.type.TypeBoolean;
import com.tools.type.TypeByte;
import com.tools.type.TypeCharacter;
import com.tools.type.TypeData;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeFloat;
import com.tools.type.TypeInteger;
import com.tools.type.TypeLong;
import com.tools.type.TypeShort;
import com.tools.type.TypeString;
import com.tools.typefilter.FilterRef;
import com.tools.typefilter.StringToDate;

import java.lang.reflect.Field;
import java.util.Map;

public class JsonToData<T extends Base> implements FilterRef<T, Object> {

	private static final String TAG = JsonToData.class.getName();

	@Override
	public T filter(Object data) throws Exception {
		return null;
	}
	
	
	/**
	 * Appends one new element per JSON entry, so existing items stay and the array grows. If an
	 * exception occurs midway, the elements added so far remain and false is returned; a non-array
	 * element also gives false.
	 */
	protected static boolean convertArray( JsonElement jsEl, TypeArray data) {
		if (jsEl == null || data == null )
			return false;
		
		boolean converted = false;
		try {
			if (jsEl.isJsonArray()) {
				JsonArray array  = jsEl.getAsJsonArray();
				for ( int i=0; i< array.size(); i++){
					// The element class needs an accessible no-argument constructor.
					Base object = (Base) data.getClassName().newInstance();	 					
					convert( array.get(i), object);	
					data.add(object);						
				}
				converted = true;
			}
		} catch(Exception e) {
			Log.e("", e.getMessage(), e);
		}
		return converted;
	}

	/**
	 * Reuses the wrapped object when one exists, otherwise creates one from getClassName. The new
	 * object is stored before it is filled, so the wrapper holds it even if filling fails.
	 */
	protected static boolean convertData(JsonElement jsEl, TypeData data) {
		if (jsEl == null || data == null )
			return false;
		
		boolean converted = false;
		try {
			if (jsEl.isJsonObject()) {
				Object object = data.get();
				if (object == null) {
					if (data.getClassName() == null) 
						return false;
					object = data.getClassName().newInstance();	 	
					data.set(object);							
				}
				converted = convert( jsEl, (Base) object);	 	
			}
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
		}

		return converted;
	}

	/**
	 * keys, if given, limits which fields may receive values. The DataRef check runs first, so a
	 * model that is also a wrapper is filled field by field.
	 */
	public static boolean convert(JsonElement js, Base data, String... keys) throws Exception {		
		if (js == null || data == null )
			return false;
		
		boolean converted = false;
		
		if (js.isJsonObject() && data instanceof DataRef ){		
			JsonObject json = js.getAsJsonObject();
			for (Map.Entry<String, JsonElement> pro : json.entrySet()) {			
				convert(pro.getValue(), (DataRef<?>) data, pro.getKey(), keys);
			}
			// True once every key has been attempted, whatever each individual key returned.
			converted = true;
		} 
		else if (data instanceof TypeData)
			converted = convertData(js, (TypeData) data);
		
		else if (data instanceof TypeArray)
			converted = convertArray(js, (TypeArray) data);
		
        else if (js.isJsonPrimitive() )
			converted =  setDataValue((Type<?>) data, js.getAsJsonPrimitive());
		
		return converted;
	}

	/**
	 * A key with no matching field counts as converted, so unknown JSON keys are ignored. Objects
	 * and arrays recurse into the found wrapper.
	 */
	protected static boolean convert(JsonElement js, DataRef<?> data, String key, String... keys) {
		boolean converted = false;
		
		if (js == null || data == null )
			return converted;
		
		try {
			Type<?> object = findField(data, key, keys);
			
			if (object == null) {					
				converted = true;
			}			
			else if (js.isJsonPrimitive())
				converted = setDataValue(object, js.getAsJsonPrimitive());
			else {
				convert(js, object);
				converted = true;
			}
				
								
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
		}

		return converted;
	}

	protected static Type<?> findField(DataRef<?> data, String key, String... keys) {
		
		// A null or blank key can never match a field.
		if ( key == null || key.trim().length() <= 0 )
			return null;
		
		Type<?> type = null;
		Class<?> cla = data.getClass();
		while ( null != cla  && DataRef.class != cla ) {
			for (java.lang.reflect.Field field : cla.getDeclaredFields()) {
				field.setAccessible(true);
				try {
					if ( false == isExtendsClass(field.getType(), Type.class ) )
						continue;
				
					String name = field.getName();				
					if ( keys.length > 0 ) { 
						if ( false == isOut(name, keys) )
							continue;	
					} 
								
					Object value = field.get(data);
					
					// A null field has no wrapper to receive the value, so it is passed over.
					if (value == null ) continue;
					
					type = (Type<?>) value;
					JsonFiletrList filter = type.getfilter(JsonFiletrList.class);
					if ( filter != null ) {
						// Fields marked OnlyRead or NotReadWait do not accept input here.
						if ( TypeFilterList.ReadWait.OnlyRead == filter.getReadWait() || 
							 TypeFilterList.ReadWait.NotReadWait == filter.getReadWait() ) 
							continue;
						name = filter.getName();
					}
					
					if (name == null)	 
						name = field.getName();	
					
					// e.g. JSON key "UserName" matches a field named userName or a filter named
					// "username".
					if ( key.toLowerCase().equals(name.toLowerCase()) ) {
						return type;
					}			
				} catch (Exception e) {
					Log.e("", e.getMessage(), e);
				}
			}
			cla = cla.getSuperclass();
		}
		return null;
	}
	

	private static boolean isOut(String name, String... keys) {
		boolean found = false;
		for ( String k : keys) {
			if ( k.toLowerCase().equals(name.toLowerCase()) ) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * A JsonFiletrList takes precedence and receives text: strings arrive unquoted, and other
	 * primitives via toString, so 12 becomes "12". Otherwise the wrapper's type picks the Gson
	 * accessor; dates are parsed with the pattern DataToJson writes, and enums by ordinal.
	 * Unhandled wrapper types return false.
	 */
	protected static boolean setDataValue(Type<?> object, JsonPrimitive val) throws Exception {
		if (val == null || object == null ) 
			return false;
	    JsonFiletrList filter = object.getfilter(JsonFiletrList.class);
	    if ( filter != null ) {
	    	if ( val.isString() ) filter.set(val.getAsString());
	    	else  filter.set(val.toString());
	    }
	    else if ( object instanceof TypeShort )
            ((TypeShort)object).set(val.getAsShort());            			
	    else if ( object instanceof TypeLong  )
            ((TypeLong)object).set(val.getAsLong());            			
	    else if ( object instanceof TypeInteger  )
            ((TypeInteger)object).set(val.getAsInt());            			
	    else if ( object instanceof TypeFloat  )
            ((TypeFloat)object).set(val.getAsFloat());            			
	    else if ( object instanceof TypeDouble )
            ((TypeDouble)object).set(val.getAsDouble());            			
	    else if ( object instanceof TypeCharacter )
            ((TypeCharacter)object).set(val.getAsCharacter());            			
	    else if ( object instanceof TypeByte )
            ((TypeByte)object).set(val.getAsByte());            			
	    else if ( object instanceof TypeBoolean )
            ((TypeBoolean)object).set(val.getAsBoolean());            			
	    else if ( object instanceof TypeDate )
            ((TypeDate)object).set(StringToDate.parse(val.getAsString(),"yyyy-MM-dd HH:mm:ss"));            			
	    else if ( object instanceof TypeString )
            ((TypeString)object).set(val.getAsString());            			
	    else if ( object instanceof TypeEnum)
            ((TypeEnum)object).set(getEnumValue(object, val.getAsInt()));            			
	    else 
	        return false;			
	    
		return true;
	}

	/**
	 * Scans the enum's constants for the given ordinal, e.g. 1 selects the second constant.
	 * Returns null when none matches or the class is null.
	 */
	private static Enum getEnumValue(Type<?> object, int val) throws IllegalAccessException {
		Class<Enum> cla =  (Class<Enum>) object.getClassName();
		if ( cla!= null ) {
			
			Field[] fields = cla.getDeclaredFields();
			for (Field field : fields) {
			
				if ( false == field.isEnumConstant())
					continue;
				
				// Enum constants are static fields, so no instance is needed.
				Object o = field.get(null);
				if (((Enum<?>)o).ordinal() == val)
					return (Enum) o;				
			}
		}
		return null;
	}
	
	
	/**
	 * Same superclass-chain test as in DataToJson; interfaces are not matched.
	 */
	protected static boolean isExtendsClass(Class<?> src, Class<?> dis) {
		while ( src != null ) {
			if ( src == dis )
				return true;
			else
				src = src.getSuperclass();
		}		
		return false;
	}
}
