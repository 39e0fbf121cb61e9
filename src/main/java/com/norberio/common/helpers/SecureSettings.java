package com.norberio.common.helpers;

import android.content.Context;

/**
 * Process-wide singleton. Every static method does nothing, or returns null, until init has run.
 */
public class SecureSettings {

    private Context context;
    private EncryptorHelper encHelper;
    private static SecureSettings instance;

    /**
     * Private constructor to ensure singleton pattern
     *
     * @param context   current context
     * @param identifier    global identifier for SharedPreference
     */
    private SecureSettings(Context context, String identifier){
        // Held for the life of the process, so an activity context passed to init stays
        // referenced.
        this.context = context;
        SettingsHelper.setPreference(identifier);
    }

    /**
     * Set the passphrase used to encrypt settings
     *
     * @param passphrase current passphrase being set
     */
    private void setPassphraseInternal(String passphrase){
        // A null passphrase keeps the current one. A new passphrase changes the encrypted keys, so
        // values stored under the old one are no longer found.
        if(passphrase != null)
            encHelper = new EncryptorHelper(passphrase);
    }

    /**
     * Get the current Android Context
     *
     * @return  current context
     */
    private Context getContext(){
        return this.context;
    }

    /**
     * Set string setting that will be encrypted and decrypted with the global inputted passphrase
     * Key will also be encrypted to ensure no one is fishing for settings
     *
     * @param key   key for the setting being set
     * @param value value for the setting being set
     */
    private void setStringSecureInternal(String key, String value){
        // Before a passphrase is set, secure writes are silently dropped.
        if(encHelper != null){
            String encValue = encHelper.encrypt(value);
            String encKey = encHelper.encrypt(key);

            SettingsHelper.setString(this.context, encKey, encValue);
        }
    }

    /**
     * Get string setting that will be encrypted and decrypted with the global inputted passphrase
     * Key will also be encrypted to ensure no one is fishing for settings
     *
     * @param key   key for the setting being retrieved
     * @return  returns string value of the setting
     */
    private String getStringSecureInternal(String key){
        String ret = null;
        if(encHelper != null && key != null){
            // The lookup only works if encrypt gives the same output for the same key and
            // passphrase.
            String encKey = encHelper.encrypt(key);
            String encValue = SettingsHelper.getString(this.context, encKey, null);
            // Returns null for an absent key, a null key, or no passphrase.
            if(encValue != null)
                ret = encHelper.decrypt(encValue);
        }

        return ret;
    }

    /**
     * Clear all of the saved settings
     */
    private void clearAllInternal(){
        SettingsHelper.clearAll(this.context);
    }

    /**
     * Clear an unencrypted setting
     *
     * @param key   key for the setting being cleared
     */
    private void clearStringInternal(String key){
        SettingsHelper.clearString(this.context, key);
    }

    /* Public statics are defined below here */

    /**
     * Initialize this class with current context and a global identifier
     *
     * @param context   current context
     * @param identifier    global identifier for SharedPreference
     */
    public static void init(Context context, String identifier){
        // The first call wins; a later context or identifier is ignored.
        if(instance == null){
            instance = new SecureSettings(context, identifier);
        }
    }

    /**
     * Set the passphrase used to encrypt settings
     *
     * @param passphrase current passphrase being set
     */
    public static void setPassPhrase(String passphrase){
        if(instance != null){
            instance.setPassphraseInternal(passphrase);
        }
    }

    /**
     * Set setting that will not be encrypted and decrypted with the global inputted passphrase
     *
     * @param key   key for the setting being set
     * @param value value for the setting being set
     */
    public static void setString(String key, String value){
        if(instance != null){
            SettingsHelper.setString(instance.getContext(), key, value);
        }
    }

    /**
     * Set string setting that will be encrypted and decrypted with the global inputted passphrase
     * Key will also be encrypted to ensure no one is fishing for settings
     *
     * @param key   key for the setting being set
     * @param value value for the setting being set
     */
    public static void setStringSecure(String key, String value){
        if(instance != null){
            instance.setStringSecureInternal(key, value);
        }
    }

    /**
     * Get string setting that will not be encrypted and decrypted with the global inputted passphrase
     *
     * @param key   key for the setting being retrieved
     * @return  returns string value of the setting
     */
    public static String getString(String key){
        // Plain read; returns null before init or when the key is absent.
        return (instance != null) ? SettingsHelper.getString(instance.getContext(), key, null) : null;
    }

    /**
     * Get string setting that will be encrypted and decrypted with the global inputted passphrase
     * Key will also be encrypted to ensure no one is fishing for settings
     *
     * @param key   key for the setting being retrieved
     * @return  returns string value of the setting
     */
    public static String getStringSecure(String key){
        return (instance != null) ? instance.getStringSecureInternal(key) : null;
    }

    /**
     * Clear all of the saved settings
     */
    public static void clearAll(){
        if(instance != null){
            instance.clearAllInternal();
        }
    }

    /**
     * Clear a setting stored with setStringSecure; its key is stored encrypted
     *
     * @param key   key for the setting being cleared
     */
    public static void clearStringSecure(String key){
        if(instance != null && instance.encHelper != null){
            instance.clearStringInternal(instance.encHelper.encrypt(key));
        }
    }
}
