/* Stand-in for Parse's ParseObject, backed by an in-memory object store that replaces the Parse
 * server: a static map, per class name, of objectId -> saved fields. save() adds the object (giving
 * it an objectId) or updates it; the store keeps a copy of the fields, so later put()s change the
 * server only when saved again. saveInBackground() takes that copy at the call and writes it on the
 * main thread later (new Handler(Looper.getMainLooper()).post), then calls SaveCallback.done(null).
 * Tests read saved objects with the app's own API, e.g. new ParseQuery("Status").find(). */
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ParseObject {
	/** The stand-in server: class name -> (objectId -> fields), in save order. */
	private static final Map<String, LinkedHashMap<String, Map<String, Object>>> STORE =
			new HashMap<String, LinkedHashMap<String, Map<String, Object>>>();

	private final String className;
	private String objectId;
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	public ParseObject(String className) {
		this.className = className;
	}

	/** An object as a query returns it: its own copy of the stored fields. */
	ParseObject(String className, String objectId, Map<String, Object> fields) {
		this.className = className;
		this.objectId = objectId;
		data.putAll(copyFields(fields));
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public String getString(String key) {
		Object value = data.get(key);
		return value instanceof String ? (String) value : null;
	}

	public int getInt(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key) {
		Object value = data.get(key);
		return value instanceof List ? (List<T>) value : null;
	}

	public void save() throws ParseException {
		assignId();
		write(className, objectId, copyFields(data));
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		assignId();
		final String id = objectId;
		final Map<String, Object> fields = copyFields(data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				write(className, id, fields);
				if (callback != null) {
					callback.done(null);
				}
			}
		});
	}

	private void assignId() {
		if (objectId == null) {
			objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		}
	}

	private static void write(String className, String objectId, Map<String, Object> fields) {
		LinkedHashMap<String, Map<String, Object>> table = STORE.get(className);
		if (table == null) {
			table = new LinkedHashMap<String, Map<String, Object>>();
			STORE.put(className, table);
		}
		table.put(objectId, fields);
	}

	/** Copies of the objects of a class as stored, in save order (used by ParseQuery). */
	static List<ParseObject> storedObjects(String className) {
		List<ParseObject> result = new ArrayList<ParseObject>();
		LinkedHashMap<String, Map<String, Object>> table = STORE.get(className);
		if (table != null) {
			for (Map.Entry<String, Map<String, Object>> row : table.entrySet()) {
				result.add("_User".equals(className)
						? new ParseUser(row.getKey(), row.getValue())
						: new ParseObject(className, row.getKey(), row.getValue()));
			}
		}
		return result;
	}

	static void clearStore() {
		STORE.clear();
	}

	Object get(String key) {
		return data.get(key);
	}

	boolean has(String key) {
		return data.containsKey(key);
	}

	private static Map<String, Object> copyFields(Map<String, Object> fields) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			Object value = field.getValue();
			copy.put(field.getKey(), value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
		}
		return copy;
	}
}
