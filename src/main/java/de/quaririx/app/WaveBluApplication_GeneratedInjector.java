/*
 * Declares the call that injects WaveBluApplication; the root component SingletonC implements it.
 */
package de.quaririx.app;

public interface WaveBluApplication_GeneratedInjector {
  void injectWaveBluApplication(WaveBluApplication waveBluApp);
}
