/*
 * Declares one back-press hook that reports its outcome as a boolean.
 */
package com.elvoto.enmart;

public interface IOnBackPressed {
    boolean onBackPressed();
}
