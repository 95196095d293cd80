// Stand-in for the device's Android key store, which the Robolectric host lacks. It is not part of
// the app: the start (AppLauncher) and the tests register it before the app starts, so that
// MasterKey (security-crypto) can create and find its key. Keys live in memory for the life of the
// JVM, as in the device's store they outlive the app's objects; no key is written anywhere.
package de.quaririx.stubs;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {
  static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStoreStandIn() {
    super("AndroidKeyStore", "1.0", "in-memory stand-in for the device key store");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  /** Registers the provider once; later calls do nothing. */
  public static synchronized void install() {
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreStandIn());
  }

  /** KeyGenerator "AES" of the store: the key gets the alias of the KeyGenParameterSpec and is kept. */
  public static final class AesGenerator extends KeyGeneratorSpi {
    private String alias;
    private int bits = 256;
    private SecureRandom random = new SecureRandom();

    @Override
    protected void engineInit(SecureRandom random) {
      this.random = random;
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // android.security.keystore.KeyGenParameterSpec, read by reflection: it exists only in the Android jar
      try {
        // Only alias and key size are read; the purposes, block modes and other limits in the
        // spec, which a device's store enforces on the key, are ignored here.
        alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
        int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
        if (size > 0) bits = size;
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("expected a KeyGenParameterSpec", e);
      }
      if (random != null) this.random = random;
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
      bits = keysize;
      if (random != null) this.random = random;
    }

    @Override
    protected SecretKey engineGenerateKey() {
      byte[] bytes = new byte[bits / 8];
      random.nextBytes(bytes);
      // A plain SecretKeySpec whose getEncoded gives the raw bytes, while a device's store keeps
      // the key material inside and gives null there.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      if (alias != null) KEYS.put(alias, key);
      return key;
    }
  }

  /** KeyStore "AndroidKeyStore": the generated secret keys by alias. */
  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    /**
     * The current time on each call, where a device's store gives the time the key was made.
     */
    @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      KEYS.put(alias, (SecretKey) key);
    }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      KEYS.put(alias, new SecretKeySpec(key, "AES"));
    }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException("no certificates in this stand-in");
    }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(java.io.OutputStream stream, char[] password) {}
    @Override public void engineLoad(java.io.InputStream stream, char[] password) {}
  }
}
