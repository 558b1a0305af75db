package com.jalvono.security;

import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.Trace;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import javax.crypto.Cipher;

/**
* Handles the public/private key encryption and decryption.
* This class should only be used for small amounts of text.
* <p> It takes a list of acceptable distinguished names. If this list
* is set, all certificates will be checked whether their DN matches one
* of the patterns contained in the list. Certificates that do not match
* will not be accepted.
* To authorize all certificates containing a specific property, use
* a value of '*' for this property. The values of the distinguished name
* are written in their standard shorthand form (CN = common name, OU = 
* organization unit, ...).
* </p>
* <p>
* @see Encryption
* </p>
*/
public class PublicKeyEncryption implements Encryption
{
  final private static String SIGNATURE_ALGORITHM = "SHA256withRSA";

  final private static String CHARACTER_ENCODING = "ISO-8859-1";

  final private static String BASE_CLASS = "com.jalvono.security.Security";
  
  private Cipher encrypter = null;

  private Cipher decrypter = null;

  private Hashtable publicEncryptionCiphers = new Hashtable();

  private String provider = null;

  private KeyStore keyStore = null;

  private KeyStore cacertsStore = null;

  private DistinguishedName[] dnList = null;
  

  /** The first element of this array will always contain the key
   *  extracted from the certificate of the key alias in the keystore.
   *  To make sure, that this will really be our main public key,
   *  publicKeys[0] is always set after the keystores have been loaded.
   */
  private PublicKey[] publicKeys = null;

  private Certificate certificate = null;

  private Signature signer = null;

  private Random randommer;
  
  /**
   * Constructor.
   * The passwords are passed base64 encoded and encrypted with the secret encryption.
   * @param dnAccessList semicolon separated list of acceptable distinguished names
   */
  public PublicKeyEncryption(String provider, String keyStoreFile, 
    String encryptedKeyStorePwd, String keyAlias, String encryptedKeyPwd,
    String cacertsStoreFile, String encryptedCacertsStorePwd, 
    String dnAccessList)
  {
    byte[] keyStorePwd = null;
    byte[] keyPwd = null;
    byte[] cacertsStorePwd = null;
    Encryption secretEncryption = SecureKeyManager.getInstance().getSecretEncryption();

		this.provider = provider;
    
    if (encryptedKeyStorePwd != null)
      keyStorePwd = secretEncryption.decrypt(Security.base64Decode(encryptedKeyStorePwd));
    if (encryptedKeyPwd != null)
      keyPwd = secretEncryption.decrypt(Security.base64Decode(encryptedKeyPwd));
    if (encryptedCacertsStorePwd != null)
      cacertsStorePwd = secretEncryption.decrypt(Security.base64Decode(encryptedCacertsStorePwd));
    
    if ((keyStoreFile == null) || (keyAlias == null) || (cacertsStoreFile == null) || (keyStorePwd == null) || (keyPwd == null))
      trcMsg("Parameters for public/private key initialisation insufficient");
    else
    {
      init(keyStoreFile, keyStorePwd, keyAlias, keyPwd, cacertsStoreFile, 
      		cacertsStorePwd, dnAccessList);
        randommer = new Random();
    }
  }
  
  private void init(String keyStoreFile, byte[] keyStorePwdBytes, String keyAlias, byte[] keyPwdBytes, String cacertsStoreFile, byte[] cacertsStorePwdBytes, String dnAccessList)
  {
    trcMsg("Initializing public/private encryption ...");

    if (cacertsStoreFile == null)
      trcMsg("No cacerts file specified. Certificates cannot be checked");

    loadKeyStores(keyStoreFile, keyStorePwdBytes, cacertsStoreFile, cacertsStorePwdBytes);

    if (dnAccessList == null)
      trcMsg("Warning: No list of distinguished names found."+
        "Public keys will not be checked for acceptable DN.");
    else
    { 
      StringTokenizer st = new StringTokenizer(dnAccessList, ";");
      dnList = new DistinguishedName[st.countTokens()];
      int i = 0;
      while(st.hasMoreTokens())
      {
        String nextDN = st.nextToken().trim();
        
        trcMsg("Read pattern for acceptable distinguished name: " + nextDN);
        
        dnList[i++] = new DistinguishedName(nextDN);
      }
    }
   
    createRSACiphers(keyStore, keyAlias, keyPwdBytes);
  }

  /**
   * @see Encryption#encrypt(String)
   */
  public byte[] encrypt(String cleartext)
  {
    return encrypt(cleartext.getBytes());
  }

