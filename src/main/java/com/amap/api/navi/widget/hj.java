/*
 * Declares an empty public final class with no members.
 */
package com.amap.api.navi.widget;

public final class hj {

}
