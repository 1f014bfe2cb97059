package com.ixvivik.entities;

/**
 * GlobalInstance keeps one as its network statistics; nothing is read from it.
 */
public class objClient {
}
