/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.dordenex.fresco.ui.widget;

public class MyListener {

}
