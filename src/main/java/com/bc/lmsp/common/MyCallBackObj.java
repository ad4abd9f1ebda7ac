/*
 * A callback that receives an untyped object, cast by the receiver.
 */
package com.bc.lmsp.common;

public interface MyCallBackObj {
    void callback(Object data);
}
