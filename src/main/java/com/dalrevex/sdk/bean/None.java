/*
 * Empty result type for callbacks that carry no data, as in logout.
 */
package com.dalrevex.sdk.bean;

public class None {
}
