/* Stand-in for the Facebook SDK's HttpMethod: how a Graph request is sent (GET reads, POST writes). */
package com.facebook;

public enum HttpMethod {
	GET,
	POST
}
