/*
 * Declares an empty public class with no fields or methods.
 */
package com.norlavik.library;

public class IndoorsRequestCallback {
}
