package com.jalvono.security;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Encrypts and decrypts with one kind of key.
 *
 * @see PublicKeyEncryption
 * @see SecureKeyManager
 */
public interface Encryption
{
  /** Encrypts the bytes of a text; returns null if that fails. */
  byte[] encrypt(String cleartext);

  /** Encrypts data; returns null if that fails. */
  byte[] encrypt(byte[] cleartext);

  /** Decrypts the bytes of a text; returns null if that fails. */
  byte[] decrypt(String ciphertext);

  /** Decrypts data; returns null if that fails. */
  byte[] decrypt(byte[] ciphertext);

  /** Returns the certificate of the private key, if any. */
  Certificate getCertificate();

  /** Returns the main public key, if any. */
  PublicKey getPublicKey();

  /** Returns the public key stored under the given alias. */
  PublicKey getPublicKey(String alias);

  /** Signs data with the private key. */
  byte[] sign(byte[] data);

  /** Verifies a signature of data with a public key. */
  boolean verifySignature(PublicKey publicKey, byte[] signature, byte[] data);

  /** Verifies a certificate against the trusted certificates. */
  boolean verifyCertificate(Certificate cert);
}
