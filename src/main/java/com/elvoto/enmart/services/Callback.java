/*
 * Declares an empty interface with no methods to implement.
 */
package com.elvoto.enmart.services;

public interface Callback {

}
