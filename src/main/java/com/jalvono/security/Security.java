package com.jalvono.security;

import com.jalvono.eci.DecodingFailedException;
import com.jalvono.eci.EciEncode;
import com.jalvono.share.lang.ClassHelper;
import com.jalvono.share.trace.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Security encrypts and decrypts.
 * It enables the following encryption types:
 * - secret key encryption (symmetric encryption)
 * - password encryption based on javax.security.spec.PBE (symmetric)
 * - EP specific password encryption for legacy applications (symmetric)
 * - public/private encryption with certificate checking (asymmetric)
 * 
 * Call init() to initialize the private/public key support. Then you can use
 * the methods with the respective encryptionType parameter.
 *
 * Example on how to create a 1024 bit public/private key pair:
 * <br> keytool -genkey -v -alias MyKey -validity 10000 -keyalg RSA -keysize 1024 -keystore MyKeyStore
 * 
 * Example on how to export the public key:
 * <br> keytool -export -v -alias MyKey -file MyKey.cer -keyalg RSA -keystore MyKeyStore
 */
public class Security
{
    private static Object    singletonLock = new Object();

    public static final int SECRET_ENCRYPTION       = 0;
    public static final int PBE_PASSWORD_ENCRYPTION = 1;
    public static final int EP_PASSWORD_ENCRYPTION  = 2;
    public static final int PUBLIC_PRIVATE_ENCRYPTION  = 3;

    private static final String SIGNATURE_ALGORITHM    = "SHA256withRSA";
    private static final String CHARACTER_ENCODING   = "ISO-8859-1";
    private static final String RSA_BASE64_PREFIX    = "RSA-PUBLIC-BASE64";
    
    /**
     * Test/Initialization purpose
     */
    public static void main(String[] args)
    {
        boolean showUsage = false;

        if (args.length > 1 && args[0].equalsIgnoreCase("TEST"))
        {
            Security security = getInstance();

            security.setErrOut(System.err);
            security.setTrcOut(System.out);

            // Specify the keystores: one for the private and one for the
            // public keys.
            security.init( args[1],
                      "FmsKeyStore",
                      "",
                      "",
                      "",
                      "cacerts",
                      "",
                      null);

            security.initEPPasswordEncryption(args[1],
						  "1mn/Ceyj7cI=");
            if (security.isInitialized(SECRET_ENCRYPTION))
                security.testEncryption(SECRET_ENCRYPTION);

            if (security.isInitialized(PBE_PASSWORD_ENCRYPTION))
                security.testEncryption(PBE_PASSWORD_ENCRYPTION);

            if (security.isInitialized(EP_PASSWORD_ENCRYPTION))
                security.testEncryption(EP_PASSWORD_ENCRYPTION);
            
            if (security.isInitialized(PUBLIC_PRIVATE_ENCRYPTION))
                security.testEncryption(PUBLIC_PRIVATE_ENCRYPTION);

            security.printCertificate("");
        }
        else if (args.length > 1 && args[0].equalsIgnoreCase("GENDESKEY"))
        {
            generateDESEDEKey(args[1]);
        }
        else if (args.length > 1 && args[0].equalsIgnoreCase("ENCRYPT_KEY"))
        {
            if (args.length < 3)
            {
                System.out.println("Error: No keystore key specified.");
                showUsage = true;
            }
            else
            {
                Security security = getInstance();

                security.setErrOut(System.err);
                security.setTrcOut(System.out);

                security.init(args[1], null, null, null, null, null, null, null);

                System.out.println("\nPass this string to class Security to access the keystore:");
                System.out.println(base64Encode(security.encrypt(SECRET_ENCRYPTION, args[2])));
            }
        }
        else
        {
            showUsage = true;
        }

        if (showUsage)
        {
            System.out.println("Usage:");
            System.out.println("java com.jalvono.security.Security [TEST provider | GENDESKEY provider | ENCRYPT_KEY provider key]\n");
            System.out.println("In application mode Security offers a few convenience methods:\n");
            System.out.println("TEST takes as parameter a JCE-provider id and will perform a few tests\n to make sure the current environment is configured properly.");
            System.out.println("GENDESKEY takes as parameter a JCE-provider id and will create a Java statement defining the byte array that\n     is used to create the classes internal key. This hardcoded key\n     is used to decrypt confidential information passed to the class.");
            System.out.println("ENCRYPT_KEY takes as parameter a JCE-provider and a String that will be encrypted\n     using the classes internal key. It will also get base64 encoded.\n     This needs to be done with the access keys for the datastore\n     where the public/private key are stored.\n     The generated key should be passed to the class.\n");
            System.out.println("The JCE-provider depends on the JCE implementation available.\nWhen you don't know your JCE-provider a good place to look for is\nin your applications ini-file (some possible values are: BC, Cryptix, ABA)");
            System.out.println("Keywords are not case sensitive (the key for ENCRYPT_KEY is ;-))\n");
        }
    }


    /**
     * Singleton implementation. It prevents the explicit instantiation.
     * Use getInstance() to obtain the singleton.
     */
    public Security() throws IllegalStateException
    {
        if (theInstance != null)
        {
            throw new IllegalStateException("use use getInstance() to get the singleton");
        }
        else
        {
            // ok, we are the 1st ;-)
            theInstance = this;
        }
    }


    /**
     * Get the one and only instance of Security.
     */
    public static Security getInstance()
    {
        synchronized (singletonLock)
        {
            if (theInstance == null)
            {
                theInstance = new Security();
            }
        }
        return theInstance;
    }


	/**
	 * Convenience method: Base64 encode the given bytes. Returns
	 * the encoded string.
	 */
	public static String base64Encode(byte[] bytes)
    {
        return Base64.encode(bytes);
    }


	/**
	 * Convenience method: Base64 encode the given bytes and
     * url encode afterwards.
	 * Returns the resulting string.
	 */
	public static String base64AndUrlEncode(byte[] bytes)
    {
        return URLEncoder.encode(base64Encode(bytes));
    }


	/**
	 * Convenience method: Base64 decodes the given string.
	 */
	public static byte[] base64Decode(String aString)
    {
        return Base64.decode(aString);
    }

    /**
    * This method given bytes will return
    * EncodedString
    * @param unencoded The unencoded string as byte array
    * @return The encoded string.
    */
    public static String uuEncode (byte[] unencoded)
    {
        String encoded = null;
        try
        {
            encoded = EciEncode.eci_uuencode(new String(unencoded, CHARACTER_ENCODING),
                                             CHARACTER_ENCODING);
        }
        catch (UnsupportedEncodingException e)
        {
            Trace.errMsg("uuEncoding failed:"+e);
        }
  return encoded;
}

    /**
    * This method takes encoded string
    * @param aString The encoded string
    * @return the decoded string.
    */
    public static byte[] uuDecode(String aString)
    {
        byte[] decoded = null;
        try
        {
            decoded = EciEncode.eci_uudecToArray(aString);
        }
        catch(DecodingFailedException e)
        {
            Trace.errMsg("uuDecoding failed:"+e);
        }
        return decoded;
    }

