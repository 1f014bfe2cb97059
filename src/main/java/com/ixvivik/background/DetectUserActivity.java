/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvivik.background;

public class DetectUserActivity {

}
