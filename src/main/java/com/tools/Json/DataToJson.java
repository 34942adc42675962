/*
 * Turns plain Java values and reflective DataRef models into Gson trees. filter dispatches on
 * runtime type. convert(DataRef) walks the class hierarchy and reads each field whose type
 * descends from Type, applying any JsonFiletrList for renaming and read/write gating. It hands
 * each value to jsonAdd, which recurses into convert for nested models and lists. Dates are
 * written as "yyyy-MM-dd HH:mm:ss" strings and enums as their ordinal.
 */
package com.tools.Json;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tools.data.DataRef;
import com.tools.type.Base;
import com.tools.type.Type;
import com.tools.type.TypeArray;
import com.tools.type.TypeBoolean;
import com.tools.type.TypeCharacter;
import com.tools.type.TypeDate;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeString;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.FilterRef;

import java.util.ArrayList;
import java.util.Date;

public class DataToJson implements FilterRef<Object, Object> {

	private static final String TAG = DataToJson.class.toString();

	@Override
	public JsonElement filter(Object data) {
		// Null and JsonNull both yield Java null rather than a JsonNull element.
		if (data == null)
			return null;

		if ( data instanceof JsonNull)
			return null;
		
		if ( data instanceof JsonElement)
			return (JsonElement)data;
		
		if (data instanceof Boolean)
			return new JsonPrimitive( (Boolean) data);
		
		if (data instanceof Number)
			return new JsonPrimitive( (Number) data);
		
		if (data instanceof String)
			return new JsonPrimitive( (String) data);
		
		if (data instanceof Character)
			return new JsonPrimitive( (Character) data);
		
		if ( data instanceof Enum)
			return new JsonPrimitive( ((Enum<?>) data).ordinal());
		
		if ( data instanceof java.util.Date)
			return new JsonPrimitive( DateToString.format((java.util.Date)data, "yyyy-MM-dd HH:mm:ss") );
		
		if ( data instanceof DataRef )
			return convert( (DataRef<?>) data);
		
		// A bare ArrayList yields null here; lists held inside models are handled by the
		// convert(ArrayList) overload.
		if ( data instanceof ArrayList)
			return null;
		
		// Anything unrecognised becomes its toString text.
		return new JsonPrimitive(data.toString());
	}
	
	
	/**
	 * A non-empty outKey is a case-insensitive whitelist of field names and overrides filter
	 * gating. With no outKey, fields whose filter is OnlyWait or NotReadWait are skipped. A null
	 * field is written as JSON null only when it is whitelisted.
	 */
	public static JsonElement convert(DataRef<?> data, String... outKey) {
		JsonObject json = new JsonObject();
		Class<?> cla = data.getClass();
		// Stopping at DataRef excludes DataRef's own fields. Subclass fields come first, so an
		// inherited field with the same JSON name replaces the earlier entry in the object.
		while ( null != cla  && cla != DataRef.class ) {
			for ( java.lang.reflect.Field field: cla.getDeclaredFields()) {
				// Needed to read private fields through reflection.
				field.setAccessible(true);
				
				try {
					if ( false == isExtendsClass( field.getType(), com.tools.type.Type.class) )
						continue;
					
					String name = field.getName();
					Object   value = field.get(data);			
					if ( value == null ) {
						if ( isOut(name, outKey )) 
							json.add(name, null);
						continue;
					}
						
					com.tools.type.Type<?> type = (com.tools.type.Type<?>) value;
					JsonFiletrList filter = type.getfilter(JsonFiletrList.class);
					
					
					if ( outKey.length  > 0 ) {
						if ( false == isOut(name, outKey ) )
					  		continue;	
					} else if ( filter == null ) { }					
					else if ( TypeFilterList.ReadWait.OnlyWait == filter.getReadWait()
						 || TypeFilterList.ReadWait.NotReadWait == filter.getReadWait() ) 					
						continue;
					
					Object jsonValue = null;
					
					if ( filter == null) {
						jsonValue = type.get();
					}
					else  { 
						// With a filter, both the JSON name and the value come from the filter; a
						// null filter name falls back to the field name below.
						name = filter.getName();
						jsonValue = filter.get();
					}
					
					if (name == null) 
						name = field.getName();	
					
					jsonAdd( json, name , jsonValue );
				}catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}			
			}
			cla = cla.getSuperclass(); 
		}
		return json;
	}
	
	/**
	 * Each element becomes one array entry, in order. A null element or an empty Type writes JSON
	 * null, so positions are kept. Nested DataRef and TypeArray elements recurse without a key
	 * list.
	 */
	public static JsonElement convert( ArrayList<? extends Base> data, String... outKey) {
		com.google.gson.JsonArray json = new com.google.gson.JsonArray();
		
		for ( Base obj : data ) {
			if ( obj == null || ( obj instanceof Type && ((Type<?>)obj).isEmpty()) ) {
				json.add( (JsonElement)null);
				continue;
			}
				
			 if ( obj instanceof TypeBoolean )
				json.add( new JsonPrimitive( ((TypeBoolean)obj).get()) );
			 else if ( obj instanceof Type.Number )
				json.add( new JsonPrimitive( (Number) ((Type.Number)obj).get() ) );
			 else if ( obj instanceof TypeString )
				json.add( new JsonPrimitive( ((TypeString)obj).get()) );
			 else if ( obj instanceof TypeDate )
				json.add( new JsonPrimitive( DateToString.format( ((TypeDate)obj).get(), "yyyy-MM-dd HH:mm:ss")) );
			 else if ( obj instanceof TypeCharacter )
				json.add( new JsonPrimitive( ((TypeCharacter)obj).get()) );
			 else if ( obj instanceof TypeEnum )
				json.add( new JsonPrimitive( ((Enum<?>) ((Type<?>)obj).get()).ordinal()) );
			else if ( obj instanceof DataRef )
				json.add(convert((DataRef<?>) obj));
			else if ( obj instanceof TypeArray)
				json.add(convert((ArrayList) ((TypeArray<?>) obj).get()));
			else
				json.add( new JsonPrimitive( obj.toString()) );				
		}
		return json;
	}
	
	public static JsonElement convert( TypeArray<?> data, String... outKey) {
		return convert((ArrayList<? extends Base>) data.get(), outKey);
	}
	
	/**
	 * Case-insensitive membership test, e.g. "ID" matches field id; an empty keys array always
	 * gives false.
	 */
	private static boolean isOut(String name, String[] keys) {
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
	 * JsonElement is checked first so prebuilt trees pass through unchanged; outKey is forwarded
	 * only to nested DataRef and ArrayList values.
	 */
	protected static void jsonAdd( JsonObject json, String name  , Object  val, String... outKey) {
		if ( val == null || val instanceof JsonNull) {
			json.add( name, null);
			return;
		}
		
		if ( val instanceof JsonElement) 
			json.add( name, (JsonElement)val);
		else if ( val instanceof Boolean)
			json.addProperty( name, (Boolean)     val);
		else if ( val instanceof Number)
			json.addProperty( name, (Number)      val);
		else if ( val instanceof java.util.Date)
			json.addProperty( name, DateToString.format( (java.util.Date)val, "yyyy-MM-dd HH:mm:ss"));
		else if ( val instanceof String)
			json.addProperty( name, (String)      val);
		else if ( val instanceof Character)
			json.addProperty( name, (Character)   val);
		else if ( val instanceof Enum)
			json.addProperty( name, ((Enum<?>) val).ordinal());
		else if ( val instanceof DataRef)
			json.add(name, convert((DataRef<?>)val, outKey));
		else if ( val instanceof ArrayList)
			json.add(name, convert((ArrayList)val, outKey));
		else
			json.addProperty( name, val.toString());			
	}
	
	/**
	 * True when src equals dis or any superclass does; only the superclass chain is walked, so
	 * interfaces never match.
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
