package com.jalvono.security;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Hands out the encryptions of the {@link Security} singleton as
 * {@link Encryption}s.
 */
public final class SecureKeyManager
{
  private static SecureKeyManager theInstance = null;

  private SecureKeyManager()
  {
  }

  /**
   * Get the one and only instance of SecureKeyManager.
   */
  public static synchronized SecureKeyManager getInstance()
  {
    // The method is synchronized on the class, so concurrent first calls still create only one
    // instance.
    if (theInstance == null)
    {
      theInstance = new SecureKeyManager();
    }
    return theInstance;
  }

  /**
   * Returns the secret key encryption of {@link Security}; it works once
   * Security has been initialized.
   */
  public Encryption getSecretEncryption()
  {
    // Each call returns a new wrapper that holds only the type constant. Until Security is
    // initialized, encrypt and decrypt on it log an error and return null.
    return new SecurityEncryption(Security.SECRET_ENCRYPTION);
  }

  /**
   * Returns the EP password encryption of {@link Security}, initializing it
   * with the given password and the default provider if it is not yet.
   *
   * @param encryptedEPPwd  the EP password, encrypted with the secret encryption
   *                        and base64 encoded.
   */
  public Encryption getEPPasswordEncryption(String encryptedEPPwd)
  {
    // If EP encryption is already set up, this call changes nothing, so a different password
    // passed later has no effect.
    Security.getInstance().initEPPasswordEncryption("", encryptedEPPwd);
    return new SecurityEncryption(Security.EP_PASSWORD_ENCRYPTION);
  }

  public String getRCSId()
  {
    return getClassRCSId();
  }

  public static String getClassRCSId()
  {
    return "$Id$";
  }

  /**
   * One encryption type of the Security singleton.
   */
  private static class SecurityEncryption implements Encryption
  {
    private final int theType;

    /**
     * The type must be one of the Security type constants. Any other value makes encrypt and
     * decrypt log an error and return null.
     */
    SecurityEncryption(int type)
    {
      theType = type;
    }

    public byte[] encrypt(String cleartext)
    {
      return Security.getInstance().encrypt(theType, cleartext);
    }

    public byte[] encrypt(byte[] cleartext)
    {
      return Security.getInstance().encrypt(theType, cleartext);
    }

    public byte[] decrypt(String ciphertext)
    {
      return Security.getInstance().decrypt(theType, ciphertext);
    }

    public byte[] decrypt(byte[] ciphertext)
    {
      return Security.getInstance().decrypt(theType, ciphertext);
    }

    /**
     * These methods do not depend on theType: they always use the public/private key state of the
     * singleton.
     */
    public Certificate getCertificate()
    {
      return Security.getInstance().getCertificate();
    }

    public PublicKey getPublicKey()
    {
      return Security.getInstance().getPublicKey();
    }

    public PublicKey getPublicKey(String alias)
    {
      return Security.getInstance().getPublicKey(alias);
    }

    public byte[] sign(byte[] data)
    {
      return Security.getInstance().sign(data);
    }

    public boolean verifySignature(PublicKey publicKey, byte[] signature, byte[] data)
    {
      return Security.getInstance().verifySignature(publicKey, signature, data);
    }

    public boolean verifyCertificate(Certificate cert)
    {
      return Security.getInstance().verifyCertificate(cert);
    }
  }
}
