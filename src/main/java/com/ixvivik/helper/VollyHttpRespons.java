package com.ixvivik.helper;

/**
 * ObjectRender's parsed reply; nothing is read from it.
 */
public class VollyHttpRespons {
}
