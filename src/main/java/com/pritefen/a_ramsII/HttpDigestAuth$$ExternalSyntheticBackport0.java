/*
 * An empty final class with no fields or methods.
 */
package com.pritefen.a_ramsII;

public final class HttpDigestAuth$$ExternalSyntheticBackport0 {}