    /**
    * This method takes url decoded string
    * @param aString The url encoded string
    * @return the readable string, or null if decoding failed.
    */
    public static String urlDecode(String aString)
    {
        String decoded = null;
        try
        {
            decoded = URLDecoder.decode(aString);
        }
        catch(Exception e)
        {
        }
        return decoded;
    }

    /**
     * Get the encryption type description.
     */
    public static String getEncryptionTypeDesc(int encryptiontype)
    {
        switch (encryptiontype)
        {
            case SECRET_ENCRYPTION:
                return "secret key encryption";
            case PBE_PASSWORD_ENCRYPTION:
                return "PBE password encryption";
            case EP_PASSWORD_ENCRYPTION:
                return "EP password encryption";
            case PUBLIC_PRIVATE_ENCRYPTION:
                return "public/private key encryption";
            default:
                return "unknowm encryption type constant "+encryptiontype;
        }
    }


	/**
	 * Initialize with the given provider and the default key stores.
	 * Also the public/private keys will be verified with the given
	 * additionalCertificates.
	 * @param provider             The name of the JCE-implementation.
	 * @param keyAlias             The alias of the key. If null or empty, public/private encryption is not initialized.
	 * @param encryptedKeyPwd      The encrypted password of the key.
	 * @param dnAccessList         List of acceptable Distinguished Names for certificates.
	 *                             May be null. The entries are separated by a ";".
	 *                             Each entry is a comma separated list of dn components;
	 *                             a component that is missing or set to "*" matches anything.
	 */
	public synchronized void init ( String provider, String keyAlias, String encryptedKeyPwd, String dnAccessList)
    {
        enter("init", "");
        
        init( provider, "FmsKeyStore", "", keyAlias, encryptedKeyPwd, "cacerts", "", dnAccessList);
        leave("init", "");
    }


	/**
	 * Initialize with the default provider.
	 * If it is not installed, the BouncyCastle provider is used.
	 * Also the public/private keys will be verified with the given
	 * additionalCertificates.
	 * @param keyStoreFile          The file name of the loadstore.
	 * @param encryptedKeyStorePwd  The encrypted password of the keyStore.
     *                              Empty string if not required.
	 * @param keyAlias             The alias of the key. If null or empty, public/private encryption is not initialized.
	 * @param encryptedKeyPwd      The encrypted password of the key.
	 * @param cacertsStoreFile     The file name of the loadstore, which
	 *                             contains additionalCertificates.
	 * @param encryptedCacertsStorePwd  The encrypted password of the loadstore.
     *                                  Empty string if not required.
	 * @param dnAccessList         List of acceptable Distinguished Names for certificates.
	 *                             May be null. The entries are separated by a ";".
	 *                             Each entry is a comma separated list of dn components;
	 *                             a component that is missing or set to "*" matches anything.
	 */
	public synchronized void init ( String keyStoreFile, String encryptedKeyStorePwd, String keyAlias,
                                    String encryptedKeyPwd, String cacertsStoreFile, String encryptedCacertsStorePwd, String dnAccessList )
    {
        enter("init", "");
        init( "", keyStoreFile, encryptedKeyStorePwd, keyAlias, encryptedKeyPwd, cacertsStoreFile, encryptedCacertsStorePwd, dnAccessList);
        leave("init", "");
    }



	/**
	 * Initialize the secret encryption and, if enough data is given,
	 * the public/private encryption. If the given provider is not installed,
	 * the BouncyCastle provider is used.
	 * Also the public/private keys will be verified with the given
	 * additionalCertificates.
	 * @param provider             The name of the JCE-implementation.
	 * @param keyStoreFile         The file name of the keystore.
	 * @param encryptedKeyStorePwd The encrypted password for the keyStore.
	 * @param keyAlias             The alias of the key. If null or empty, public/private encryption is not initialized.
	 * @param encryptedKeyPwd      The encrypted password for the key.
	 * @param cacertsStoreFile     The file name of the loadstore, which
	 *                             contains additionalCertificates.
	 * @param encryptedCacertsStorePwd  The encrypted password of the loadstore.
     *                                  Empty string if not required.
	 * @param dnAccessList         List of acceptable Distinguished Names for certificates.
	 *                             May be null. The entries are separated by a ";".
	 *                             Each entry is a comma separated list of dn components;
	 *                             a component that is missing or set to "*" matches anything.
	 */
	public synchronized void init ( String provider,
                               String keyStoreFile, String encryptedKeyStorePwd,
                               String keyAlias, String encryptedKeyPwd,
                               String cacertsStoreFile, 
                               String encryptedCacertsStorePwd,
                               String dnAccessList)
    {
        enter("init", "");
        try
        {
            setProvider (provider);
        }
        catch (Exception fe)
        {
            errMsg ("Adding BouncyCastleProvider (BC) instead failed.");
            return;
        }


        /*
         * Initialize secret encryption so we can decrypt the passwords of the
         * key stores.
         */
        initSecretEncryption();
        initPBEPasswordEncryption(null);

        /*
         * Decrypt the password of the key store
         */
        byte[] keyStorePwd = null;
        byte[] keyPwd = null;
        byte[] cacertsStorePwd = null;
        if ( encryptedKeyStorePwd != null && keyStoreFile != null && keyStoreFile.length() > 0)
        {
            keyStorePwd = decrypt ( SECRET_ENCRYPTION,
                base64Decode (encryptedKeyStorePwd));
        }
        else
        {
            keyStoreFile = null;
        }
        /*
         * Decrypt the password of the key
         */
        if ( encryptedKeyPwd != null && keyAlias != null && keyAlias.length() > 0)
        {
            keyPwd = decrypt ( SECRET_ENCRYPTION,
                base64Decode (encryptedKeyPwd));
        }
        else
        {
            keyAlias = null;
        }
        /*
         * Decrypt the password of the additionalCertificates
         */
        if ( encryptedCacertsStorePwd != null && cacertsStoreFile != null && cacertsStoreFile.length() > 0)
        {
            cacertsStorePwd = decrypt ( SECRET_ENCRYPTION,
                base64Decode (encryptedCacertsStorePwd));
        }
        else
        {
            cacertsStoreFile = null;
        }

        /*
         * Initialize public/private key. If keyStoreFile, keyAlias or both
         * are null, or their passwords could not be decrypted, this is
         * ignored. If the cacertsStoreFile is null, its password could not
         * be decrypted or it cannot be loaded, the certificates are not
         * verified.
         */
        if (keyStoreFile != null && keyAlias != null && keyStorePwd != null && keyPwd != null)
        {
            initPublicPrivateEncryption( keyStoreFile, keyStorePwd, keyAlias, keyPwd, cacertsStoreFile,
                                         cacertsStorePwd, dnAccessList);
        }
        else
        {
            trcMsg ("Parameters for public/private key initialisation insufficient");
        }

        isInitialized = true;

        leave("init", "");
    }



