/*
 * Same contract as Dispatcher; it adds no methods of its own.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherCallback<T> extends Dispatcher<T> {
}
