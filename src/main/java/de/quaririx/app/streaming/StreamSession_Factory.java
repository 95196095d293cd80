/*
 * Assembles StreamSession objects from three dependencies: the stream API service, a WebRTCManager
 * and a MediasoupSignaling. create stores their providers, get resolves each provider once per
 * call, and newInstance passes the three results to the constructor in that same order.
 */
package de.quaririx.app.streaming;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.remote.StreamApiService;

public final class StreamSession_Factory implements Factory<StreamSession> {
  private final Provider<StreamApiService> apiProvider;

  private final Provider<WebRTCManager> webRTCProvider;

  private final Provider<MediasoupSignaling> signalingProvider;

  public StreamSession_Factory(Provider<StreamApiService> apiProvider,
      Provider<WebRTCManager> webRTCProvider, Provider<MediasoupSignaling> signalingProvider) {
    this.apiProvider = apiProvider;
    this.webRTCProvider = webRTCProvider;
    this.signalingProvider = signalingProvider;
  }

  @Override
  public StreamSession get() {
    // The providers are queried in constructor-argument order: api, then WebRTC, then signaling.
    // If any provider throws, the exception propagates and no StreamSession is built.
    return newInstance(apiProvider.get(), webRTCProvider.get(), signalingProvider.get());
  }

  public static StreamSession_Factory create(Provider<StreamApiService> apiProvider,
      Provider<WebRTCManager> webRTCProvider, Provider<MediasoupSignaling> signalingProvider) {
    return new StreamSession_Factory(apiProvider, webRTCProvider, signalingProvider);
  }

  public static StreamSession newInstance(StreamApiService api, WebRTCManager webRTC,
      MediasoupSignaling signaling) {
    return new StreamSession(api, webRTC, signaling);
  }
}
