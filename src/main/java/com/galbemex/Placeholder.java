/*
 * Declares an empty final class with no members or behavior.
 */
package com.galbemex;

public final class Placeholder {
}
