/*
 * Turns a server policy response, passed in as a Vector of string tokens, into fields of
 * AccountSettings and then persists the account row. applyPolicy stores the Vector in the shared
 * policyValues field and checks status tokens. For protocol "2.5" it parses parameter text through
 * parseParamInt; otherwise it reads key/value token pairs. It then calls savePolicy and clears
 * policyValues. savePolicy writes 29 named columns, inserting when the account query returns no
 * rows and upserting otherwise, while storePolicy upserts only the POLICY column. applyPolicy
 * calls SyncSchedules.initCipher before and releaseCipher after, so savePolicy's encryptText call
 * runs between them.
 */
package com.galmeren.eas.account;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.AccountSettingsDb;
import com.galmeren.eas.prefs.SyncSchedules;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

public final class PolicyManager {
    /**
     * Lookup tokens for the non-2.5 path: each is searched for in policyValues, and its value is
     * read from the element right after it.
     */
    String inactiveTimeKey = "";
    String simplePasswordKey = "";
    String pinKey = "";
    String maxAttachmentKey = "";
    String encryptionKey = "";
    String minPasswordLengthKey = "";
    String frequencyValueKey = "";
    String complexityKey = "";
    String passwordExpirationKey = "";
    String deviceWipeThresholdKey = "";
    String remainPinKey = "";
    /**
     * Shared with parseParamInt, which reads element 12, so it holds data only while applyPolicy
     * or storePolicy is running; both reset it to null when they finish normally.
     */
    private Vector policyValues = new Vector();

    public static PolicyManager instance = null;
    /**
     * Set to true by applyPolicy when a wipe status or request is seen; nothing in this class sets
     * it back to false.
     */
    public static boolean deviceWipePending = false;

    public PolicyManager() {
    }

