// Stand-in for the Facebook SDK 4.x (HttpMethod): the HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET
}
