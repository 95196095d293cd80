/*
 * Empty final class with no members or annotations; nothing constructs or calls it.
 */
package de.quaririx.app;

public final class WaveBluApplication_ComponentTreeDeps {
}
