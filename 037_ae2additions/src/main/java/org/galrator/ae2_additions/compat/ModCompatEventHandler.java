/*
 * Declares an empty class with no fields or methods.
 */
package org.galrator.ae2_additions.compat;

public class ModCompatEventHandler {
}