  /**
   * @see Encryption#encrypt(byte[])
   */
  synchronized public byte[] encrypt(byte[] cleartext)
  {
    byte[] ciphertext = null;

    try
    {
      ciphertext = handleBlockCipher(encrypter, cleartext);
    }
    catch(javax.crypto.IllegalBlockSizeException e) { errMsg("Failed to encrypt"); } 
    catch(java.io.IOException ioe) { errMsg("Failed to decrypt"); }
    catch(javax.crypto.BadPaddingException badPadding) { errMsg("Failed to encrypt"); }
    catch(java.lang.NullPointerException npe) { errMsg("Not been initialized correctly."); }

    return ciphertext;
  }

  /**
   * @see Encryption#decrypt(String)
   */
  public byte[] decrypt(String ciphertext)
  {
    return decrypt(ciphertext.getBytes());
  }

  /**
   * @see Encryption#decrypt(byte[])
   */
  synchronized public byte[] decrypt(byte[] ciphertext)
  {
    byte[] cleartext = null;

    try
    {
      cleartext = handleBlockCipher(decrypter, ciphertext);
    }
    catch(javax.crypto.IllegalBlockSizeException e) { errMsg("Failed to decrypt"); }
    catch(java.io.IOException ioe) { errMsg("Failed to decrypt"); }
    catch(javax.crypto.BadPaddingException badPadding) { errMsg("Failed to decrypt"); }
    catch(java.lang.NullPointerException npe) { errMsg("Not been initialized correctly."); }
    
    return cleartext;
  }
  
  /**
   * Encrypts the given data with the given public key.
   */
  synchronized public byte[] encryptWithPublicKey(PublicKey key, byte[] cleartext)
  {
    byte[] ciphertext = null;

    try
    {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      ciphertext = handleBlockCipher(cipher, cleartext);
    }
    catch(java.security.NoSuchAlgorithmException e1) { errMsg("Could not create cipher " + e1); }
    catch(java.security.InvalidKeyException e2) { errMsg("Could not create cipher" + e2); }
    catch(java.security.NoSuchProviderException e3) { errMsg("Could not create cipher " + e3); }
    catch(javax.crypto.NoSuchPaddingException e4) { errMsg("Could not create cipher " + e4); }
    catch(javax.crypto.IllegalBlockSizeException e5) { errMsg("Failed to encrypt with cipher " + e5); }
    catch(javax.crypto.BadPaddingException e6) { errMsg("Failed to encrypt with cipher " + e6); }
    catch(java.io.IOException e6) { errMsg("Failed to encrypt with cipher " + e6); }
    
    return ciphertext;
  }

  /**
   * @see Encryption#getCertificate()
   */
  public Certificate getCertificate()
  {
    return certificate;
  }

  /**
   * @see Encryption#getPublicKey()
   */
  public PublicKey getPublicKey()
  {
    return publicKeys[0];
  }

  /**
   * @see Encryption#getPublicKey(String)
   */
  public PublicKey getPublicKey(String alias)
  {
    PublicKey publicKey = null;
    Certificate certificate = null;
    
    try {
      certificate = keyStore.getCertificate(alias);
    } catch (KeyStoreException e) {
      errMsg("Error accessing keystore for alias:" + alias + "\n" + e);
    }
    
    if (certificate == null)
      errMsg("Certificate not found in keystore for alias:" + alias);
    else  {
      publicKey = certificate.getPublicKey();
      if (publicKey == null)
        errMsg("Could not extract public key from certificate for alias" + alias);
    }
    return publicKey;
  }

  /**
   * @see Encryption#sign(byte[])
   */
  public byte[] sign(byte[] data)
  {
    byte[] signature = null;

    try
    {
      /* the signer is shared, so be synchronized */
      synchronized(signer)
      {
        signer.update(data);
        signature = signer.sign();
      }
    }
    catch(java.security.SignatureException e) { errMsg("Could not create signature " + e); }

    return signature;
  }

  /**
   * @see Encryption#verifySignature(PublicKey, byte[], byte[])
   */
  public boolean verifySignature(PublicKey publicKey, byte[] signature, byte[] data)
  {
    boolean result = false;

    trcMsg("Trying to verify signature with key " + publicKey);

    try
    {
      Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM, provider);
      sig.initVerify(publicKey);
      sig.update(data);
      result = sig.verify(signature);
    }
    catch(java.security.InvalidKeyException e) { errMsg("Could not verify signature " + e + "\n"); }
    catch(java.security.NoSuchProviderException e) { errMsg("Could not verify signature " + e + "\n"); }
    catch(java.security.SignatureException e) { errMsg("Could not verify signature " + e + "\n"); }
    catch(java.security.NoSuchAlgorithmException e) { errMsg("Could not verify signature " + e + "\n"); }

