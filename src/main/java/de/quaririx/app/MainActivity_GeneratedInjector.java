/*
 * Declares the one call that fills MainActivity's injected fields; ActivityC implements it.
 */
package de.quaririx.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
