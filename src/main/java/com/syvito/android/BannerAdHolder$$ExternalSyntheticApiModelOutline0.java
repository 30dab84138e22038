/*
 * Declares an empty final class with no fields or methods.
 */
package com.syvito.android;

public final class BannerAdHolder$$ExternalSyntheticApiModelOutline0 {
}