    /**
     * Builds parallel name/value arrays, where keyValues[i] is stored under keyNames[i], and
     * writes them through AccountSettingsDb. Any exception is printed and swallowed, and the
     * database is closed in finally on every path.
     */
    public static void savePolicy(AccountSettings settings, Context parent) {
        AccountSettingsDb uaas = new AccountSettingsDb(parent);
        try {
            // Both arrays must stay 29 long and in the same order; a column added to one but not
            // the other would shift every later value to the wrong column.
            String[] keyNames = new String[29];
            keyNames[0] = "SERVER_NAME";
            keyNames[1] = "SSL";
            keyNames[2] = "USERNAME";
            keyNames[3] = "PASSWORD";
            keyNames[4] = "DOMAIN";
            keyNames[5] = "EMAIL";
            keyNames[6] = "SERVER_TYPE";
            keyNames[7] = "POLICY_AEFrqType";
            keyNames[8] = "POLICY_AEFrqValue";
            keyNames[9] = "MIN_PASS_LENGTH";
            keyNames[10] = "PASS_COMPLEXCITY";
            keyNames[11] = "DEVICE_WIPE";
            keyNames[12] = "POLICY";
            keyNames[13] = "HAS_NEW_POLICY";
            keyNames[14] = "DEV_PASS_ENABLED";
            keyNames[15] = "DEV_ENCRYPT";
            keyNames[16] = "ATT_ENABLED";
            keyNames[17] = "INACTIVE_TIME";
            keyNames[18] = "MAX_ATT_SIZE";
            keyNames[19] = "ALLOW_SIMPLE_PASS";
            keyNames[20] = "REMEMBER_PIN";
            keyNames[21] = "LAST_LOGIN";
            keyNames[22] = "SIGNATURE";
            keyNames[23] = "DEVICE_PASSWORD_EXPIRATION";
            keyNames[24] = "IGNORE_SSL";
            keyNames[25] = "PIN";
            keyNames[26] = "CONFIRM_PIN";
            keyNames[27] = "ACCOUNT_TYPE";
            keyNames[28] = "CONTACT_NATIVE";
            String[] keyValues = new String[29];
            keyValues[0] = settings.getServerName();
            keyValues[1] = String.valueOf(settings.getSsl());
            keyValues[2] = settings.getUsername();
            keyValues[4] = settings.getDomain();
            keyValues[5] = settings.getEmail();
            keyValues[6] = settings.getProtocolVersion();
            keyValues[7] = String.valueOf(settings.getPolicyFrequencyType());
            keyValues[8] = String.valueOf(settings.getPolicyFrequencyValue());
            keyValues[9] = String.valueOf(settings.getMinPassLength());
            keyValues[10] = String.valueOf(settings.getPassComplexity());
            keyValues[11] = String.valueOf(settings.getDeviceWipeThreshold());
            keyValues[12] = settings.getPolicyKey();
            keyValues[13] = String.valueOf(settings.hasNewPolicy());
            keyValues[14] = String.valueOf(settings.isDevPassEnabled());
            keyValues[15] = String.valueOf(settings.isDevEncrypt());
            keyValues[16] = String.valueOf(settings.isAttachmentsEnabled());
            // Server type 2.5 sends the inactivity limit as AEFrequencyValue in minutes; later
            // versions send it in seconds, parsed into the inactive time.
            keyValues[17] = String.valueOf(settings.getProtocolVersion().equals("2.5") ? settings.getPolicyFrequencyValue() : settings.getInactiveTime());
            keyValues[18] = String.valueOf(settings.getMaxAttachmentSize());
            keyValues[19] = String.valueOf(settings.isAllowSimplePass());
            keyValues[20] = String.valueOf(settings.isRememberPin());

            // Whether the account query returns any row decides the branch: no row means insert a
            // new account, an existing row means upsert.
            Cursor c = uaas.queryAccount("");
            if (c.getCount() == 0) {
                // New account: the password is stored encrypted
                keyValues[3] = SyncSchedules.encryptText(settings.getPassword());
                // LAST_LOGIN holds only the day of the month, 1 to 31; a new account created on
                // the 5th stores "5".
                keyValues[21] = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                keyValues[22] = settings.getSignature();
                keyValues[23] = String.valueOf(settings.getPasswordExpiration());
                keyValues[24] = String.valueOf(settings.isIgnoreSsl());
                keyValues[25] = settings.getPin();
                keyValues[26] = settings.getConfirmPin();
                keyValues[27] = Integer.toString(settings.getAccountType());
                // A new account always starts with CONTACT_NATIVE 0, whereas an update writes the
                // value from settings.
                keyValues[28] = Integer.toString(0);

                uaas.insertAccount("", keyNames, keyValues);
            } else {
                keyValues[3] = SyncSchedules.encryptText(settings.getPassword());
                c.moveToFirst();
                // For an existing row, REMEMBER_PIN and LAST_LOGIN are copied back from the stored
                // row, replacing whatever settings holds, so an update keeps them unchanged.
                keyValues[20] = String.valueOf(c.getString(c.getColumnIndexOrThrow("REMEMBER_PIN")));
                keyValues[21] = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
                keyValues[22] = settings.getSignature();
                keyValues[23] = String.valueOf(settings.getPasswordExpiration());
                keyValues[24] = String.valueOf(settings.isIgnoreSsl());
                keyValues[25] = settings.getPin();
                keyValues[26] = settings.getConfirmPin();
                keyValues[27] = Integer.toString(settings.getAccountType());
                keyValues[28] = Integer.toString(settings.getContactNative());

                uaas.upsertAccount("", keyNames, keyValues);
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            uaas.close();
        }
    }

    // Reads the integer value following the given parameter prefix in the policy text at element 12
    private int parseParamInt(String sParam) {
        // Example: with policy text containing name="MinimumPasswordLength" value="6", the search
        // for the closing quote starts one character past the prefix, so the substring is "6" and
        // 6 is returned. A missing prefix, or one found at index 0, gives -1. A non-numeric value
        // throws NumberFormatException, which is not caught and leaves applyPolicy.
        int result = -1;
        int startIndex = ((String) policyValues.elementAt(12)).toString().indexOf(sParam);
        if (startIndex > 0) {
            int endIndex = ((String) policyValues.elementAt(12)).toString().indexOf("\"", startIndex + sParam.length() + 1);
            result = Integer.parseInt(((String) policyValues.elementAt(12)).toString().substring(startIndex + sParam.length(), endIndex));
        }
        return result;
    }

    /**
     * Fills settings from the response tokens along one of three paths: full policy, wipe status,
     * or reset to defaults. It then saves the result. A parse error outside the inner try blocks
     * propagates, and in that case savePolicy and releaseCipher are not reached.
     */
    public final void applyPolicy(Context parent, AccountSettings settings, Vector values) throws NoSuchAlgorithmException, NoSuchPaddingException {
        policyValues = values;
        int fixedPolicyIndex = -1;
        SyncSchedules.initCipher();

        // Only responses with more than 11 tokens are treated as a full policy. Elements 2 and 8
        // must both be "1", and element 10 carries the new policy key; shorter responses take the
        // wipe/reset branch at the bottom.
        if (policyValues.size() > 11) {
            String status2 = ((String) policyValues.elementAt(2)).toString().trim();
            String unGuardAck = ((String) policyValues.elementAt(8)).toString().trim();

            if (status2.equals("1") && unGuardAck.equals("1")) {
                String oldPolicy = settings.getPolicyKey();
                String newPolicy = ((String) policyValues.elementAt(10)).toString();
                if (!newPolicy.startsWith("")) {
                    settings.setPolicyKey(newPolicy);
                }
                int deviceWipeIndex = policyValues.indexOf("");
                String deviceWipeStatus = "deviceWipeIndex: " + deviceWipeIndex;
                // A wipe marker counts only at an index above 0. The token just before the second
                // marker is the wipe status, and a value of 1 sets deviceWipePending; in that case
                // no policy fields are parsed.
                if (deviceWipeIndex > 0) {
                    int wipeSpecMsgIndex = policyValues.indexOf("");
                    if (wipeSpecMsgIndex > 0) {
                        fixedPolicyIndex = Integer.parseInt(((String) policyValues.elementAt(wipeSpecMsgIndex - 1)).toString());

                        if (fixedPolicyIndex == 1) {
                            deviceWipePending = true;
                        }
                    }
                } else {
                    // The new-policy flag is 1 only when the stored key differs from the key in
                    // this response.
                    if (!oldPolicy.equals(newPolicy)) {
                        settings.setHasNewPolicy(1);
                    } else {
                        settings.setHasNewPolicy(0);
                    }

                    if (settings.getProtocolVersion().equals("2.5")) {
                        // On 2.5, frequency type, frequency value and wipe threshold take -1
                        // directly when their parameter is absent, while length and complexity get
                        // defaults below.
                        settings.setPolicyFrequencyType(parseParamInt("<parm name=\"AEFrequencyType\" value=\""));
                        settings.setPolicyFrequencyValue(parseParamInt("<parm name=\"AEFrequencyValue\" value=\""));

                        settings.setDeviceWipeThreshold(parseParamInt("<parm name=\"DeviceWipeThreshold\" value=\""));

                        fixedPolicyIndex = parseParamInt("<parm name=\"MinimumPasswordLength\" value=\"");
                        // A missing MinimumPasswordLength (parser returns -1) becomes 4, and a
                        // missing PasswordComplexity becomes 1.
                        settings.setMinPassLength((fixedPolicyIndex == -1 ? 4 : fixedPolicyIndex));

                        fixedPolicyIndex = parseParamInt("<parm name=\"PasswordComplexity\" value=\"");
                        settings.setPassComplexity((fixedPolicyIndex == -1 ? 1 : fixedPolicyIndex));

                    } else {
                        String status = "2007 policy " + policyValues;

                        // Each lookup accepts a key only at an index above 0. A value that fails
                        // to parse is caught, and that setting keeps its previous value.
                        int intactivityIndex = policyValues.indexOf(inactiveTimeKey);
                        if (intactivityIndex > 0) {
                            try {
                                settings.setInactiveTime(Integer.parseInt((String) policyValues.elementAt(intactivityIndex + 1)));
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                            }
                        }

                        // The simple-password value is inverted: "1" gives complexity 0, while
                        // "0", any other number, an unparseable value, or an absent key gives 1.
                        int allowSimpleIndex = policyValues.indexOf(simplePasswordKey);
                        if (allowSimpleIndex > 0) {
                            try {
                                fixedPolicyIndex = Integer.parseInt((String) policyValues.elementAt(allowSimpleIndex + 1));
                                if (fixedPolicyIndex == 0) {
                                    settings.setPassComplexity(1);
                                } else if (fixedPolicyIndex == 1) {
                                    settings.setPassComplexity(0);
                                } else {
                                    settings.setPassComplexity(1);
                                }
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                                settings.setPassComplexity(1);
                            }
                        } else {
                            settings.setPassComplexity(1);
                        }

                        int maxAttachmentIndex = policyValues.indexOf(maxAttachmentKey);
                        if (maxAttachmentIndex > 0) {
                            try {
                                settings.setMaxAttachmentSize(Integer.parseInt((String) policyValues.elementAt(maxAttachmentIndex + 1)));
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                            }
                        }

                        int encryptionIndex = policyValues.indexOf(encryptionKey);
                        if (encryptionIndex > 0) {
                            try {
                                settings.setDevEncrypt(Integer.parseInt((String) policyValues.elementAt(encryptionIndex + 1)));
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                            }
                        }

                        // A minimum length of 0 or less, an absent key, or a parse failure falls
                        // back to 4; for example "8" stays 8 and "0" becomes 4.
                        int pwMinLengthIndex = policyValues.indexOf(minPasswordLengthKey);
                        if (pwMinLengthIndex > 0) {
                            try {
                                fixedPolicyIndex = Integer.parseInt((String) policyValues.elementAt(pwMinLengthIndex + 1));
                                if (fixedPolicyIndex > 0) {
                                    settings.setMinPassLength(fixedPolicyIndex);
                                } else {
                                    settings.setMinPassLength(4);
                                }
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                                settings.setMinPassLength(4);
                            }
                        } else {
                            settings.setMinPassLength(4);
                        }

                        // On this path only the frequency value is read; the frequency type is
                        // left as it was.
                        int aefIndex = policyValues.indexOf(frequencyValueKey);
                        if (aefIndex > 0) {
                            try {
                                settings.setPolicyFrequencyValue(Integer.parseInt((String) policyValues.elementAt(aefIndex + 1)));
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                            }
                        }

                        // This runs after the simple-password block, so an explicit complexity
                        // value replaces the one derived there.
                        int complexityIndex = policyValues.indexOf(complexityKey);
                        if (complexityIndex > 0) {
                            try {
                                int complexity = Integer.parseInt((String) policyValues.elementAt(complexityIndex + 1));
                                settings.setPassComplexity(complexity);
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                            }
                        }

                        int wipeThresholdIndex = policyValues.indexOf(deviceWipeThresholdKey);
                        if (wipeThresholdIndex > 0) {
                            try {
                                int deviceWipeThreshold = Integer.parseInt((String) policyValues.elementAt(wipeThresholdIndex + 1));
                                settings.setDeviceWipeThreshold(deviceWipeThreshold);
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                            }
                        }

                        // Expiration is parsed as a long. An absent key (-1) stores -1L, while a
                        // key found at index 0 leaves the old value.
                        int passExpirationIndex = policyValues.indexOf(passwordExpirationKey);
                        if (passExpirationIndex > 0) {
                            try {
                                long expiration = Long.parseLong((String) policyValues.elementAt(passExpirationIndex + 1));
                                settings.setPasswordExpiration(expiration);
                            } catch (Exception e) {
                                status = "Exception: " + e.getMessage();
                            }
                        } else if (passExpirationIndex == -1) {
                            settings.setPasswordExpiration(-1L);
                        }

                        // Unlike the other lookups, a parse failure here is ignored silently, and
                        // an absent key stores -1.
                        int remainPinIndex = policyValues.indexOf(remainPinKey);
                        if (remainPinIndex > 0) {
                            try {
                                int remainPin = Integer.parseInt((String) policyValues.elementAt(remainPinIndex + 1));
                                settings.setRememberPin(remainPin);
                            } catch (Exception e) {
                            }
                        } else if (remainPinIndex == -1) {
                            settings.setRememberPin(-1);
                        }
                    }
                }
            }

        } else {
            // On a short response, if neither marker is present, the policy is reset: key cleared,
            // minimum length 4, complexity 1. A request marker at any index, including 0, marks a
            // wipe as pending instead.
            int deviceWipeStatusIndex = policyValues.indexOf("");
            if (deviceWipeStatusIndex < 0) {
                int deviceWipeRequestIndex = policyValues.indexOf("");
                if (deviceWipeRequestIndex >= 0) {
                    deviceWipePending = true;
                } else {
                    settings.setHasNewPolicy(0);
                    settings.setPolicyKey("");
                    settings.setMinPassLength(4);
                    settings.setPassComplexity(1);
                }
            } else if (deviceWipeStatusIndex > 0) {
                // The token before the status marker must be "1" for the token after it to become
                // the policy key. A status marker at index 0 changes nothing.
                fixedPolicyIndex = Integer.parseInt(((String) policyValues.elementAt(deviceWipeStatusIndex - 1)).toString());
                if (fixedPolicyIndex == 1) {
                    settings.setPolicyKey(((String) policyValues.elementAt(deviceWipeStatusIndex + 1)).toString());
                }
            }
        }

        // Reached on every path that does not throw, and while the cipher is still initialised,
        // which savePolicy needs for encrypting the password.
        savePolicy(settings, parent);

        policyValues = null;
        SyncSchedules.releaseCipher();
    }

    /**
     * Updates only the policy key, using the token after the marker when the token before it is
     * "1". A parse error or out-of-range index is caught and printed, and the database is closed
     * in finally.
     */
    public final void storePolicy(Context parent, AccountSettings settings, Vector values) {
        AccountSettingsDb uaas = new AccountSettingsDb(parent);
        try {
            policyValues = values;
            int versionIndex = policyValues.indexOf("");
            if (versionIndex > 0) {
                int posPolicy = Integer.parseInt(((String) policyValues.elementAt(versionIndex - 1)).toString());
                if (posPolicy == 1) {
                    String oldPolicy = settings.getPolicyKey();
                    String newPolicy = ((String) policyValues.elementAt(versionIndex + 1)).toString();
                    if (!newPolicy.startsWith("")) {
                        // The hasNewPolicy flag changes only in the in-memory settings; just the
                        // POLICY column is written below.
                        if (!oldPolicy.equals(newPolicy)) {
                            settings.setHasNewPolicy(1);
                            settings.setPolicyKey(newPolicy);
                        } else {
                            settings.setHasNewPolicy(0);
                        }
                    }
                }
            }
            String newPolicyStatus = "New Policy: " + settings.getPolicyKey();

            String[] keyNames = new String[1];
            keyNames[0] = "POLICY";
            String[] keyValues = new String[1];
            keyValues[0] = settings.getPolicyKey();

            // The key in settings is written even when the marker was not found, so an unchanged
            // key is simply written again.
            uaas.upsertAccount("", keyNames, keyValues);

            policyValues = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            uaas.close();
        }
    }
}
