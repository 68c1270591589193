/*
 * Product detail type returned per product id by getProductIdDetails; it has no fields.
 */
package com.dalrevex.sdk.bean;

public class UnionSku {
}