    trcMsg("verifySignature returns:" + result);
    return result;
  }

  /**
   * @see Encryption#verifyCertificate(Certificate)
   */
  public boolean verifyCertificate(Certificate cert)
  {
    trcMsg("verifying Certificate ...");

    boolean success = false;

    try
    {
      if (cert instanceof X509Certificate) {
        /* check distinguished name in certificate */
        checkWithDNList((X509Certificate) cert);
        /* check if certificate is in the valid date range */
        ((X509Certificate)cert).checkValidity();
      }
      
      /* accept the certificate if any of the known public keys verifies it */
      for(int i = 0; i < publicKeys.length; i++)
      {
        try
        {
          cert.verify(publicKeys[i]);
          success = true;
          break;
        }
        catch(Exception ignore) {}
      }
    }
    catch(Exception e) { errMsg("Certificate invalid " + e); }
    trcMsg("verifying Certificate returns:" + success);

    return success;
  }

  /**
    * Handles the chunking for Cipher
    */
  public byte[] handleBlockCipher(Cipher cipher, byte[] in) throws java.io.IOException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException
  {
    int maxSize = cipher.getBlockSize();
    int inOff = 0;
    /* a cipher that names no block size takes the whole input at once */
    if (0 >= maxSize) maxSize = in.length;
    int leftToDo;
    int chunkSize;

    java.io.ByteArrayOutputStream outStream = new java.io.ByteArrayOutputStream();

    while((leftToDo = in.length - inOff) > 0)
    {
      chunkSize = (leftToDo > maxSize) ? maxSize : leftToDo;

      /* each chunk is processed as a complete block */
      outStream.write(cipher.doFinal(in, inOff, chunkSize));
      inOff += chunkSize;
    }
    return outStream.toByteArray();
  }

  /**
    * Builds the ECI service ticket for the given name.
    */
  public String getECIServiceTicket(String name)
  {
    String toEncrypt;
    String ticket = null;
    String encryptedEPPwd = "moPx3KrYqTTZ5jsrQb5lfLXtANxDUam8";
    Encryption EPEncryption = SecureKeyManager.getInstance().getEPPasswordEncryption(encryptedEPPwd);

    try {
      randommer.setSeed(System.currentTimeMillis());
      toEncrypt = "";
      for (int i = 0; i < 11; i++) toEncrypt = toEncrypt+(char)randommer.nextInt(256);
      toEncrypt = toEncrypt + name;
      Certificate certificate = null;
      certificate = this.keyStore.getCertificate("PlmFull");
      X509Certificate cert = (X509Certificate) certificate;
      toEncrypt = toEncrypt + "\n-----EIGNER-----\n";
      toEncrypt = toEncrypt + Security.base64Encode(cert.getEncoded());
      byte[] key = EPEncryption.encrypt(toEncrypt.getBytes());
      ticket = new String(Security.uuEncode(key));
    } catch (java.security.KeyStoreException e) {
      this.errMsg("Certificate not found in the keystore!");
    } catch (java.security.cert.CertificateEncodingException ce) {
      this.errMsg("Certificate error!");
    }
    return ticket;
  }
  
  /**
   * Get the rcs id of this class
   * @return RCS id
   */
  public String getRCSId()
  {
    return getClassRCSId();
  }

  /**
   * Get the rcs id of the class
   * @return RCS id
   */
  public static String getClassRCSId()
  {
    return "$Id: PublicKeyEncryption.java,v 34.3 2006/01/20 17:28:46 dev Exp $";
  }

  /**
   * Display error message.
   */
  protected void errMsg(String sMsg)
  {
    Trace.errMsg(this, sMsg);
  }

  /**
   * Display debug message.
   */
  protected void dbgMsg(String sMsg)
  {
    Trace.dbgMsg(this, sMsg);
  }

  /**
   * Display trace message.
   */
  protected void trcMsg(String sMsg)
  {
    Trace.trcMsg(this, sMsg);
  }

  /**
   * Display information message.
   */
  protected void infoMsg(String sMsg)
  {
    Trace.infoMsg(sMsg);
  }

  /**
   * Begin traced method.
   */
  protected void enter(String sMethod, String sParams)
  {
    Trace.enter(this, sMethod, sParams);
  }

  /**
   * End traced method.
   */
  protected void leave(String sMethod, String sMsg)
  {
    Trace.leave(this, sMethod, sMsg);
  }

  /**
   * End traced method.
   */
  protected void leave(String sMethod, Exception e)
  {
    Trace.leave(this, sMethod, e);
  }

  /**
   * @return true when line trace is enabled.
   */
  protected boolean isTraced()
  {
    return Trace.isTraced(this);
  }

  /**
   * @return true when line debug is enabled.
   */
  protected boolean isDebugged()
  {
    return Trace.isDebugged(this);
  }

  /**
    * Loads the keystore and the cacerts
    * @param keyStoreFile Name of key store
    * @param keyStorePwdBytes Password for the key store
    * @param cacertsStoreFile Name of cacerts file
    * @param cacertsStorePwdBytes Password for the cacerts file
    */   
  private void loadKeyStores(String keyStoreFile, byte[] keyStorePwdBytes, String cacertsStoreFile, byte[] cacertsStorePwdBytes) 
  {
    try
    {
      char[] keyStorePwd = new char[keyStorePwdBytes.length];
      for (int i = 0; i < keyStorePwdBytes.length; i++) keyStorePwd[i] = (char) keyStorePwdBytes[i];
      
      keyStore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
      trcMsg("Load key " + ClassHelper.forName(BASE_CLASS) + ", keys/" + keyStoreFile);
      keyStore.load(ClassHelper.forName(BASE_CLASS).getResourceAsStream("keys/"+keyStoreFile), keyStorePwd);

      if ((cacertsStoreFile != null) && (cacertsStorePwdBytes != null)) {
        char[] cacertsStorePwd = new char[cacertsStorePwdBytes.length];
        for (int i = 0; i < cacertsStorePwdBytes.length; i++) cacertsStorePwd[i] = (char) cacertsStorePwdBytes[i];

        cacertsStore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        cacertsStore.load(ClassHelper.forName(BASE_CLASS).getResourceAsStream("keys/"+cacertsStoreFile), cacertsStorePwd);
      }

      bufferCacertsKeys(null);
      trcMsg("KeyStores loaded.");
    }
    catch(java.security.KeyStoreException e) { errMsg("Could not load KeyStore " + e + "\n"); }
    catch(java.security.NoSuchAlgorithmException e) { errMsg("Could not load KeyStore " + e + "\n");}
    catch(java.io.IOException e) { errMsg("Could not load KeyStore " + e + "\n"); }
    catch(java.security.cert.CertificateException e) { errMsg("Could not load KeyStore " + e + "\n"); }
    catch(ClassNotFoundException e) { errMsg("Could not load KeyStore " + e + "\n"); }
  }

  /**
   * Reads all public keys in the cacerts file into publicKeys.
   * Index 0 is left free for the main public key.
   * @param mainCertificateAlias The key of the certificate with this alias is stored at index 1
   * @throws KeyStoreException
   */
  private void bufferCacertsKeys(String mainCertificateAlias) throws KeyStoreException
  {
    if (cacertsStore != null)
    {
      publicKeys = new PublicKey[cacertsStore.size() + 1];
      int i = publicKeys.length - 1;
      for(Enumeration e = cacertsStore.aliases(); e.hasMoreElements();)
      {
        String alias = (String)e.nextElement();

        if ((mainCertificateAlias != null) && (alias.equals(mainCertificateAlias)))
          publicKeys[1] = cacertsStore.getCertificate(alias).getPublicKey();
        else
          publicKeys[i--] = cacertsStore.getCertificate(alias).getPublicKey();
      }
    }
    else
      publicKeys = new PublicKey[1];
  }

  /**
   * Creates the RSA encrypter and decrypter and the signer.
   * @param keyStore The keystore to read the key and certificate from
   * @param keyAlias The key is searched for in the keystore under the alias keyAlias
   * @param keyPwdBytes The password to decrypt the key read from the keystore
   */
  private void createRSACiphers(KeyStore keyStore, String keyAlias, byte[] keyPwdBytes)
  {
    char[] keyPwd = new char[keyPwdBytes.length];
    for (int i = 0; i < keyPwdBytes.length; i++) keyPwd[i] = (char) keyPwdBytes[i];

    try
    {
      PrivateKey privateKey = (PrivateKey)keyStore.getKey(keyAlias, keyPwd);

      if (privateKey == null) throw new UnrecoverableKeyException("private key not found");
      trcMsg("Private key loaded.");
      certificate = keyStore.getCertificate(keyAlias);
      if (certificate == null) throw new UnrecoverableKeyException("certificate not found");
      trcMsg("Certificate loaded.");
      publicKeys[0] = certificate.getPublicKey();
      if (publicKeys[0] == null) throw new UnrecoverableKeyException("could not extract public key from certificate");
      trcMsg("Public key extracted.");
      encrypter = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
      encrypter.init(Cipher.ENCRYPT_MODE, publicKeys[0]);
      decrypter = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
      decrypter.init(Cipher.DECRYPT_MODE, privateKey);
      signer = java.security.Signature.getInstance(SIGNATURE_ALGORITHM, provider);
      signer.initSign(privateKey);

      trcMsg("Ciphers created.");
    }
    catch(java.security.UnrecoverableKeyException e) { errMsg("Could not load key " + e + "\n"); }
    catch(java.security.NoSuchAlgorithmException e2) { errMsg("Could not load key " + e2 + "\n"); }
    catch(java.security.KeyStoreException e3) { errMsg("Could not load key " + e3 + "\n"); }
    catch(java.security.InvalidKeyException e4) { errMsg("Could not create public/private cipher" + e4 + "\n"); }
    catch(javax.crypto.NoSuchPaddingException e5) { errMsg("Could not create public/private cipher " + e5 + "\n"); }
    catch(java.security.NoSuchProviderException e6) { errMsg("Could not create public/private cipher " + e6 + "\n"); }
  }

  /**
   * Check the DN entry of this certificate with the DNS given in the list.
   * No match will invalidate the certificate.
   * If no distinguished name list is set, this function will do nothing.
   *
   * @param cert Any X509 Certificate object.
   * @throws CertificateException When the Distinguished name in the
   * certificate is not in the filter list.
   */
  private void checkWithDNList(X509Certificate cert)
      throws CertificateException
  {
    String owner;

    if (dnList != null)
    { 
      owner = cert.getSubjectDN().getName();
      boolean found = false;
      for (int i = 0; i < dnList.length; i++)
        if (dnList[i].rejects(cert.getSubjectDN().getName()) == false)
        { 
          found = true;
          break;
        }

      if (found == false)
      {
        trcMsg("Distinguished name not found in access control list:" + owner);
        throw 
          new CertificateException("Distinguished name not found in access control list");
      }
    }
  }

  private class DistinguishedName
  {
    String CN;
    String OU;
    String O;
    String L;
    String ST;
    String C;

    public DistinguishedName(Principal principal)
    {
      this(principal.getName());
    }

    public DistinguishedName(String dn)
    {
      StringTokenizer st = new StringTokenizer(dn, ",");

      while (st.hasMoreTokens())
      {
        String entry = st.nextToken().trim();
        if (entry.startsWith("CN="))
        {
          CN = entry.substring(3);
        }
        else if (entry.startsWith("OU="))
        { 
          OU = entry.substring(3);
        }
        else if (entry.startsWith("O="))
        {
          O = entry.substring(2);
        }
        else if (entry.startsWith("L="))
        {
          L = entry.substring(2);
        }
        else if (entry.startsWith("ST="))
        {
          ST = entry.substring(3);
        }
        else if (entry.startsWith("C="))
        {
          C = entry.substring(2);
        }
      }
    }

    public String toString()
    {
      return "CN=" + (CN == null ? "*" : CN) + ", OU=" + (OU == null ? "*" : OU) +
        ", O=" + (O == null ? "*" : O) + ", L=" + (L == null ? "*" : L) +
        ", ST=" + (ST == null ? "*" : ST) + ", C=" + (C == null ? "*" : C);
    }

    public boolean rejects(String dn)
    {
      boolean reject = false;
      StringTokenizer st = new StringTokenizer(dn, ",");
      
      while (st.hasMoreTokens() && (reject == false))
      {
        String entry = st.nextToken().trim();
        if (entry.startsWith("CN="))
        {
          reject = isNoMatch(CN, entry.substring(3));
        }
        else if (entry.startsWith("OU="))
        {
          reject = isNoMatch(OU, entry.substring(3));
        }
        else if (entry.startsWith("O="))
        { 
          reject = isNoMatch(O, entry.substring(2));
        }
        else if (entry.startsWith("L="))
        {
          reject = isNoMatch(L, entry.substring(2));  
        }
        else if (entry.startsWith("ST="))
        {
          reject = isNoMatch(ST, entry.substring(3));
        }
        else if (entry.startsWith("C="))
        {
          reject = isNoMatch(C, entry.substring(2));
        }
        else
          /* no property recognised, do not let it pass */
          reject = true;
      }
      return reject;
    }
    
    private boolean isNoMatch(String myVal, String compareVal)
    {
      boolean result = true;
      if ((myVal == null) || (myVal.equals("*")) || (myVal.equals(compareVal)))
      {
        result = false;
      }
      return result;
    }
  }
}
