/* Stand-in for the Facebook SDK's GraphUser: a user of the stand-in graph (see Session), backed by
 * its JSON (id, name, and where known email, gender, birthday). */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();
}