	/**
	 * Initializes the Security package for EP specific password encryption. You
	 * must call this method at least once when passwords from legacy
	 * EP code must be decrypted.
	 * @param provider         The name of the JCE provider implementation to use.
	 * @param encryptedEPPwd   EP password, encrypted with secret encryption.
	 */
	public synchronized void initEPPasswordEncryption(String provider, String encryptedEPPwd)
    {
        enter("initEPPasswordEncryption", "");
        trcMsg ("Initializing EP password encryption ...");

        if (isInitialized(EP_PASSWORD_ENCRYPTION))
        {
            trcMsg ("EP password key encryption already initialized");
        }
        else
        {
            try
            {
                setProvider (provider);
            }
            catch (Exception fe)
            {
                errMsg ("Adding BouncyCastleProvider (BC) instead failed.");
                return;
            }

            /*
             * Initialize secret encryption so we can decrypt the EP password
             */
            initSecretEncryption();

            /*
             * Decrypt EP password
             */
            byte[] pwd = null;
            if (encryptedEPPwd != null)
            {
                pwd = decrypt ( SECRET_ENCRYPTION,
                    base64Decode (encryptedEPPwd));
            }
            else
            {
                errMsg ("Failed to init EP-Pwd-Encryption: Password is missing");
            }
            if (pwd == null)
            {
                errMsg ("Decryption of ini-password for EP_PASSWORD_ENCRYPTION failed");
            }
            else
            {
                try
                {
                    /*
                     * Key and IV are derived from a digest of the password.
                     */
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    byte[] keybytes = md.digest (pwd);
                    SecretKey secretKey = new SecretKeySpec (keybytes,
                        "Blowfish/CBC/PKCS7Padding");

                    encrypters[EP_PASSWORD_ENCRYPTION] = Cipher.getInstance ("Blowfish/CBC/PKCS7Padding",
                        this.provider);

                    encrypters[EP_PASSWORD_ENCRYPTION].init (Cipher.ENCRYPT_MODE,
                        secretKey,
                        new IvParameterSpec (keybytes, 0, 8));

                    decrypters[EP_PASSWORD_ENCRYPTION] = Cipher.getInstance ("Blowfish/CBC/PKCS7Padding",
                        this.provider);

                    decrypters[EP_PASSWORD_ENCRYPTION].init (Cipher.DECRYPT_MODE,
                        secretKey,
                        new IvParameterSpec (keybytes, 0, 8));

                    encTypeIsInitialized[EP_PASSWORD_ENCRYPTION] = true;
                    trcMsg (" EP password key encryption initialized sucessfully");
                }
                catch (InvalidKeyException e)
                {
                    errMsg ("Could not create EP password key " + e + '\n');
                }
                catch (java.security.NoSuchAlgorithmException e3)
                {
                    errMsg ("Could not create cipher " + e3 + '\n');
                }
                catch (java.security.NoSuchProviderException e4)
                {
                    errMsg ("Could not create cipher " + e4 + '\n');
                }
                catch (javax.crypto.NoSuchPaddingException e5)
                {
                    errMsg ("Could not create cipher " + e5 + '\n');
                }
                catch (InvalidAlgorithmParameterException e6)
                {
                    errMsg ("Could not create cipher " + e6 + '\n');
                }
            }
        }
        leave("initEPPasswordEncryption", "");
    }



    /**
     * Returns true if Security has been initialized.
     */
    public boolean isInitialized()
    {
        return isInitialized;
    }


    /**
     * Returns true if Security has been initialized for the given
     * encryption type.
     */
    public boolean isInitialized(int encryptiontype)
    {
        return encTypeIsInitialized[encryptiontype];
    }


	/**
	 * Encrypt method
	 */
	public byte[] encrypt(int encryptiontype, String cleartext)
    {
        return encrypt (encryptiontype, cleartext.getBytes());
    }


    /**
     * Encrypts the cleartext with the given public key.
     */
	 public synchronized byte[] encryptWithPublicKey(PublicKey key, byte[] cleartext)
     {
         enter("encryptWithPublicKey", "");

         byte[] ciphertext = null;

         try
         {
             Cipher cipher = Cipher.getInstance(  "RSA/ECB/PKCS1Padding", provider);
             cipher.init  ( Cipher.ENCRYPT_MODE, key);
             ciphertext = handleBlockCipher(cipher, cleartext);
         }
         catch (java.security.NoSuchAlgorithmException e)
         {
             errMsg("Could not create cipher " + e);
         }
         catch (InvalidKeyException e)
         {
            errMsg("Could not create cipher" + e);
         }
         catch (java.security.NoSuchProviderException e2)
         {
             errMsg("Could not create cipher " + e2);
         }
         catch (NoSuchPaddingException e3)
         {
            errMsg("Could not create cipher " + e3);
         }
         catch (IllegalBlockSizeException e4)
         {
            errMsg("Failed to encrypt with cipher " + e4);
         }
         catch (BadPaddingException e5)
         {
            errMsg("Failed to encrypt with cipher " + e5);
         }
         catch (IOException e6)
         {
            errMsg("Failed to encrypt with cipher " + e6);
         }
         leave("encryptWithPublicKey", "");
         return ciphertext;
    }


    /**
     * Decrypt with public/private CERTIFICATE encryption using given
     * security initialization data. Only text starting with RSA_B64_PREFIX
     * is decrypted; any other text is returned unchanged.
     */
    public String decryptWithPublicKey( String ciphertext, 
                                        String provider, 
                                        String keyStoreFile, 
                                        String encryptedKeyStorePwd, 
                                        String keyAlias, 
                                        String encryptedKeyPwd, 
                                        String cacertsStoreFile, 
                                        String encryptedCacertsStorePwd, 
                                        String dnAccessList)
    {
        String text = null;

        init(provider, keyStoreFile, encryptedKeyStorePwd, keyAlias, encryptedKeyPwd, 
             cacertsStoreFile, encryptedCacertsStorePwd, dnAccessList);

        if (ciphertext.startsWith(RSA_BASE64_PREFIX))
        {
            byte[] bytes = base64Decode (ciphertext.substring(RSA_BASE64_PREFIX.length()+1));

            text = new String (decrypt (PUBLIC_PRIVATE_ENCRYPTION, bytes));
        }
        else
        {
            text = ciphertext;
        }
        return text;
    }


