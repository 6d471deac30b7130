/*
 * Empty class with no fields, methods or constructors declared.
 */
package com.gardetra.tv;

public final class GardeTraApplication_ComponentTreeDeps {
}
