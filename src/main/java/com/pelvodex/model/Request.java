package com.pelvodex.model;

/**
 * A request that a dispatched message answers. The dispatcher uses it only as a type.
 */
public class Request {
}