    /**
     * Decrypt with public/private CERTIFICATE encryption. Values missing in
     * initData are replaced by defaults. Only text starting with RSA_B64_PREFIX
     * is decrypted; any other text is returned unchanged.
     */
    public String decryptWithPublicKey( String ciphertext, Hashtable initData)
    {
        String provider = "";
        String keyStoreFile = "FmsKeyStore";
        String encryptedKeyStorePwd = "";
        String keyAlias = "";
        String encryptedKeyPwd = "";
        String cacertsStoreFile = "cacerts";
        String encryptedCacertsStorePwd = "";
        String dnAccessList = null;

        if (initData.containsKey(PROVIDER))
            provider = (String)initData.get(PROVIDER);
        if (initData.containsKey(KEYSTOREFILE))
            keyStoreFile = (String)initData.get(KEYSTOREFILE);
        if (initData.containsKey(KEYSTOREPWD))
            encryptedKeyStorePwd = (String)initData.get(KEYSTOREPWD);
        if (initData.containsKey(KEYALIAS))
            keyAlias = (String)initData.get(KEYALIAS);
        if (initData.containsKey(KEYPWD))
            encryptedKeyPwd = (String)initData.get(KEYPWD);
        if (initData.containsKey(CACERTSSTOREFILE))
            cacertsStoreFile = (String)initData.get(CACERTSSTOREFILE);
        if (initData.containsKey(CACERTSSTOREPWD))
            encryptedCacertsStorePwd = (String)initData.get(CACERTSSTOREPWD);
        if (initData.containsKey(DNACCESSLIST))
            dnAccessList = (String)initData.get(DNACCESSLIST);

        return decryptWithPublicKey( ciphertext, provider, keyStoreFile, encryptedKeyStorePwd,
                                     keyAlias, encryptedKeyPwd, cacertsStoreFile, encryptedCacertsStorePwd,
                                     dnAccessList );
    }


	/**
	 * Encrypt method
	 */
	public synchronized byte[] encrypt(int encryptiontype, byte[] cleartext)
    {
        enter("encrypt", "");
        byte[] ciphertext = null;

        try
        {
            if (encryptiontype == PUBLIC_PRIVATE_ENCRYPTION)
            {
                ciphertext = handleBlockCipher (encrypters[encryptiontype], cleartext);
            }
            else
            {
                ciphertext = encrypters[encryptiontype].doFinal (cleartext);
            }
        }
        catch (javax.crypto.IllegalBlockSizeException e)
        {
            errMsg ("Failed to encrypt "+getEncryptionTypeDesc(encryptiontype)+" " + e);
        }
        catch (javax.crypto.BadPaddingException e2)
        {
            errMsg ("Failed to encrypt "+getEncryptionTypeDesc(encryptiontype)+" " + e2);
        }
        catch (ArrayIndexOutOfBoundsException e3)
        {
            errMsg ("Unknown encryptiontype "+encryptiontype+" " + e3);
        }
        catch (NullPointerException e4)
        {
            errMsg (e4 + " - Most likely "+getEncryptionTypeDesc(encryptiontype)+
                    " has not been initialized correctly. ");
        }
        catch (IOException e5)
        {
            errMsg ("Failed to encrypt "+getEncryptionTypeDesc(encryptiontype)+" " + e5);
        }
        leave("encrypt", "");
        return ciphertext;
    }


	/**
	 * Decrypt method
	 */
	public byte[] decrypt(int encryptiontype, String ciphertext)
    {
        return decrypt (encryptiontype, ciphertext.getBytes());
    }


	/**
	 * Decrypt method
	 */
	public synchronized byte[] decrypt(int encryptiontype, byte[] ciphertext)
    {
        enter("decrypt", "");
        byte[] cleartext = null;

        try
        {
            if (encryptiontype == PUBLIC_PRIVATE_ENCRYPTION)
            {
                cleartext = handleBlockCipher (decrypters[encryptiontype], ciphertext);
            }
            else
            {
                cleartext = decrypters[encryptiontype].doFinal (ciphertext);
            }
        }
        catch (IllegalBlockSizeException e)
        {
            errMsg ("Failed to decrypt "+getEncryptionTypeDesc(encryptiontype)+" " + e);
        }
        catch (javax.crypto.BadPaddingException e2)
        {
            errMsg ("Failed to decrypt "+getEncryptionTypeDesc(encryptiontype)+" " + e2);
        }
        catch (ArrayIndexOutOfBoundsException e3)
        {
            errMsg ("Failed to decrypt (unknown encryptiontype "+encryptiontype+") " + e3);
        }
        catch (NullPointerException e4)
        {
            errMsg (e4 + " - Most likely "+getEncryptionTypeDesc(encryptiontype)+" has not been initialized correctly. ");
        }
        catch (IOException e5)
        {
            errMsg ("Failed to decrypt "+getEncryptionTypeDesc(encryptiontype)+" " + e5);
        }
        leave("decrypt", "");
        return cleartext;
    }


	/**
	 * Decrypt EP-Password encrypted data that is in a legacy EP database.
     * The clear text EP-password is needed; the key is derived from a digest
     * of it by this method.
	 */
	public synchronized byte[] decryptWithEPPassword (String passPhrase, byte[] ciphertext)
    {
        enter("decryptWithEPPassword", "");

        byte[] cleartext = null;

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] keybytes = md.digest (passPhrase.getBytes(CHARACTER_ENCODING));

            SecretKey secretKey = new SecretKeySpec (keybytes, "Blowfish");

