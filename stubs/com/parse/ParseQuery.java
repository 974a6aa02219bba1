/* Stand-in for Parse's ParseQuery (the old, non-generic API): a query over the in-memory store of
 * ParseObject. Constraints: whereEqualTo (equal value; for a stored list, the list holds the value;
 * null matches a missing field) and whereContainedIn (value is one of the given ones). find() returns
 * the matching objects in save order; getFirst() the first of them, or throws ParseException 101
 * when nothing matches. */
package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParseQuery {
	private interface Constraint {
		boolean matches(ParseObject object);
	}

	private final String className;
	private final List<Constraint> constraints = new ArrayList<Constraint>();

	public ParseQuery(String className) {
		this.className = className;
	}

	public ParseQuery whereEqualTo(final String key, final Object value) {
		constraints.add(new Constraint() {
			public boolean matches(ParseObject object) {
				Object stored = object.get(key);
				if (value == null) {
					return stored == null;
				}
				if (stored instanceof List && !(value instanceof List)) {
					return ((List<?>) stored).contains(value);
				}
				return value.equals(stored);
			}
		});
		return this;
	}

	public ParseQuery whereContainedIn(final String key, final Collection<? extends Object> values) {
		final List<Object> allowed = new ArrayList<Object>(values);
		constraints.add(new Constraint() {
			public boolean matches(ParseObject object) {
				return object.has(key) && allowed.contains(object.get(key));
			}
		});
		return this;
	}

	public List<ParseObject> find() throws ParseException {
		List<ParseObject> result = new ArrayList<ParseObject>();
		for (ParseObject object : ParseObject.storedObjects(className)) {
			boolean matches = true;
			for (Constraint constraint : constraints) {
				if (!constraint.matches(object)) {
					matches = false;
					break;
				}
			}
			if (matches) {
				result.add(object);
			}
		}
		return result;
	}

	public ParseObject getFirst() throws ParseException {
		List<ParseObject> found = find();
		if (found.isEmpty()) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
		}
		return found.get(0);
	}

	String getClassName() {
		return className;
	}
}