            Cipher cipher = Cipher.getInstance ("Blowfish", provider);

            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            cleartext = cipher.doFinal (ciphertext);
        }
        catch (Exception e)
        {
           errMsg ("Failed to decrypt EP-password encrypted data " + e);
        }
        leave("decrypt", "");
        return cleartext;
    }



    /**
     * Get the main public key.
     */
     public PublicKey getPublicKey()
     {
         return publicKeys[0];
     }


    /**
     * Get the public key of the given alias.
     */
     public PublicKey getPublicKey(String alias)
     {
        PublicKey publicKey = null;
        Certificate certificate = null;

        try
        {
            certificate = keyStore.getCertificate(alias);
        }
        catch (KeyStoreException e)
        {
            errMsg("Error accessing keystore for alias:"+alias+'\n'+e);
        }
        if (certificate == null)
        {
            errMsg("Certificate not found in keystore for alias:"+alias);
        }
        else
        {
            publicKey = certificate.getPublicKey();
            if (publicKey == null)
            {
                errMsg("Could not extract public key from certificate for alias"+alias);
            }
        }
        return publicKey;
     }


    /**
     * Creates a signature of the given data.
     */
    public byte[] sign( byte[] data)
    {
        byte[] signature = null;

        try
        {
            synchronized(signer)
            {
                signer.update (data);
                signature = signer.sign ();
            }
        }
        catch (java.security.SignatureException e)
        {
            errMsg("Could not create signature " + e);
        }
        return signature;
    }


    /**
     * Verify signature
     */
    public boolean verifySignature( PublicKey publicKey, byte[] signature, byte[] data)
    {
        boolean result = false;

        trcMsg("Trying to verify signature with key "+publicKey);
        try
        {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM, provider);

            sig.initVerify (publicKey);
            sig.update (data);
            result = sig.verify (signature);
        }
        catch (java.security.InvalidKeyException e)
        {
            errMsg ("Could not verify signature " + e + '\n');
        }
        catch (java.security.NoSuchProviderException e1)
        {
            errMsg ("Could not verify signature " + e1 + '\n');
        }
        catch (java.security.SignatureException e2)
        {
            errMsg ("Could not verify signature " + e2 + '\n');
        }
        catch (java.security.NoSuchAlgorithmException e3)
        {
            errMsg ("Could not verify signature " + e3 + '\n');
        }
        trcMsg("verifySignature returns:"+result);

        return result;
    }


    /**
     * Verify a certificate with the list of additional trusted certificates
     * and the list of acceptable distinguished names (if instantiated with it).
     */
    public boolean verifyCertificate(Certificate cert)
    {
        trcMsg("verifying Certificate ...");
        boolean success = false;

        try
        {
            if (cert instanceof X509Certificate)
            {
                checkWithDNList( (X509Certificate)cert);
                ((X509Certificate) cert).checkValidity();
            }
            /*
             * Accept if any of the buffered public keys verifies the certificate
             */
            for (int i = 0; i < publicKeys.length; i++)
            {
                try
                {
                    cert.verify (publicKeys[i]);
                    success = true;
                    break;
                }
                catch (Exception ignore)
                {
                }
            }
        }
        catch (Exception e)
        {
            errMsg ("Certificate invalid " + e);
        }
        trcMsg("verifying Certificate returns:"+success);

        return success;
    }



    /**
     * Processes the input in chunks of the cipher's block size,
     * calling doFinal for each chunk.
     */
    public byte[] handleBlockCipher ( javax.crypto.Cipher cipher, byte[] in)
        throws java.io.IOException,
               javax.crypto.BadPaddingException,
               javax.crypto.IllegalBlockSizeException
    {
        int maxSize = cipher.getBlockSize();
        int inOff = 0;
        // a cipher that names no block size takes the whole input at once
        if (0 >= maxSize)
        {
            maxSize = in.length;
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        int leftToDo;

        while (true)
        {
            leftToDo = in.length - inOff;

            if (leftToDo > 0)
            {
                int chunkSize = leftToDo > maxSize ? maxSize: leftToDo;
                outStream.write (cipher.doFinal (in, inOff, chunkSize));
                inOff += chunkSize;
            }
            else
            {
                return (outStream.toByteArray());
            }
        }
    }


	/**
	 * Verifies that the distinguished Name of the certificate is on the
	 * acceptable access list (maybe null). At least one entry of the list
     * must not reject the dn for it to be accepted.*/
    private void checkWithDNList (X509Certificate cert) throws CertificateException
    {
        if (dnList != null)
        {
            String owner = cert.getSubjectDN().getName();
            boolean accepted = false;

            for (int i = 0; i < dnList.length; i++)
            {
            	if (! dnList[i].rejects(cert.getSubjectDN().getName()))
                {
                    accepted = true;
                    break;
                }
            }
            if (!accepted)
            {
                trcMsg ("Distinguished name not found in access control list:"+owner);

                throw new CertificateException("Distinguished name not found in access control list");
            }
        }
    }


	/**
	 * Returns the certificate associated with the private key.
	 */
    public Certificate getCertificate()
    {
        return certificate;
    }


  /**
   * This method generates a key for the DES-EDE (DES, EDE mode, Triple-DES)
   * algorithm and prints it to stdout as byte-array to used it later
   * in this class.
   */
  public static void generateDESEDEKey (String provider)
  {
      try
      {
          KeyGenerator keygen = KeyGenerator.getInstance("DESede", provider);

          keygen.init(168, SecureRandom.getInstance("SHA1PRNG"));

          byte[]keybytes = null;

          int i = 0;

          for (; i < 10; ++i)
          {
              SecretKey desKey =  keygen.generateKey();

              keybytes = desKey.getEncoded();

              if (! DESKeySpec.isWeak (keybytes, 0))
              {
                  break;
              }
              else
              {
                  System.out.println("generated key is weak - will try again (max 10 times)");
              }
          }

          StringBuffer statement = new StringBuffer ("byte[] keybytes = {\n     ");

          for (i = 0; i < keybytes.length; i++)
          {
              statement.append("(byte)0x");
              statement.append(Integer.toHexString (keybytes[i] & 0x00FF));
              if (i < (keybytes.length -1))
              {
                  statement.append(",");
              }
              if ( (i+1) % 5 == 0)
              {
                  statement.append("\n     ");
              }
          }
          statement.append("};");

          System.out.println("//---------------- generated key bytes array ---------------");
          System.out.println(statement);
          System.out.println("");
      }
      catch (java.security.NoSuchAlgorithmException e)
      {
          System.out.println("Could not generate DES-EDE key " + e + '\n');
      }
      catch (InvalidKeyException e)
      {
          System.out.println("Could not generate DES-EDE key " + e + '\n');
      }
      catch (java.security.NoSuchProviderException e)
      {
          System.out.println("Could not generate DES-EDE key " + e + '\n');
      }
  }


   /**
    * Set application error PrintStream.
    */
    public void setErrOut( PrintStream aPrintStream)
    {
        errOut = aPrintStream;
    }


   /**
    * Set application output trace PrintStream.
    */
    public void setTrcOut( PrintStream aPrintStream)
    {
        trcOut = aPrintStream;
    }


    /**
     * To figure out the RCS version of this package do:
     * <pre>
     * System.out.println(com.jalvono.security.Security.getClassRCSId());
     * </pre>
     */
  public String getRCSId()
  {
      return getClassRCSId();
  }


    /**
     * Static accessor for RCS id.
     */
  public static String getClassRCSId()
  {
        return "$Id: Security.java,v 34.5 2007/10/01 12:39:18 devuser Exp $";
  }


    //==========================================================================
    // PRIVATE METHODS
    //==========================================================================

    /**
     * Initialize secret encryption.
     */
    private synchronized void initSecretEncryption()
    {
        enter("initSecretEncryption", "");
        trcMsg ("Initializing secret key encryption for provider:"+provider+".");

        if (isInitialized(SECRET_ENCRYPTION))
        {
            trcMsg (" Secret key encryption already initialized");
        }
        else
        {
            /*
             * The key
             */
            byte[] keybytes = { (byte)0xa7,(byte)0x49,(byte)0x38,(byte)0x98,(byte)0xd0,(byte)0x43,(byte)0xf8,(byte)0x8f,(byte)0x7a,(byte)0x15,(byte)0x76,(byte)0x92,(byte)0x1,(byte)0x31,(byte)0xce,(byte)0x9d,(byte)0x10,(byte)0xa4,(byte)0x15,(byte)0xa4,(byte)0x31,(byte)0x97,(byte)0x4a,(byte)0x68};

            SecretKey secretKey;

            try
            {
                secretKey = SecretKeyFactory.getInstance ("DESede", provider)
                    .generateSecret (new DESedeKeySpec (keybytes));

                /*
                 * The initialization vector: Salt for IV
                 */
                byte[] salt = { (byte)0x67,(byte)0xdd,(byte)0x50,(byte)0xb5,(byte)0x77,(byte)0x49,(byte)0x25,(byte)0x26};

                IvParameterSpec iv = new IvParameterSpec (salt);

                encrypters[SECRET_ENCRYPTION] = Cipher.getInstance ("DESede/CBC/PKCS5Padding", provider);

                encrypters[SECRET_ENCRYPTION].init (Cipher.ENCRYPT_MODE, secretKey, iv);

                decrypters[SECRET_ENCRYPTION] = Cipher.getInstance ("DESede/CBC/PKCS5Padding", provider);
                decrypters[SECRET_ENCRYPTION].init (Cipher.DECRYPT_MODE, secretKey, iv);

                encTypeIsInitialized[SECRET_ENCRYPTION] = true;
                trcMsg ("Secret key encryption initialized sucessfully");
            }
            catch (InvalidKeyException e)
            {
                errMsg ("Could not create secret key " + e + '\n');
            }
            catch (java.security.spec.InvalidKeySpecException e1)
            {
                errMsg ("Could not create secret key " + e1 + '\n');
            }
            catch (java.security.NoSuchAlgorithmException e3)
            {
                errMsg ("Could not create cipher " + e3 + '\n');
            }
            catch (java.security.NoSuchProviderException e4)
            {
                errMsg ("Could not create cipher " + e4 + '\n');
            }
            catch (javax.crypto.NoSuchPaddingException e5)
            {
                errMsg ("Could not create cipher " + e5 + '\n');
            }
            catch (InvalidAlgorithmParameterException e6)
            {
                errMsg ("Could not create cipher " + e6 + '\n');
            }
        }
        leave("initSecretEncryption", "");
    }


    /**
     * Initialize salted password encryption.
     * @param passPhrase The passPhrase for the PBE-Algorithm.
     */
    private synchronized void initPBEPasswordEncryption(char[] passPhrase)
    {
        enter("initPBEPasswordEncryption", "");
        trcMsg ("Initializing PBE password encryption ...");

        if (isInitialized(PBE_PASSWORD_ENCRYPTION))
        {
            trcMsg ("PBE password key encryption already initialized");
        }
        else
        {
            if (passPhrase == null)
            {
                String password = "";

                passPhrase = password.toCharArray();
            }
            try
            {
                /*
                 * The salt.
                 */
                byte[] salt = { (byte)0x4,(byte)0x73,(byte)0x88,(byte)0xdb,(byte)0xb3,(byte)0x91,(byte)0x9f,(byte)0xd3};

                // Parameter spec with 20 iterations.
                PBEParameterSpec ps = new PBEParameterSpec (salt, 20);

                SecretKeyFactory kf = SecretKeyFactory.getInstance ("PBEWithMD5AndDES", provider);

                SecretKey k = kf.generateSecret (new PBEKeySpec (passPhrase));

                encrypters[PBE_PASSWORD_ENCRYPTION] = Cipher.getInstance ("PBEWithMD5AndDES", provider);
                encrypters[PBE_PASSWORD_ENCRYPTION].init (Cipher.ENCRYPT_MODE, k, ps);

                decrypters[PBE_PASSWORD_ENCRYPTION] = Cipher.getInstance ("PBEWithMD5AndDES", provider);
                decrypters[PBE_PASSWORD_ENCRYPTION].init (Cipher.DECRYPT_MODE, k, ps);

                encTypeIsInitialized[PBE_PASSWORD_ENCRYPTION] = true;
                trcMsg ("Password encryption initialized sucessfully");
            }
            catch (InvalidKeyException e)
            {
                errMsg ("Could not create password key " + e + '\n');
            }
            catch (java.security.spec.InvalidKeySpecException e1)
            {
                errMsg ("Could not create password key " + e1 + '\n');
            }
            catch (java.security.NoSuchAlgorithmException e3)
            {
                errMsg ("Could not create cipher " + e3 + '\n');
            }
            catch (java.security.NoSuchProviderException e4)
            {
                errMsg ("Could not create cipher " + e4 + '\n');
            }
            catch (javax.crypto.NoSuchPaddingException e5)
            {
                errMsg ("Could not create cipher " + e5 + '\n');
            }
            catch (InvalidAlgorithmParameterException e6)
            {
                errMsg ("Could not create cipher " + e6 + '\n');
            }
        }
        leave("initPBEPasswordEncryption", "");
    }


	/**
	 * Initialize ciphers for PUBLIC_PRIVATE_ENCRYPTION.
	 * The private key is taken from the given keystore file.
	 */
	private synchronized void initPublicPrivateEncryption( String keyStoreFile,
                                                           byte[] keyStorePwdBytes,
													       String keyAlias,
                                                           byte[] keyPwdBytes,
                                                           String cacertsStoreFile,
                                                           byte[] cacertsStorePwdBytes,
                                                           String dnAccessList)
    {
        enter("initPublicPrivateEncryption", "");
        trcMsg ("Initializing public/private encryption ...");

        if (cacertsStoreFile == null)
        {
            trcMsg ("No cacerts file specified. Certificates cannot be checked");
        }

        loadKeyStores(keyStoreFile, keyStorePwdBytes, cacertsStoreFile, cacertsStorePwdBytes);

        if (dnAccessList == null)
        {
            trcMsg("Warning: No list of distinguished names found."+
                   "Public keys will not be checked for acceptable DN.");
        }
        else
        {
            StringTokenizer st= new StringTokenizer(dnAccessList, ";");
            this.dnList = new DistinguishedName[st.countTokens()];

            int i = 0;
            while (st.hasMoreTokens()) {
            	String nextDN = st.nextToken().trim();
            	trcMsg("Read pattern for acceptable distinguished name: " + nextDN);
            	dnList[i++] = new DistinguishedName(nextDN);
            }
        }
        createRSACiphers(keyStore, keyAlias, keyPwdBytes);
        leave("initPublicPrivateEncryption", "");
    }


        /**
         * Loads the key store and, if given, the cacerts store from the
         * "keys/" resources of this class and buffers the cacerts public keys.
         */
        private void loadKeyStores (String keyStoreFile,
                                    byte[] keyStorePwdBytes,
                                    String cacertsStoreFile,
                                    byte[] cacertsStorePwdBytes)
        {
            try
            {
                char[] keyStorePwd = new char[keyStorePwdBytes.length];

                int i = 0;
                while (i < keyStorePwdBytes.length)
                {
                    keyStorePwd[i] = (char) keyStorePwdBytes[i++];
                }
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                
                trcMsg("Load key "+ClassHelper.forName("com.jalvono.security.Security")+", keys/"+keyStoreFile);
                keyStore.load (ClassHelper.forName("com.jalvono.security.Security").getResourceAsStream("keys/"+keyStoreFile),
                               keyStorePwd);

                if (cacertsStoreFile != null && cacertsStorePwdBytes != null)
                {
                    char[] cacertsStorePwd = new char[cacertsStorePwdBytes.length];
                    i = 0;
                    while (i < cacertsStorePwdBytes.length)
                    {
                        cacertsStorePwd[i] = (char) cacertsStorePwdBytes[i++];
                    }
                    cacertsStore = KeyStore.getInstance(KeyStore.getDefaultType());

                    cacertsStore.load (ClassHelper.forName("com.jalvono.security.Security").getResourceAsStream("keys/"+cacertsStoreFile),
                                       cacertsStorePwd);
                }
                bufferCacertsKeys (null);
                trcMsg("KeyStores loaded.");
            }
            catch (KeyStoreException e)
            {
                errMsg ("Could not load KeyStore " + e + '\n');
            }
            catch (NoSuchAlgorithmException e1)
            {
                errMsg ("Could not load KeyStore " + e1 + '\n');
            }
            catch (java.io.IOException e2)
            {
                errMsg ("Could not load KeyStore " + e2 + '\n');
            }
            catch (java.security.cert.CertificateException e3)
            {
                errMsg ("Could not load KeyStore " + e3 + '\n');
            }
            catch (ClassNotFoundException e4)
            {
                errMsg ("Could not load KeyStore " + e4 + '\n');
            }
        }


	/**
	 * Fill publicKeys[] with the keys from the initialized cacertsStore.
	 * If mainCertificateAlias is not null, the cert will be used for
	 * verification purposes and is put at publicKeys[1].
	 */
	private void bufferCacertsKeys(String mainCertificateAlias)
		throws KeyStoreException
	{
		if (cacertsStore != null)
		{
			publicKeys = new PublicKey[ cacertsStore.size() + 1 ];
			int i = publicKeys.length - 1;

			String alias;
			Enumeration e = cacertsStore.aliases();
			while (e.hasMoreElements())
			{
				alias = (String)e.nextElement();
				if (mainCertificateAlias != null && alias.equals(mainCertificateAlias))
				{
					publicKeys[1] = cacertsStore.getCertificate (alias).getPublicKey();
				}
				else
				{
					publicKeys[i--] = cacertsStore.getCertificate (alias).getPublicKey();
				}
			}
		}
		else
		{
			publicKeys = new PublicKey[1];
		}
	}


        private void createRSACiphers(KeyStore keyStore, String keyAlias, byte[] keyPwdBytes)
        {
            char [] keyPwd = new char[keyPwdBytes.length];
            if (isInitialized(PUBLIC_PRIVATE_ENCRYPTION))
            {
                trcMsg ("Public key encryption already initialized");
            }
            else
            {
                int i = 0;
                while (i < keyPwdBytes.length)
                {
                    keyPwd[i] = (char) keyPwdBytes[i++];
                }

                try
                {
                    /*
                     * Load the private key
                     */
                    PrivateKey privateKey = (PrivateKey) keyStore.getKey (keyAlias, keyPwd);
                    if (privateKey == null)
                    {
                        throw new UnrecoverableKeyException ("private key not found");
                    }
                    trcMsg ("Private key loaded.");

                    /*
                     * Initialize public key
                     */
                    certificate = keyStore.getCertificate (keyAlias);
                    if (certificate == null)
                    {
                        throw new UnrecoverableKeyException ("certificate not found");
                    }
                    trcMsg ("Certificate loaded.");

                    publicKeys[0] = certificate.getPublicKey();
                    if (publicKeys[0] == null)
                    {
                        throw new UnrecoverableKeyException ("could not extract public key from certificate");
                    }
                    trcMsg ("Public key extracted.");

                    encrypters[PUBLIC_PRIVATE_ENCRYPTION] = Cipher.getInstance ("RSA/ECB/PKCS1Padding", provider);
                    encrypters[PUBLIC_PRIVATE_ENCRYPTION].init (Cipher.ENCRYPT_MODE, publicKeys[0]);

                    decrypters[PUBLIC_PRIVATE_ENCRYPTION] = Cipher.getInstance ("RSA/ECB/PKCS1Padding", provider);
                    decrypters[PUBLIC_PRIVATE_ENCRYPTION].init (Cipher.DECRYPT_MODE, privateKey);
                    
                    signer = Signature.getInstance (SIGNATURE_ALGORITHM, provider);
                    signer.initSign (privateKey);

                    encTypeIsInitialized[PUBLIC_PRIVATE_ENCRYPTION] = true;
                    trcMsg ("Ciphers created.");
                }
                catch (UnrecoverableKeyException e)
                {
                    errMsg ("Could not load key " + e + '\n');
                }
                catch (NoSuchAlgorithmException e1)
                {
                    errMsg ("Could not load key " + e1 + '\n');
                }
                catch (KeyStoreException e2)
                {
                    errMsg ("Could not load key " + e2 + '\n');
                }
                catch (InvalidKeyException e3)
                {
                    errMsg ("Could not create public/private cipher" + e3 + '\n');
                }
                catch (javax.crypto.NoSuchPaddingException e4)
                {
                    errMsg ("Could not create public/private cipher " + e4 + '\n');
                }
                catch (java.security.NoSuchProviderException e5)
                {
                    errMsg ("Could not create public/private cipher " + e5 + '\n');
                }
            }
        }

    /**
     * Set the given provider as the real provider class used for en- and decryption.
     * If that provider is not installed, BouncyCastle is used instead.
     */
    private void setProvider( String provider)
        throws java.lang.ClassNotFoundException,
               java.lang.InstantiationException,
               java.lang.IllegalAccessException
    {
        if (java.security.Security.getProvider(provider) == null)
        {
            trcMsg ("Requested provider "+provider+" is not installed.");
            provider = "BC";

            if (java.security.Security.getProvider(provider) == null)
            {
                Class bc = ClassHelper.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
                java.security.Security.addProvider((Provider)bc.newInstance());

                if (java.security.Security.getProvider(provider) != null)
                {
                    trcMsg ("Adding BouncyCastleProvider (BC) instead succeeded.");
                }
                else
                {
                    errMsg ("Adding BouncyCastleProvider (BC) instead failed.");
                }
            }
            else
            {
                trcMsg("Using installed BouncyCastleProvider (BC).");
            }
        }
        this.provider = provider;
    }


    //==========================================================================
    // TEST METHODS
    //==========================================================================

    private void testEncryption(int encryptiontype)
    {
        System.out.println("\nTesting "+getEncryptionTypeDesc(encryptiontype));
        String cleartext = null;

        try
        {
            cleartext = "DEMOEP_M";
            System.out.println("Encrypting cleartext:" + cleartext);

            byte[] ciphertext = encrypt (encryptiontype,
                                         cleartext);

            System.out.println("Result in base64 and URL encoding:");
            String transfer = base64AndUrlEncode(ciphertext);
            System.out.println("transfer:" + transfer);

            transfer = urlDecode (transfer);
            ciphertext = base64Decode(transfer);
            cleartext = new String(decrypt(encryptiontype,
                                           ciphertext));

            System.out.println("Decrypted cleartext:" + cleartext);
            System.out.println("Decrypted cleartext length:" + cleartext.length());
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }


    private void printCertificate( String cerName)
    {
        System.out.println("\nPrint certificate "+cerName);

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Certificate certificate = null;

            certificate = keyStore.getCertificate(cerName);
            X509Certificate cert = (X509Certificate) certificate;
            System.out.println(Security.base64Encode(cert.getEncoded()));
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    //==========================================================================
    // TRACE-DELEGATORS
    //==========================================================================

    protected void errMsg( String sMsg)
    {
        Trace.errMsg(this, sMsg);
    }


    protected void dbgMsg( String sMsg)
    {
        Trace.dbgMsg(this, sMsg);
    }


    protected void trcMsg( String sMsg)
    {
        Trace.trcMsg(this, sMsg);
    }


    protected void enter( String sMethod, String sParams)
    {
        Trace.enter(this, sMethod, sParams);
    }


    protected void leave( String sMethod, String sMsg)
    {
        Trace.leave(this, sMethod, sMsg);
    }


    protected void leave( String sMethod, Exception e)
    {
        Trace.leave(this, sMethod, e);
    }


    //==========================================================================
    // PRIVATE ATTRIBUTES
    //==========================================================================

    /**
     * Array of ciphers
     */
    private Cipher[] encrypters = new Cipher[4];
    private Cipher[] decrypters = new Cipher[4];


    /**
     * Boolean array indicating which encryption methods are ready to use.
     */
    private boolean[] encTypeIsInitialized = {false,false,false,false};


    private Hashtable publicEncryptionCiphers = new Hashtable();


    /**
     * The name of the JCE provider in use
     */
    private String provider = null;


    /**
     * The keystore
     */
    private KeyStore keyStore = null;


    /**
     * The additionalCertificates
     */
    private KeyStore cacertsStore = null;
    
    /**
     * List of access Distinguished Names
     */
    private DistinguishedName[] dnList = null;


    /**
     * List of public keys of the private key and the certificates.
     * publicKey[0] is the public key used for encryption.
     */
    private PublicKey[] publicKeys = null;


    /**
     * The certificate of the private key.
     */
    private Certificate certificate = null;


    /**
     * The signer used for signing methods.
     */
    private Signature signer = null;


    /**
     * The one and only instance.
     */
    private static Security theInstance = null;


    /**
     * True if init() was called at least once.
     */
    private boolean isInitialized = false;


    /**
     * Application error PrintStream.
     */
    private PrintStream errOut = null;


    /**
     * Application output trace PrintStream.
     */
    private PrintStream trcOut = null;

    //==========================================================================
    // PUBLIC INITIALIZATION ATTRIBUTES
    //==========================================================================

    /**
     * Prefix marking base64 encoded public/private encrypted text
     */
    public static final String RSA_B64_PREFIX   = "RSA-PUBLIC-BASE64";


    /**
     * Key to use for accessing the provider in the properties
     */
    public static final String PROVIDER   = "Security.Provider";


    /**
     * Key to use for accessing the key alias in the properties.
     */
    public static final String KEYALIAS   = "Security.KeyAlias";


    /**
     * Key to use for accessing the key password in the properties
     * The value specified here must be a base64 encoded encrypted String
     * encrypted through Security with its secret key encryption (see class)
     */
    public static final String KEYPWD   = "Security.KeyPwd";


    /**
     * Key to use for accessing the key store file in the properties
     */
    public static final String KEYSTOREFILE   = "Security.KeyStoreFile";


    /**
     * Key to use for accessing the key store password in the properties
     * The value specified here must be a base64 encoded encrypted String
     * encrypted through Security with its secret key encryption (see class)
     */
    public static final String KEYSTOREPWD    = "Security.KeyStorePwd";


    /**
     * Key to use for accessing the cacerts store file in the properties.
     * If no cacerts store file is given, certificates are not checked.
     */
    public static final String CACERTSSTOREFILE   = "Security.CacertsStoreFile";


    /**
     * Key to use for accessing the cacerts store password in the properties
     * The value specified here must be a base64 encoded encrypted String
     * encrypted through Security with its secret key encryption (see class)
     */
    public static final String CACERTSSTOREPWD    = "Security.CacertsStorePwd";


    /**
     * Key to use for accessing the the list of acceptable distinguished names
     * for the certificates of public keys
     */
    public static final String DNACCESSLIST   = "Security.dnAccessList";

    /**
    *The Class to hold and check the distinguished Names
    */
    private class DistinguishedName
    {
    	 String CN;
    	 String OU;
    	 String O;
    	 String L;
    	 String ST;
    	 String C;
    	public DistinguishedName( Principal principal)
    	{
    		this(principal.getName());
    	}
    	public DistinguishedName( String dn)
    	{
    		StringTokenizer st= new StringTokenizer(dn, ",");
            while (st.hasMoreTokens()) {
            	String entry = st.nextToken().trim();
            	if(entry.startsWith(""))
            	{
            		CN = entry.substring(3);
            	}
            	else if(entry.startsWith(""))
            	{
            		OU = entry.substring(3);
            	}
            	else if(entry.startsWith(""))
            	{
            		O = entry.substring(2);
            	}
            	else if(entry.startsWith(""))
            	{
            		L = entry.substring(2);
            	}
            	else if(entry.startsWith(""))
            	{
            		ST = entry.substring(3);
            	}
            	else if(entry.startsWith(""))
            	{
            		C = entry.substring(2);
            	}
            }
    	}

    	public String toString()
    	{
    		return "" + (CN==null?"*":CN) +
    		"" + (OU==null?"*":OU) + 
    		"" + (O==null?"*":O) +
    		"" + (L==null?"*":L) +
    		"" + (ST==null?"*":ST) +
    		"" + (C==null?"*":C);
    	}

        public boolean rejects(String dn)
        {
            boolean reject = false;
            
        	StringTokenizer st= new StringTokenizer(dn, ",");
            while (st.hasMoreTokens() && !reject) {
            	String entry = st.nextToken().trim();
            	if(entry.startsWith(""))
            	{
            		reject = isNoMatch(CN,entry.substring(3));
            	}
            	else if(entry.startsWith(""))
            	{
            		reject = isNoMatch(OU,entry.substring(3));
            	}
            	else if(entry.startsWith(""))
            	{
            		reject = isNoMatch(O,entry.substring(2));
            	}
            	else if(entry.startsWith(""))
            	{
            		reject = isNoMatch(L,entry.substring(2));
            	}
            	else if(entry.startsWith(""))
            	{
            		reject = isNoMatch(ST,entry.substring(3));
            	}
            	else if(entry.startsWith(""))
            	{
            		reject = isNoMatch(C,entry.substring(2));
            	}
                else
                {
                   reject = true;
                }
            }
            return reject;
        }

        private boolean isNoMatch(String myVal, String compareVal)
        {
            boolean matches = false;

            if (myVal == null || myVal.equals("*") || myVal.equals(compareVal))
            {
               matches = false;
            }
            else
            {
               matches = true;
            }
            return matches;
        }

    }

}
