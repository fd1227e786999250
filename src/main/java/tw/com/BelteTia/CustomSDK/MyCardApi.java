/*
 * Builds the JSON request bodies and endpoint configurations for a set of remote game-platform
 * services, with one static nested class per service area. Most nested classes fetch a four-string
 * parameter set once through FmcKSTR.getArr under their own tag and wrap it in a FourStrings
 * config. Most build methods concatenate that config's second entry, the request fields and a
 * command literal in a fixed order, hash the result (SHA-1, or SHA-256 for pay and attestation)
 * into the SecurityKey field, and return the serialized JSONObject. The create methods pick a base
 * address by checking whether the package name contains .test, then pair it with an endpoint path
 * and the config in a SecureServiceConfig. Apart from AttestationResult, which parses one verdict
 * into its own fields, all state is static and set during class initialization.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;
import tw.com.BelteTia.Interfaces.MainView;
import tw.com.BelteTia.Interfaces.SecureServices.SecureServiceConfig;
import utils.StringUtil;

/**
 * Has no instance members of its own; it only groups the nested API classes and the two base
 * addresses they share.
 */
public class MyCardApi
{
    /**
     * Development base address chosen by the create methods when the package name contains .test.
     * AppEvent, GameCenter, Gambling, Invite, Mission, Reservation, Member, Register, MyAccount
     * and AppInit all read it. Pay, Attestation and Gift keep their own addresses, and Promotion
     * uses a literal in its debug branch, so changing this field does not move those four.
     */
    private static String devBaseUrl = "https://devservices.gamehub.example/";
    /**
     * Release counterpart of devBaseUrl. It is used by the same classes, and PromotionApi's
     * release branch also uses it.
     */
    private static String baseUrl = "https://services.gamehub.example/";

    /**
     * Signs installed-app and app-resume event requests with the config loaded under the oth tag
     * and produces the matching service config for the event endpoint.
     */
    public static class AppEventApi
    {
        /**
         * The four values are fetched once, when the class first initializes. Indexing 0 to 3
         * below requires getArr to return at least four entries; otherwise class initialization
         * fails and every member of this nested class becomes unusable.
         */
        private static String[] gamesParams = FmcKSTR.getArr("oth");

        /**
         * Wraps entries 2, 0, 3, 1 in that order. Most other nested classes repeat the same
         * reordering. Every checksum here is wrapped in the config's second value, so changing
         * this argument order changes every SecurityKey this class produces.
         */
        private static FourStrings appEventConfig = new FourStrings(gamesParams[2], gamesParams[0], gamesParams[3], gamesParams[1]);
        /**
         * Path relative to the chosen base address. The base address is supplied separately to
         * SecureServiceConfig, so this string starts without a slash.
         */
        private static String endpointPath = "DalveVioEvent_Data_Service/DalveVioEvent_WS.ashx";

        /**
         * 取得 Installed Apps 用的 Request
         *
         * @return IntalledApps of Json
         */
        public static String buildInstalledAppsRequest(String gameId, String installAppsWithSpace)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // Concatenation with no separators. With config value K, gameId G1 and
                // installAppsWithSpace "a b", the hashed text is K + G1 + INSTALLEDAPPS + a b + K.
                // The server must rebuild exactly this order, so the arguments cannot be reordered
                // or trimmed.
                String checksum = String.format("%s%s%s%s%s",
                        appEventConfig.getSecond(),
                        gameId,
                        "INSTALLEDAPPS",
                        installAppsWithSpace,
                        appEventConfig.getSecond());
                // SdkUtils.sha1 declares NoSuchAlgorithmException and
                // UnsupportedEncodingException, which is why the method has those catch clauses.
                // If it throws here, nothing has been put yet and the method returns {}.
                String securityKey = SdkUtils.sha1(checksum);

                // Cmd must be the same literal that went into the checksum, because the key is
                // bound to the command name.
                jsonObject.put("Cmd", "INSTALLEDAPPS");
                jsonObject.put("MyGameID", gameId);
                // Data carries the install list unchanged, character for character the text that
                // was hashed. Any trimming or reformatting must happen before both uses.
                jsonObject.put("Data", installAppsWithSpace);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                // Failures are only printed. The method still returns normally with whatever keys
                // were set before the exception, so callers cannot tell a failed build from a
                // successful one by its return type.
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            // Returns the serialized object rather than the JSONObject itself. A build that failed
            // before any put yields the two-character string {}.
            return jsonObject.toString();
        }

        /**
         * 取得 App on resume 用的 Request
         *
         * @return App on resume of Json
         */
        public static String buildAppResumeRequest(String gameId, String packageName)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // packageName is not part of this checksum: with K and gameId G1 the input is K +
                // G1 + APPONRESUME + K. AppID can therefore differ between calls without changing
                // SecurityKey.
                String checksum = String.format("%s%s%s%s",
                        appEventConfig.getSecond(),
                        gameId,
                        "APPONRESUME",
                        appEventConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "APPONRESUME");
                jsonObject.put("MyGameID", gameId);
                // AppID is sent in the body only. It carries the caller's package name, which is
                // independent of the Context used by the factory below.
                jsonObject.put("AppID", packageName);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            // Same failure rule as the installed-apps request: on a hashing error the output is
            // {}.
            return jsonObject.toString();
        }

        /**
         * Create app event request object with Secure service configuration
         *
         * @param mainView App context
         * @return App event request object
         */
        public static SecureServiceConfig createAppEventService(Context mainView)
        {
            SecureServiceConfig secureServiceConfig;

            // Substring test on the package name. com.demo.test and com.demo.tester both select
            // the development base, com.demo selects the release base. The fourth argument is
            // fixed to false for this service.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, appEventConfig, false);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, appEventConfig, false);

            return secureServiceConfig;
        }
    }

    /**
     * Pay requests differ from the other classes: they hash with SHA-256, read raw parameter
     * entries 2 and 3 directly for the hash, and use lower-camel JSON keys.
     */
    public static class PayApi
    {
        /**
         * Pay keeps its own full addresses that already contain the pay route. The caller's
         * apiPath picks the specific operation under it.
         */
        private static String payBaseUrl = "https://services.gamehub.example/MCBPayAPI/api/pay/";
        private static String devPayBaseUrl = "https://devservices.gamehub.example/MCBPayAPI/api/pay/";

        /**
         * Loaded under the mpap tag. Entries 2 and 3 frame the pay hash input, and entries 0 and 1
         * feed payConfig.
         */
        private static String[] payParams = FmcKSTR.getArr("mpap");
        /**
         * Unlike the other configs this one repeats entries in the order 1, 0, 1, 0. Its first and
         * third slots therefore hold the same value, and so do its second and fourth.
         */
        private static FourStrings payConfig = new FourStrings(payParams[1], payParams[0], payParams[1], payParams[0]);

        /**
         * apiPath comes from the caller, so one factory serves several pay operations. The .test
         * rule is the same as in every other create method.
         */
        public static SecureServiceConfig createPayService(Context mainView, String apiPath)
        {
            SecureServiceConfig secureServiceConfig;

            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(PayApi.devPayBaseUrl, apiPath, PayApi.payConfig, false);
            else
                secureServiceConfig = new SecureServiceConfig(PayApi.payBaseUrl, apiPath, PayApi.payConfig, false);

            return secureServiceConfig;
        }

        /**
         * orderToken is sent under the key pwd. timestamp is a long, written as a JSON number in
         * the body and as plain decimal digits in the hash input.
         */
        public static String buildPayRequest(String token, String orderToken, long timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The three data fields are put before hashing. If sha256 throws, the returned
                // JSON still holds token, pwd and timeStamp but has no securityKey.
                jsonObject.put("token", token);
                jsonObject.put("pwd", orderToken);
                jsonObject.put("timeStamp", timestamp);

                // With entries P2 and P3, token t1, orderToken o1 and timestamp 12345, the input
                // is P2 + t1 + o1 + 12345 + P3. %s renders the long with no grouping separators.
                String strTemp = String.format("%s%s%s%s%s", PayApi.payParams[2], token, orderToken, timestamp, PayApi.payParams[3]);
                // SHA-256 here, where most builders use SHA-1. The key name securityKey is
                // lower-camel, unlike the SecurityKey used elsewhere, so keep both spellings as
                // they are.
                String securityKey = SdkUtils.sha256(strTemp);
                jsonObject.put("securityKey", securityKey);

            }
            catch (JSONException jsonException)
            {
                jsonException.getMessage();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }
    }

    /**
     * Builds lottery requests whose SecurityKey comes from a per-second timestamp and a fixed
     * literal, plus an encrypted variant that wraps the DES ciphertext in a Data field.
     */
    public static class LotteryApi
    {
        /**
         * Loaded under the lottery tag. In this class the resulting config is used only for
         * encryption, not for hashing.
         */
        private static String[] popPUPParams = FmcKSTR.getArr("lottery");
        /**
         * Same 2, 0, 3, 1 ordering as most classes. Its second and first entries are the DES
         * arguments in buildEncryptedLotteryRequest.
         */
        private static FourStrings lotteryConfig = new FourStrings(popPUPParams[2], popPUPParams[0], popPUPParams[3], popPUPParams[1]);

        /**
         * 取得拉 LotteryAd 用的 Request
         *
         * @return Lottery request of Json
         */
        public static String buildLotteryRequest(String orderToken, String lotteryId, boolean adTypeForQuery, boolean adTypeForGetPoint, boolean isFinal, boolean additionalTickets)
        {
            // Writes only a fixed tag and marker; no request values reach the log.
            DebugLog.info("LocalLottery", "JNI_LOG");

            JSONObject object = new JSONObject();

            try
            {
                // Whole seconds since the epoch. Two calls within one second with equal inputs
                // produce the same Timestamp and the same SecurityKey.
                long timeStamp = System.currentTimeMillis() / 1000;
                // Booleans concatenate as true or false. For time 12345, lotteryId L7,
                // additionalTickets false, token T and isFinal true, the input is 12345 + the
                // fixed literal + L7falseTtrue. The memo is not part of the hash.
                String securityKey = SdkUtils.sha1(timeStamp + "LOTTERY_SALT_PLACEHOLDER" + lotteryId + additionalTickets + orderToken + isFinal);

                // Starts empty, so the Memo key is left out when neither ad flag is set.
                String memoWithSpace = "";

                // Builds a comma list of ad types. Query alone gives a; both flags give a,b; point
                // alone first gives ,b, which the strip below turns into b.
                if (adTypeForQuery)
                {
                    memoWithSpace = memoWithSpace + "" + "a";
                }
                if (adTypeForGetPoint)
                {
                    memoWithSpace = memoWithSpace + (",") + "b";
                }
                // Removes the leading comma left when only adTypeForGetPoint is true. When the
                // query flag is set the string starts with a and nothing is removed.
                if (memoWithSpace.startsWith(","))
                    memoWithSpace = memoWithSpace.substring(1);

                // The body repeats the hashed values. JSONObject writes the booleans as JSON true
                // or false and the timestamp as a number, while the hash used their string forms.
                object.put("MyToken", orderToken);
                object.put("LotteryID", lotteryId);
                object.put("IsFinal", isFinal);
                object.put("AdditionalTickets", additionalTickets);
                object.put("Timestamp", timeStamp);
                // Memo is omitted entirely rather than sent as an empty string, so the server sees
                // three shapes: no Memo, a or b alone, or a,b.
                if (!StringUtil.isEmpty(memoWithSpace))
                {
                    object.put("Memo", memoWithSpace);
                }
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            // Returns {} if hashing failed, because no key is put before the hash is computed.
            return object.toString();
        }

        /**
         * 取得拉 LotteryAd 用的 Request
         *
         * @return Encrypted Lottery request of Json
         */
        public static String buildEncryptedLotteryRequest(String orderToken, String lotteryId, boolean adTypeForQuery, boolean adTypeForGetPoint, boolean isFinal, boolean additionalTickets)
        {
            // The plain request is built first, so its timestamp and SecurityKey travel inside the
            // ciphertext rather than beside it.
            String lotteryRequest = LotteryApi.buildLotteryRequest(orderToken, lotteryId, adTypeForQuery, adTypeForGetPoint, isFinal, additionalTickets);
            // Encrypts with the config's second entry and then its first. The decrypt methods in
            // MissionApi, AnnouncementApi and MemberApi use their configs' fourth and third
            // entries instead.
            String encryptedLotteryRequest = SdkUtils.DesCipher.encrypt(lotteryRequest, LotteryApi.lotteryConfig.getSecond(), LotteryApi.lotteryConfig.getFirst());

            JSONObject object = new JSONObject();
            try
            {
                // Only the ciphertext is sent, under Data. Unlike buildEncryptedMissionList, which
                // returns raw ciphertext, the result here is a JSON object.
                object.put("Data", encryptedLotteryRequest);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }
    }

    /**
     * Turns a parsed integrity verdict into an encrypted, signed upload and provides the analytics
     * service config used to send it.
     */
    public static class AttestationApi
    {
        private static String devAnalyticsBaseUrl = "https://devservices.gamehub.example/FMCAnalyticsWebAPI/api/";
        private static String analyticsBaseUrl = "https://services.gamehub.example/FMCAnalyticsWebAPI/api/";
        /**
         * Loaded under the atte tag and read directly, without FourStrings. Entries 2 and 3 are
         * the encryption arguments; entries 0 and 1 wrap the signature input.
         */
        private static String[] attestationParams = FmcKSTR.getArr("atte");
        /**
         * Fixed path under the analytics base. The factory below passes it together with a null
         * config.
         */
        private static String safetyNetPath = "GS/SafetyNet";

        /**
         * Build the encrypted and signed attestation request
         *
         * @return Attestation request of Json
         */
        public static String buildAttestationRequest(AttestationResult result)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                JSONObject payload = new JSONObject();
                // getNonce returns the nonce parsed from requestDetails, which is N/A when the
                // verdict lacked one.
                payload.put("nonce", result.getNonce());
                payload.put("timestampMs", result.getTimestampMillis());
                payload.put("apkPackageName", result.getPackageName());
                payload.put("apkDigestSha256", result.getCertificateDigest());
                payload.put("ctsProfileMatch", result.isCtsProfileMatch());
                payload.put("basicIntegrity", result.isBasicIntegrity());
                payload.put("extension", result.getExtension());

                // May be null when the verdict contained neither the appIntegrity digest list nor
                // the top-level apkCertificateDigestSha256 array.
                String[] certificateDigests = result.getCertificateDigests();
                if (certificateDigests != null)
                {
                    // Only the first digest is sent. A null array and an empty one both produce
                    // N/A, so apkCertificateDigestSha256 is present in every payload that gets
                    // this far.
                    payload.put("apkCertificateDigestSha256", certificateDigests.length != 0 ? certificateDigests[0] : "N/A");
                }
                else
                {
                    payload.put("apkCertificateDigestSha256", "N/A");
                }

                // The whole payload JSON is encrypted as one string. Every value above ends up
                // inside the ciphertext and none is sent in clear.
                String encryptedPayload = SdkUtils.DesCipher.encrypt(payload.toString(), attestationParams[2], attestationParams[3]);
                // The signature covers the ciphertext, not the plain payload. With entries A0 and
                // A1 and ciphertext C, the SHA-256 input is A0 + C + A1, so any change to C
                // changes the signature.
                String signature = SdkUtils.sha256(String.format("%s%s%s", attestationParams[0], encryptedPayload, attestationParams[1]));

                // The output has only two keys, Data and Signature. On a hashing failure neither
                // has been put yet and the method returns {}.
                jsonObject.put("Data", encryptedPayload);
                jsonObject.put("Signature", signature);
            }
            catch (JSONException e)
            {
                e.getMessage();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Create attestation request object with Secure service configuration
         *
         * @param mainView App context
         * @return Attestation request object
         */
        public static SecureServiceConfig createAttestationService(Context mainView)
        {
            SecureServiceConfig secureServiceConfig;

            // Same .test rule as the other create methods. This service uses the three-argument
            // SecureServiceConfig constructor with a null config, and passes no flag.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(AttestationApi.devAnalyticsBaseUrl, safetyNetPath, null);
            else
                secureServiceConfig = new SecureServiceConfig(AttestationApi.analyticsBaseUrl, safetyNetPath, null);

            return secureServiceConfig;
        }

        /**
         * Holds the fields of one verdict JSON. The constructor fills them once and the getters
         * only read them, so an instance does not change after construction.
         */
        public static class AttestationResult
        {
            private String nonce;
            /**
             * Read from requestDetails.nonce, with N/A when it is absent. getNonce returns this
             * field.
             */
            private String requestNonce;
            /**
             * Zero when requestDetails has no timestampMillis, which callers cannot tell apart
             * from a real epoch-zero value.
             */
            private long timestampMillis;
            private String packageName;
            /**
             * First element of appIntegrity.certificateSha256Digest. Stays null when that key is
             * absent.
             */
            private String certificateDigest;
            /**
             * Ends as the appIntegrity digest list, or as the top-level apkCertificateDigestSha256
             * list when that one is present, because it is written second and overwrites the
             * first. Stays null when neither exists.
             */
            private String[] certificateDigests;
            private boolean basicIntegrity;
            private boolean ctsProfileMatch;
            /**
             * Set to N/A for every verdict; nothing in the parser reads an extension from the
             * JSON.
             */
            private String extension;

            /**
             * Parse the attestation verdict
             *
             * @param json The attestation verdict of Json
             */
            public AttestationResult(String json) throws JSONException
            {
                // A string that is not a JSON object throws JSONException. The two getJSONObject
                // calls also throw when requestDetails or appIntegrity is missing or not an
                // object, so such verdicts never produce an instance.
                JSONObject verdict = new JSONObject(json);
                JSONObject requestDetails = verdict.getJSONObject("requestDetails");
                // optString turns a missing nonce into N/A instead of throwing, unlike the
                // required parent object.
                requestNonce = requestDetails.optString("nonce", "N/A");
                timestampMillis = requestDetails.optLong("timestampMillis", 0L);

                // A second required section; getJSONObject throws when it is missing, even though
                // every value read from it has a default.
                JSONObject appIntegrity = verdict.getJSONObject("appIntegrity");
                packageName = appIntegrity.optString("packageName", "N/A");
                // has only checks that the key exists. The value is then read as an array and its
                // element 0 is taken, which throws JSONException when the array is empty.
                boolean hasCertificateDigest = appIntegrity.has("certificateSha256Digest");
                // Counter for the later apkCertificateDigestSha256 loop. The first loop uses its
                // own i, so index is still 0 when the second loop starts.
                int index = 0;
                if (hasCertificateDigest)
                {
                    JSONArray digestArray = appIntegrity.optJSONArray("certificateSha256Digest");
                    // The first digest is kept on its own, because buildAttestationRequest sends
                    // it as apkDigestSha256 separately from the list.
                    certificateDigest = digestArray.getString(0);
                    String[] digests = new String[digestArray.length()];
                    // Copies every element into a plain array so the getters do not expose the
                    // JSONArray.
                    for (int i = 0; i < digestArray.length(); i++)
                    {
                        digests[i] = digestArray.getString(i);
                    }
                    certificateDigests = digests;
                }

                // Both flags are read from the top level of the verdict, not from appIntegrity.
                // They default to false when absent.
                basicIntegrity = verdict.optBoolean("basicIntegrity", false);
                ctsProfileMatch = verdict.optBoolean("ctsProfileMatch", false);
                extension = "N/A";

                // optJSONArray returns null when the key is missing or is not an array; in that
                // case the earlier list stays in place.
                JSONArray apkDigestArray = verdict.optJSONArray("apkCertificateDigestSha256");
                if (apkDigestArray != null)
                {
                    String[] digests = new String[apkDigestArray.length()];
                    for (; index < apkDigestArray.length(); index++)
                    {
                        digests[index] = apkDigestArray.getString(index);
                    }
                    // Overwrites any list taken from appIntegrity. When both exist,
                    // buildAttestationRequest sends the first entry of this top-level list.
                    certificateDigests = digests;
                }
            }

            /**
             * Returns the internal array itself, so a caller that changes its elements changes
             * this result.
             */
            public String[] getCertificateDigests()
            {
                return certificateDigests;
            }

            public String getCertificateDigest()
            {
                return certificateDigest;
            }

            public String getPackageName()
            {
                return packageName;
            }

            public String getExtension()
            {
                return extension;
            }

            /**
             * Returns requestNonce, the value parsed from requestDetails.
             */
            public String getNonce()
            {
                return requestNonce;
            }

            public long getTimestampMillis()
            {
                return timestampMillis;
            }

            public boolean isBasicIntegrity()
            {
                return basicIntegrity;
            }

            public boolean isCtsProfileMatch()
            {
                return ctsProfileMatch;
            }
        }
    }

    /**
     * Builds gift list, detail and exchange requests. Their SHA-1 input mixes the fields with a
     * fixed literal instead of a config value; the config only feeds the service factory.
     */
    public static class GiftApi
    {
        /**
         * Loaded under the gif tag; the values reach only giftConfig, never the checksums in this
         * class.
         */
        private static String[] giftParams = FmcKSTR.getArr("gif");
        private static FourStrings giftConfig = new FourStrings(giftParams[2], giftParams[0], giftParams[3], giftParams[1]);
        /**
         * Development gift address, used only by createGiftService. It is separate from
         * devBaseUrl.
         */
        private static String devGiftBaseUrl = "http://devservices.gamehub.example/FMCGiftWebAPI/api/Gift/";
        private static String giftBaseUrl = "https://services.gamehub.example/FMCGiftWebAPI/api/Gift/";

        /**
         * 取得 Gift Exchange 用的 Request
         *
         * @return Gift exchange request of Json
         */
        public static String buildExchangeRequest(String convertId, String orderToken, String password, String parameter, long timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // No separators between fields. For orderToken o1, password p1, convertId c1,
                // timestamp 12345 and parameter x, the input is o1p1c112345 + the literal + x.
                String checksum = orderToken + password + convertId + timestamp + "GIFT_SALT_PLACEHOLDER" + parameter;
                // Logs only a fixed tag and operation label, not the request values.
                DebugLog.info("GameCenterBillingService", "Exchange");
                String securityKey = SdkUtils.sha1(checksum);

                // Every hashed field is also sent in the body, so the server can rebuild the same
                // string from what it receives.
                jsonObject.put("Pwd", password);
                jsonObject.put("Convert_ID", convertId);
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Timestamp", timestamp);
                jsonObject.put("Parameter", parameter);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Gift Detail 用的 Request
         *
         * @return Gift detail request of Json
         */
        public static String buildGiftDetailRequest(String convertId, String orderToken, long timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The field order differs from the exchange request: convertId comes first, then
                // orderToken and timestamp, with the literal last.
                String checksum = convertId + orderToken + timestamp + "GIFT_SALT_PLACEHOLDER";
                DebugLog.info("GameCenterBillingService", "GetDetail");
                String securityKey = SdkUtils.sha1(checksum);

                // Convert_ID and MyToken use the same key spelling as in the exchange request.
                jsonObject.put("Convert_ID", convertId);
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Timestamp", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Gift List 用的 Request
         *
         * @return Gift list request of Json
         */
        public static String buildGiftListRequest(String orderToken, String vid, long timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // vid comes first here. For vid v1, token o1 and timestamp 12345, the input is
                // v1o112345 followed by the literal.
                String checksum = vid + orderToken + timestamp + "GIFT_SALT_PLACEHOLDER";
                DebugLog.info("GameCenterBillingService", "GetList");
                String securityKey = SdkUtils.sha1(checksum);

                // VID is sent as given. If it is null, the checksum contains the text null.
                jsonObject.put("VID", vid);
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Timestamp", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Create gift request object with Secure service configuration
         *
         * @param mainView App context
         * @return Gift request object
         */
        public static SecureServiceConfig createGiftService(Context mainView, String apiPath)
        {
            SecureServiceConfig secureServiceConfig;

            // apiPath comes from the caller, as in PayApi. The debug branch uses this class's own
            // development address instead of devBaseUrl.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(GiftApi.devGiftBaseUrl, apiPath, GiftApi.giftConfig, false);
            else
                secureServiceConfig = new SecureServiceConfig(GiftApi.giftBaseUrl, apiPath, GiftApi.giftConfig, false);

            return secureServiceConfig;
        }
    }

    /**
     * Builds game-center command requests: ad lists, categories, game lists, introductions and
     * play logs. Each is hashed with the config loaded under the gam tag.
     */
    public static class GameCenterApi
    {
        /**
         * Fetched under gam, the same tag that GamblingApi and ReservationApi request.
         */
        private static String[] gamesParams = FmcKSTR.getArr("gam");

        private static FourStrings gameConfig = new FourStrings(gamesParams[2], gamesParams[0], gamesParams[3], gamesParams[1]);
        /**
         * One endpoint for every command in this class; only the Cmd value distinguishes them.
         */
        private static String endpointPath = "SmallGameService/Game_WS.ashx";

        /**
         * Get ads info for game center
         *
         * @return Ads info of Json
         */
        public static String buildAdListRequest(String orderToken, String now, String pageSize)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // With K, token o1 and now 12345, the input is K + o1 + GETADLIST + 12345 + K.
                // pageSize is not included.
                String checksum = String.format("%s%s%s%s%s",
                        GameCenterApi.gameConfig.getSecond(),
                        orderToken,
                        "GETADLIST",
                        now,
                        GameCenterApi.gameConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETADLIST");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Now", now);
                // PageSize is sent but not covered by SecurityKey, so it can vary without
                // affecting the key.
                jsonObject.put("PageSize", pageSize);
                jsonObject.put("SecurityKey", securityKey);

                // Logs the full serialized body, including MyToken and SecurityKey, at verbose
                // level.
                DebugLog.verbose("GameCenterServices", "Data GetAdList: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                // Errors are logged with the exception text. The method then returns whatever was
                // put before the failure, which is {} when hashing fails.
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Get Category GameList
         *
         * @return Category GameList info of Json
         */
        public static String buildCategoryGameListRequest(String orderToken, String now, String typeSn)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // typeSn sits between now and the closing K: K + token + GETCATEGORYGAMELIST + now
                // + typeSn + K.
                String checksum = String.format("%s%s%s%s%s%s",
                        GameCenterApi.gameConfig.getSecond(),
                        orderToken,
                        "GETCATEGORYGAMELIST",
                        now,
                        typeSn,
                        GameCenterApi.gameConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETCATEGORYGAMELIST");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Now", now);
                // TypeSn is both hashed and sent, so it must match the text used in the checksum
                // exactly.
                jsonObject.put("TypeSn", typeSn);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("GameCenterServices", "Data GetCategoryGameList: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Get Category List
         *
         * @return Category List info of Json
         */
        public static String buildCategoryListRequest(String orderToken, String now)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // Only token and now are hashed, around the GETCATEGORYLIST literal.
                String checksum = String.format("%s%s%s%s%s",
                        GameCenterApi.gameConfig.getSecond(),
                        orderToken,
                        "GETCATEGORYLIST",
                        now,
                        GameCenterApi.gameConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETCATEGORYLIST");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Now", now);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("GameCenterServices", "Data GetCategoryList: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Get GameList
         *
         * @return Game List info of Json
         */
        public static String buildGameListRequest(String orderToken, String now, String gameTagId)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // gameTagId is hashed after now and is sent under the key ListType, not under a
                // key named after the parameter.
                String checksum = String.format("%s%s%s%s%s%s",
                        GameCenterApi.gameConfig.getSecond(),
                        orderToken,
                        "GETGAMELIST",
                        now,
                        gameTagId,
                        GameCenterApi.gameConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETGAMELIST");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Now", now);
                // The body key ListType carries gameTagId. Renaming the parameter does not change
                // this key.
                jsonObject.put("ListType", gameTagId);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("GameCenterServices", "Data GetGameList: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Get game introduction page
         *
         * @return Game Introduction info of Json
         */
        public static String buildIntroductionRequest(String gameSn, String sourceType, String orderToken, String now)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // Here gameSn comes before the command, and the literal is mixed-case
                // GetIntroduction: K + token + gameSn + GetIntroduction + now + K. sourceType is
                // sent but not hashed.
                String checksum = String.format("%s%s%s%s%s%s",
                        GameCenterApi.gameConfig.getSecond(),
                        orderToken,
                        gameSn,
                        "GetIntroduction",
                        now,
                        GameCenterApi.gameConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GetIntroduction");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("GameSn", gameSn);
                // SourceType is in the body only, so it is not covered by SecurityKey.
                jsonObject.put("SourceType", sourceType);
                jsonObject.put("Now", now);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("GameCenterServices", "Data GetIntroduction: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Get game play log page
         *
         * @return Game Play Log of Json
         */
        public static String buildGamePlayLogRequest(String gameSn, String sourceType, String orderToken, String now)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // Same shape as the introduction request with the GAMEPLAYLOG literal: K + token +
                // gameSn + GAMEPLAYLOG + now + K.
                String checksum = String.format("%s%s%s%s%s%s",
                        GameCenterApi.gameConfig.getSecond(),
                        orderToken,
                        gameSn,
                        "GAMEPLAYLOG",
                        now,
                        GameCenterApi.gameConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GAMEPLAYLOG");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("GameSn", gameSn);
                jsonObject.put("SourceType", sourceType);
                jsonObject.put("Now", now);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("GameCenterServices", "Data PlayGameLog: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Get game end log
         *
         * @return Game End Log of Json
         */
        public static String buildEndGameLogRequest(String orderToken, String gameSn, String playSeq)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // playSeq takes the place of a timestamp in the hash, so this request carries no
                // time value at all: K + token + gameSn + GAMEENDLOG + playSeq + K.
                String checksum = String.format("%s%s%s%s%s%s",
                        GameCenterApi.gameConfig.getSecond(),
                        orderToken,
                        gameSn,
                        "GAMEENDLOG",
                        playSeq,
                        GameCenterApi.gameConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GAMEENDLOG");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("GameSn", gameSn);
                jsonObject.put("PlaySeq", playSeq);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("GameCenterServices", "Data EndGameLog: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("GameCenterServices", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Create game request object with Secure service configuration
         *
         * @param mainView App context
         * @return Game request object
         */
        public static SecureServiceConfig createGameService(Context mainView, boolean isDebugMode)
        {
            SecureServiceConfig secureServiceConfig;

            // The caller's isDebugMode is passed through as the fourth constructor argument.
            // Whether the development base is chosen depends only on the .test package check.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, GameCenterApi.gameConfig, isDebugMode);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, GameCenterApi.gameConfig, isDebugMode);

            return secureServiceConfig;
        }
    }

    /**
     * Builds gambling, signup and sports-lottery command requests for one endpoint, hashing with
     * the config fetched under the gam tag.
     */
    public static class GamblingApi
    {
        private static String endpointPath = "Gambling_Data_Service/Gambling_WS.ashx";

        /**
         * Fetched under gam, the same tag used by GameCenterApi and ReservationApi.
         */
        private static String[] gamblingParams = FmcKSTR.getArr("gam");
        private static FourStrings gamblingConfig = new FourStrings(gamblingParams[2], gamblingParams[0], gamblingParams[3], gamblingParams[1]);

        /**
         * Get Scratch Off Create Run Token
         *
         * @return Scratch Off of Json
         */
        public static String buildScratchOffRequest(Context mainView, Boolean isRun, String orderToken)
        {
            // The Context must also implement MainView; otherwise the cast throws
            // ClassCastException before any JSON is built.
            MainView contextMainView = (MainView) mainView;

            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("Cmd", "SCRATCHOFF");
                jsonObject.put("MyToken", orderToken);
                // The gambling serial number is read from the MainView for both the body and the
                // checksum.
                jsonObject.put("GamblingSn", contextMainView.getGamblingSn());
                // isRun is sent but not hashed: the checksum is K + token + serial + SCRATCHOFF +
                // K.
                jsonObject.put("isRun", isRun);

                String strTemp = String.format("%s%s%s%s%s",
                        GamblingApi.gamblingConfig.getSecond(),
                        orderToken,
                        contextMainView.getGamblingSn(),
                        "SCRATCHOFF",
                        GamblingApi.gamblingConfig.getSecond());

                String securityKey = SdkUtils.sha1(strTemp);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("DalveVio_Services", "Sent: " + jsonObject.toString());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException)
            {
                noSuchAlgorithmException.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Add the gambling signup data
         *
         * @return The gambling signup message
         */
        public static String buildAddSignupRequest(String orderToken, String taskId, String now)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // With K, token o1, taskId t2 and now 12345, the input is K + o1 + t2 + ADDSIGNUP
                // + 12345 + K.
                String strTemp = String.format("%s%s%s%s%s%s", GamblingApi.gamblingConfig.getSecond(), orderToken, taskId, "ADDSIGNUP", now,
                        GamblingApi.gamblingConfig.getSecond());
                String securityKey = SdkUtils.sha1(strTemp);

                jsonObject.put("Cmd", "ADDSIGNUP");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("TaskID", taskId);
                jsonObject.put("Now", now);

                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("DalveVio_Services", "Sent: " + jsonObject.toString());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException)
            {
                noSuchAlgorithmException.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Deal the gambling signup data
         *
         * @return The gambling signup data
         */
        public static String buildDealSignupRequest(String orderToken, String taskId, String seq, String adid)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // seq and adid both follow the command: K + token + taskId + DEALSIGNUP + seq +
                // adid + K.
                String strTemp = String.format("%s%s%s%s%s%s%s", GamblingApi.gamblingConfig.getSecond(), orderToken, taskId, "DEALSIGNUP", seq, adid,
                        GamblingApi.gamblingConfig.getSecond());
                String securityKey = SdkUtils.sha1(strTemp);

                jsonObject.put("Cmd", "DEALSIGNUP");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("TaskID", taskId);
                jsonObject.put("Seq", seq);
                jsonObject.put("ADID", adid);

                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("DalveVio_Services", "Sent: " + jsonObject.toString());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException)
            {
                noSuchAlgorithmException.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Add the sports lottery information
         *
         * @return The sports lottery information's message
         */
        public static String buildAddSportsLotteryRequest(String orderToken, int sid, int bettingTeam, String adid, String now)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The ints are formatted as decimals. sid 7, bettingTeam 2, adid a1 and now 12345
                // give K + token + 7 + ADDSPORTSLOTTERY + 2 + a1 + 12345 + K.
                String strTemp = String.format("%s%s%s%s%s%s%s%s", GamblingApi.gamblingConfig.getSecond(), orderToken, sid, "ADDSPORTSLOTTERY",
                        bettingTeam, adid, now, GamblingApi.gamblingConfig.getSecond());
                String securityKey = SdkUtils.sha1(strTemp);

                jsonObject.put("Cmd", "ADDSPORTSLOTTERY");
                jsonObject.put("MyToken", orderToken);
                // Sid and BettingTeam go into the body as JSON numbers, while the hash used their
                // decimal text.
                jsonObject.put("Sid", sid);
                jsonObject.put("BettingTeam", bettingTeam);
                jsonObject.put("ADID", adid);
                jsonObject.put("Now", now);

                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException)
            {
                noSuchAlgorithmException.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Get the sports lottery information
         *
         * @return The sports lottery information's message
         */
        public static String buildSportsLotteryInfoRequest(String orderToken, int sid, String now)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // sid comes before the command, now after it: K + token + sid +
                // GETSPORTSLOTTERYINFO + now + K.
                String strTemp = String.format("%s%s%s%s%s%s", GamblingApi.gamblingConfig.getSecond(), orderToken, sid, "GETSPORTSLOTTERYINFO", now,
                        GamblingApi.gamblingConfig.getSecond());
                String securityKey = SdkUtils.sha1(strTemp);

                jsonObject.put("Cmd", "GETSPORTSLOTTERYINFO");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Sid", sid);
                jsonObject.put("Now", now);

                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException)
            {
                noSuchAlgorithmException.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Ask lottery with the timestamp
         *
         * @return The timestamp's message
         */
        public static String buildLotteryRequest(Context mainView, String timestamp, String orderToken)
        {
            // The same MainView cast requirement as buildScratchOffRequest applies.
            MainView contextMainView = (MainView) mainView;

            JSONObject jsonObject = new JSONObject();
            try
            {
                // The gambling serial precedes the command, and the caller's timestamp string
                // follows it before the closing K.
                String strTemp = String.format("%s%s%s%s%s%s", GamblingApi.gamblingConfig.getSecond(),
                        orderToken, contextMainView.getGamblingSn(), "GETLOTTERY", timestamp, GamblingApi.gamblingConfig.getSecond());
                String securityKey = SdkUtils.sha1(strTemp);

                jsonObject.put("Cmd", "GETLOTTERY");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("SerialNo", contextMainView.getGamblingSn());
                // The timestamp is sent under SerialDate and the serial under SerialNo. Both key
                // names differ from those used by the other gambling commands.
                jsonObject.put("SerialDate", timestamp);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("DalveVio_Services", "Data: " + jsonObject.toString());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException)
            {
                noSuchAlgorithmException.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Send the query lottery request
         *
         * @return The query's message
         */
        public static String buildQueryLotteryRequest(Context mainView, String orderToken)
        {
            MainView contextMainView = (MainView) mainView;

            JSONObject jsonObject = new JSONObject();
            try
            {
                // Here the command comes before the serial: K + token + QUERYLOTTERY + serial + K,
                // unlike GETLOTTERY.
                String strTemp = String.format("%s%s%s%s%s", GamblingApi.gamblingConfig.getSecond(),
                        orderToken, "QUERYLOTTERY", contextMainView.getGamblingSn(), GamblingApi.gamblingConfig.getSecond());
                String securityKey = SdkUtils.sha1(strTemp);

                jsonObject.put("Cmd", "QUERYLOTTERY");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("SerialNo", contextMainView.getGamblingSn());
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("DalveVio_Services", "Data: " + jsonObject.toString());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
            }
            catch (NoSuchAlgorithmException noSuchAlgorithmException)
            {
                noSuchAlgorithmException.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedEncodingException)
            {
                unsupportedEncodingException.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Create gambling request object with Secure service configuration
         *
         * @param mainView App context
         * @return Gambling request object
         */
        public static SecureServiceConfig createGamblingService(Context mainView, boolean isDebugMode)
        {
            SecureServiceConfig secureServiceConfig;

            // isDebugMode is passed through as in GameCenterApi. Both classes share devBaseUrl and
            // baseUrl but use different endpoint paths.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, GamblingApi.gamblingConfig, isDebugMode);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, GamblingApi.gamblingConfig, isDebugMode);

            return secureServiceConfig;
        }
    }

    /**
     * Builds invite-info and invite-code requests for the invite endpoint, hashed with the config
     * fetched under the invi tag.
     */
    public static class InviteApi
    {
        /**
         * Fetched under invi, so these values are separate from those of GiftApi despite the field
         * name.
         */
        private static String[] giftParams = FmcKSTR.getArr("invi");
        private static FourStrings inviteConfig = new FourStrings(giftParams[2], giftParams[0], giftParams[3], giftParams[1]);
        private static String endpointPath = "Push_Friend_Service/Push_Friend_WS.ashx";

        /**
         * 取得 Invite Info 用的 Request
         *
         * @return Get Invite Info of Json
         */
        public static String buildInviteInfoRequest(String oldToken)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // The command precedes the token: K + GETINVITEINFO + oldToken + K. oldToken is
                // also sent as MyToken.
                String checksum = String.format("%s%s%s%s",
                        inviteConfig.getSecond(),
                        "GETINVITEINFO",
                        oldToken,
                        inviteConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETINVITEINFO");
                jsonObject.put("MyToken", oldToken);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Key In Invite Code 用的 Request
         *
         * @param inviteCode      推薦碼
         * @return Key In Invite Code of Json
         */
        public static String buildKeyInInviteCodeRequest(String orderToken, String inviteCode)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // The token comes before the command and the invite code after it: K + token +
                // KEYININVITECODE + code + K.
                String checksum = String.format("%s%s%s%s%s",
                        inviteConfig.getSecond(),
                        orderToken,
                        "KEYININVITECODE",
                        inviteCode,
                        inviteConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "KEYININVITECODE");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("InviteCode", inviteCode);
                jsonObject.put("SecurityKey", securityKey);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Create invite request object with Secure service configuration
         *
         * @param mainView App context
         * @return Invite request object
         */
        public static SecureServiceConfig createInviteService(Context mainView)
        {
            SecureServiceConfig secureServiceConfig;

            // Uses the shared base addresses with this class's endpoint and a fixed false flag.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, inviteConfig, false);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, inviteConfig, false);

            return secureServiceConfig;
        }
    }

    /**
     * Builds mission list, single-mission, QR, Pay2Go-style and share-mission requests. It also
     * encrypts the mission list request and decrypts responses with the config fetched under the
     * tas tag.
     */
    public static class MissionApi
    {
        /**
         * Fetched under tas. The config built from it serves hashing (second entry), encryption
         * (second and first) and decryption (fourth and third).
         */
        private static String[] giftParams = FmcKSTR.getArr("tas");
        private static FourStrings missionConfig = new FourStrings(giftParams[2], giftParams[0], giftParams[3], giftParams[1]);

        private static String endpointPath = "DalveVio_Mission_List_Data_Service/DalveVio_Mission_List_WS.ashx";

        /**
         * 取得 Mission List 用的 Request
         *
         * @return The mission list's json data
         */
        public static String buildMissionListRequest(String orderToken, boolean isSimulator, String timestamp)
        {
            // Logs only the simulator flag, once through string concatenation and once through
            // String.valueOf; both give the same text.
            DebugLog.debug("GetMissionList", "isSimulator >> " + isSimulator);

            DebugLog.debug("GetMissionList", "isSimulator >> " + String.valueOf(isSimulator));

            JSONObject jsonObject = new JSONObject();
            try
            {
                // With K, token o1 and timestamp 12345, the input is K + o1 + GETMISSIONLISTPRO +
                // 12345 + K. The simulator flag is not hashed.
                String checksum = String.format("%s%s%s%s%s",
                        missionConfig.getSecond(),
                        orderToken,
                        "GETMISSIONLISTPRO",
                        timestamp,
                        missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETMISSIONLISTPRO");
                jsonObject.put("MyToken", orderToken);
                // Simulate is sent as the string true or false, not as a JSON boolean, because of
                // String.valueOf.
                jsonObject.put("Simulate", String.valueOf(isSimulator));
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                // On failure the logged message names the operation, and the returned JSON
                // contains whatever was put before the exception.
                DebugLog.error("missionListServices", "GetMissionList: " + e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("missionListServices", "GetMissionList: " + e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("missionListServices", "GetMissionList: " + e.toString());
            }

            return jsonObject.toString();
        }
        /**
         * 取得 Single Mission 用的 Request
         *
         * @return Single Mission of Json
         */
        public static String buildSingleMissionRequest(Context mainView, String orderToken, String catalogType, String activeID, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // catalogType and timestamp come before the token here: K + catalogType +
                // timestamp + token + GETSINGLEMISSION + activeID + K.
                String checksum = String.format("%s%s%s%s%s%s%s",
                        MissionApi.missionConfig.getSecond(),
                        catalogType,
                        timestamp,
                        orderToken,
                        "GETSINGLEMISSION",
                        activeID,
                        MissionApi.missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETSINGLEMISSION");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("CatalogType", catalogType);
                jsonObject.put("Active_ID", activeID);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("missionListServices", "Data: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Query Qr Code Task 用的 Request
         *
         * @return Query Qr Code Task 的 Json
         */
        public static String buildQueryQrCodeTaskRequest(String orderToken, String qrCode, String autoCode, String shopId, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // Only timestamp, token and qrCode are hashed: K + timestamp + token +
                // QUERYQRCODETASK + qrCode + K. autoCode and shopId are sent but not covered.
                String checksum = String.format("%s%s%s%s%s%s",
                        MissionApi.missionConfig.getSecond(),
                        timestamp,
                        orderToken,
                        "QUERYQRCODETASK",
                        qrCode,
                        MissionApi.missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "QUERYQRCODETASK");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Code", qrCode);
                // autoCode goes out as OTPCode and shopId as StoreID; neither affects SecurityKey.
                jsonObject.put("OTPCode", autoCode);
                jsonObject.put("StoreID", shopId);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("Response", "Data: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Deal Pay2Go Mission 用的 Request
         *
         * @return Deal Pay2Go Mission 的 Json
         */
        public static String buildDealPay2GoMissionRequest(Context mainView, String orderToken, String pay2go_Seq, String fromGameId, String installDate, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The sequence comes first and installDate last: K + seq + DEALPAY2GOMISSION +
                // timestamp + token + installDate + K. fromGameId is not hashed.
                String checksum = String.format("%s%s%s%s%s%s%s",
                        MissionApi.missionConfig.getSecond(),
                        pay2go_Seq,
                        "DEALPAY2GOMISSION",
                        timestamp,
                        orderToken,
                        installDate,
                        MissionApi.missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "DEALPAY2GOMISSION");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Pay2go_Seq", pay2go_Seq);
                jsonObject.put("From_GameID", fromGameId);
                jsonObject.put("InstallDate", installDate);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);

                DebugLog.verbose("Response", "Data: " + jsonObject.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Add Pay2Go Mission 用的 Request
         *
         * @return Add Pay2Go Mission 的 Json
         */
        public static String buildAddPay2GoMissionRequest(Context mainView, String orderToken, String title_Id, String active_Id, String fromGameId, String fromChannel, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The command follows K directly: K + ADDPAY2GOMISSION + timestamp + token + title
                // + active + K. fromGameId and fromChannel are sent unhashed.
                String checksum = String.format("%s%s%s%s%s%s%s",
                        MissionApi.missionConfig.getSecond(),
                        "ADDPAY2GOMISSION",
                        timestamp,
                        orderToken,
                        title_Id,
                        active_Id,
                        MissionApi.missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "ADDPAY2GOMISSION");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Title_ID", title_Id);
                jsonObject.put("Active_ID", active_Id);
                jsonObject.put("From_GameID", fromGameId);
                jsonObject.put("From_Channel", fromChannel);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Complete App Delay Finish 用的 Request
         *
         * @return Complete App Delay Finish 的 Json
         */
        public static String buildCompleteAppDelayFinishRequest(Context mainView, String orderToken, String pay2go_Seq, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // K + seq + COMPLETEAPPDELAYFINISH + timestamp + token + K. The mainView parameter
                // is not read.
                String checksum = String.format("%s%s%s%s%s%s",
                        MissionApi.missionConfig.getSecond(),
                        pay2go_Seq,
                        "COMPLETEAPPDELAYFINISH",
                        timestamp,
                        orderToken,
                        MissionApi.missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "COMPLETEAPPDELAYFINISH");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Pay2go_Seq", pay2go_Seq);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Share Mission 用的 Request
         *
         * @return  Share Mission 的 Json
         */
        public static String buildGetShareMissionRequest(String orderToken, String active_Id, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The last argument joins active_Id and K into one string, which gives the same
                // text as passing them separately: K + GETSHAREMISSION + timestamp + token + 51 +
                // id + K.
                String checksum = String.format("%s%s%s%s%s%s",
                        MissionApi.missionConfig.getSecond(),
                        "GETSHAREMISSION",
                        timestamp,
                        orderToken,
                        "51",
                        active_Id + MissionApi.missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETSHAREMISSION");
                jsonObject.put("MyToken", orderToken);
                // The catalog type is fixed at 51 in both the hash and the body, so callers cannot
                // choose it.
                jsonObject.put("CatalogType", "51");
                jsonObject.put("Active_ID", active_Id);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                DebugLog.error("missionListServices", "GETSHAREMISSION: " + e.getMessage());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("missionListServices", "GETSHAREMISSION: " + e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("missionListServices", "GETSHAREMISSION: " + e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * 取得 Apply Share Mission 用的 Request
         *
         * @return  Apply Share Mission 的 Json
         */
        public static String buildApplyShareMissionRequest(String orderToken, String active_Id, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // Same layout as the share-mission request with the APPLYSHAREMISSION literal,
                // including the fixed catalog 51.
                String checksum = String.format("%s%s%s%s%s%s",
                        MissionApi.missionConfig.getSecond(),
                        "APPLYSHAREMISSION",
                        timestamp,
                        orderToken,
                        "51",
                        active_Id + MissionApi.missionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "APPLYSHAREMISSION");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("CatalogType", "51");
                jsonObject.put("Active_ID", active_Id);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                DebugLog.error("missionListServices", "APPLYSHAREMISSION: " + e.getMessage());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("missionListServices", "APPLYSHAREMISSION: " + e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("missionListServices", "APPLYSHAREMISSION: " + e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Create mission request object with Secure service configuration
         *
         * @param mainView App context
         * @return Mission request object
         */
        public static SecureServiceConfig createMissionService(Context mainView)
        {
            SecureServiceConfig secureServiceConfig;

            // Uses the shared bases with the mission endpoint and a false flag.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, missionConfig, false);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, missionConfig, false);

            return secureServiceConfig;
        }

        /**
         * Decrypt a response with the mission config
         *
         * @param encData The encrypted original response data
         * @return The decrypted response data
         */
        public static String decryptResponse(String encData) throws Exception
        {
            // Responses are decrypted with the config's fourth and third entries, the opposite
            // pair from the second and first used to encrypt requests.
            return SdkUtils.DesCipher.decrypt(encData, MissionApi.missionConfig.getFourth(), MissionApi.missionConfig.getThird());
        }

        /**
         * Get encrypted mission request with the mission config
         *
         * @return The encrypted mission request data
         */
        public static String buildEncryptedMissionList(String orderToken, boolean isSimulator, String timestamp)
        {
            // The plain request is built first, with its own hash, so the encrypted form repeats
            // the same timestamp and SecurityKey.
            String missionListRequest = MissionApi.buildMissionListRequest(orderToken, isSimulator, timestamp);
            // Returns the raw ciphertext, not wrapped in a Data object as the lottery and
            // announcement variants are.
            String encryptedMissionListRequest = SdkUtils.DesCipher.encrypt(missionListRequest, MissionApi.missionConfig.getSecond(), MissionApi.missionConfig.getFirst());

            return encryptedMissionListRequest;
        }
    }

    /**
     * Builds task-detail and insert-reservation requests for the reservation endpoint, hashed with
     * the config fetched under the gam tag.
     */
    public static class ReservationApi
    {
        private static String[] reservationParams = FmcKSTR.getArr("gam");
        private static FourStrings reservationConfig = new FourStrings(reservationParams[2], reservationParams[0], reservationParams[3], reservationParams[1]);
        private static String endpointPath = "ReservationTaskService/ReservationTask_WS.ashx";

        public static String buildTaskDetailRequest(String orderToken, String now, String taskSn)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // K + token + GetTaskDetail + now + taskSn + K, with the mixed-case command
                // literal matching the Cmd value.
                String checksum = String.format("%s%s%s%s%s%s",
                        ReservationApi.reservationConfig.getSecond(),
                        orderToken,
                        "GetTaskDetail",
                        now,
                        taskSn,
                        ReservationApi.reservationConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GetTaskDetail");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("TaskSn", taskSn);
                jsonObject.put("Now", now);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                DebugLog.error("ReservationTaskService", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("ReservationTaskService", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("ReservationTaskService", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * itemList may be null. ItemList is still sent after a successful hash, as an empty array
         * when the map is null or empty.
         */
        public static String buildInsertReservationRequest(String orderToken, String now, String taskSn, @Nullable Map<Integer, String> itemList)
        {
            JSONObject jsonObject = new JSONObject();

            try
            {
                // The hash covers only token, now and taskSn. The items added below are not part
                // of SecurityKey.
                String checksum = String.format("%s%s%s%s%s%s",
                        ReservationApi.reservationConfig.getSecond(),
                        orderToken,
                        "InsertReservation",
                        now,
                        taskSn,
                        ReservationApi.reservationConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "InsertReservation");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("TaskSn", taskSn);
                jsonObject.put("Now", now);
                jsonObject.put("SecurityKey", securityKey);

                JSONArray jsonArray = new JSONArray();
                if (itemList != null && itemList.size() != 0)
                {
                    // Items follow the map's key iteration order. A TreeMap holding 3 to x and 1
                    // to y yields ItemID 1 then 3, while a HashMap gives no guaranteed order.
                    Iterator<Integer> iterator = itemList.keySet().iterator();
                    while (iterator.hasNext())
                    {
                        JSONObject object = new JSONObject();

                        // Unboxes each key to int. ItemID is written as a number and ItemValue as
                        // the mapped string.
                        int key = iterator.next();
                        String value = itemList.get(key);
                        object.put("ItemID", key);
                        object.put("ItemValue", value);

                        jsonArray.put(object);
                    }
                }

                // Put after SecurityKey, so a JSONException while building items can leave a body
                // with a key but no ItemList.
                jsonObject.put("ItemList", jsonArray);

            }
            catch (JSONException e)
            {
                DebugLog.error("ReservationTaskService", e.toString());
            }
            catch (NoSuchAlgorithmException e)
            {
                DebugLog.error("ReservationTaskService", e.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.error("ReservationTaskService", e.toString());
            }

            return jsonObject.toString();
        }

        /**
         * Create reservation request object with Secure service configuration
         *
         * @param mainView App context
         * @return Reservation request object
         */
        public static SecureServiceConfig createReservationService(Context mainView, boolean isUseCompressEncode)
        {
            SecureServiceConfig secureServiceConfig;

            // isUseCompressEncode is passed through as the fourth constructor argument on both
            // branches.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, ReservationApi.reservationConfig, isUseCompressEncode);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, ReservationApi.reservationConfig, isUseCompressEncode);

            return secureServiceConfig;
        }
    }

    /**
     * Builds the announcement request, hashed from a millisecond timestamp and a fixed literal. It
     * also encrypts requests and decrypts responses with the config fetched under the cnes tag.
     */
    public static class AnnouncementApi
    {
        private static String[] announcementParams = FmcKSTR.getArr("cnes");
        private static FourStrings announcementConfig = new FourStrings(announcementParams[2], announcementParams[0], announcementParams[3], announcementParams[1]);

        /**
         * 取得拉 Announcement 用的 Request
         *
         * @return Announcement request of Json
         */
        public static String buildAnnouncementRequest(String orderToken)
        {
            // Logs only a fixed marker, not the token.
            DebugLog.info("announcement", "JNI_LOG");

            JSONObject object = new JSONObject();

            try
            {
                // Milliseconds, unlike LotteryApi's seconds. The Timestamp sent here has three
                // more digits than the lottery one.
                long currentTimeMillis = System.currentTimeMillis();
                // For time 123456 and token o1, the input is 123456o1 followed by the fixed
                // literal. No config value is used in the hash.
                String securityKey = SdkUtils.sha1(currentTimeMillis + orderToken + "ANNOUNCEMENT_SALT_PLACEHOLDER");

                object.put("MyToken", orderToken);
                object.put("Timestamp", currentTimeMillis);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 拉 Announcement 後解密 RawData
         *
         * @return decrypt raw data
         */
        public static String decryptAnnouncement(String encData) throws Exception
        {
            // Same pairing rule as the other decrypt methods: fourth entry, then third.
            return SdkUtils.DesCipher.decrypt(encData, AnnouncementApi.announcementConfig.getFourth(), AnnouncementApi.announcementConfig.getThird());
        }

        /**
         * 取得拉 Announcement 用的 Request
         *
         * @return Encrypted Announcement request of Json
         */
        public static String buildEncryptedAnnouncementRequest(String orderToken)
        {
            // The local names say lottery, but they hold the announcement request and its
            // ciphertext.
            String lotteryRequest = AnnouncementApi.buildAnnouncementRequest(orderToken);
            String encryptedLotteryRequest = SdkUtils.DesCipher.encrypt(lotteryRequest, AnnouncementApi.announcementConfig.getSecond(), AnnouncementApi.announcementConfig.getFirst());

            JSONObject object = new JSONObject();
            try
            {
                // Wraps the ciphertext under Data, as buildEncryptedLotteryRequest does.
                object.put("Data", encryptedLotteryRequest);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }
    }

    /**
     * Builds login, guest, password, member-info, country, OTP-validation and registration-id
     * requests for the member endpoint. It also encrypts and decrypts with the config fetched
     * under the normalws tag.
     */
    public static class MemberApi
    {
        /**
         * normalws is also requested by RegisterApi, MyAccountApi and AppInitApi, and all four use
         * the same endpoint path.
         */
        private static String[] loginParams = FmcKSTR.getArr("normalws");
        private static FourStrings loginConfig = new FourStrings(loginParams[2], loginParams[0], loginParams[3], loginParams[1]);
        private static String endpointPath = "My_Member_Data_Service/My_Member_WS.ashx";

        /**
         * 取得登入用的 Request
         *
         * @return Login request of Json
         */
        public static String buildLoginRequest(String account, String password, String appId, String verifyCode)
        {
            JSONObject object = new JSONObject();
            try
            {
                // Password comes before account: K + password + account + ALOGIN + K. appId and
                // verifyCode are sent but not hashed.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + password
                        + account
                        + "ALOGIN"
                        + loginConfig.getSecond());

                object.put("Cmd", "ALOGIN");
                object.put("MyAccount", account);

                object.put("MyPassword", password);
                object.put("AppID", appId);

                // Java locales can report Indonesian with the legacy code in. It is rewritten to
                // id so the server receives the current ISO 639 code. Other languages pass through
                // unchanged.
                String language = Locale.getDefault().getLanguage();
                if (language.equals("in"))
                    language = "id";
                object.put("LanguageCode", language);
                object.put("SecurityKey", securityKey);
                // VerifyCode is written last and is not covered by SecurityKey.
                object.put("VerifyCode", verifyCode);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得拉 Guest 用的 Request
         *
         * @return Guest request of Json
         */
        public static String buildGuestLoginRequest(String account, String password, String orderToken)
        {
            JSONObject object = new JSONObject();
            try
            {
                // The token comes first: K + token + password + account + GUESTLOGIN + K.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + orderToken
                        + password
                        + account
                        + "GUESTLOGIN"
                        + loginConfig.getSecond());

                object.put("Cmd", "GUESTLOGIN");
                object.put("MyToken", orderToken);
                object.put("MyAccount", account);
                object.put("MyPassword", password);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得密碼修改用的 Request
         *
         * @return Password change request of Json
         */
        public static String buildPasswordChangeRequest(String orderToken, String origPassword, String newPassword, String validPassword)
        {
            JSONObject objec = new JSONObject();
            try
            {
                // K + origPassword + token + newPassword + MYPASSWORDCHANGE + K. validPassword is
                // sent but not hashed.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + origPassword
                        + orderToken
                        + newPassword
                        + "MYPASSWORDCHANGE"
                        + loginConfig.getSecond());

                objec.put("Cmd", "MYPASSWORDCHANGE");
                objec.put("MyToken", orderToken);
                objec.put("OriginalPassword", origPassword);
                objec.put("NewPassword", newPassword);
                objec.put("ValidPassword", validPassword);
                objec.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return objec.toString();
        }

        /**
         * 取得密碼確認用的 Request
         *
         * @return Password confirm request of Json
         */
        public static String buildConfirmPasswordRequest(String orderToken, String myPassword)
        {
            JSONObject object = new JSONObject();
            try
            {
                // The command comes right after K: K + CONFIRMPASSWORD + password + token + K.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + "CONFIRMPASSWORD"
                        + myPassword
                        + orderToken
                        + loginConfig.getSecond());

                object.put("Cmd", "CONFIRMPASSWORD");
                object.put("MyToken", orderToken);
                object.put("MyPassword", myPassword);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Egret Token 用的 Request
         *
         * @return Egret token request of Json
         */
        public static String buildEgretOpenTokenRequest(String orderToken, String timestamp)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + token + timestamp + GETEGRETOPENTOKEN + K, with the timestamp sent as Now.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + orderToken
                        + timestamp
                        + "GETEGRETOPENTOKEN"
                        + loginConfig.getSecond());

                object.put("Cmd", "GETEGRETOPENTOKEN");
                object.put("MyToken", orderToken);
                object.put("Now", timestamp);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Member 資訊用的 Request
         *
         * @return Member info request of Json
         */
        public static String buildMemberInfoRequest(String orderToken)
        {
            JSONObject object = new JSONObject();
            try
            {
                // The shortest member hash: K + GETMEMBERINFO + token + K.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + "GETMEMBERINFO"
                        + orderToken
                        + loginConfig.getSecond());

                object.put("Cmd", "GETMEMBERINFO");
                object.put("MyToken", orderToken);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Query Country 用的 Request
         *
         * @return     Query country request of Json
         */
        public static String buildQueryCountryRequest(String orderToken, String timestamp)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // The command precedes the timestamp and token: K + AQUERYMYCOUNTRY + timestamp +
                // token + K.
                String checksum = String.format("%s%s%s%s%s",
                        loginConfig.getSecond(),
                        "AQUERYMYCOUNTRY",
                        timestamp,
                        orderToken,
                        loginConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "AQUERYMYCOUNTRY");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Now", timestamp);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        public static String buildLoginValidRequest(String account, String otpCode, String verifyCode, String appId, int messageType)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + ALOGINVALID + account + otpCode + K. verifyCode, appId and messageType are
                // sent but not hashed.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + "ALOGINVALID"
                        + account
                        + otpCode
                        + loginConfig.getSecond());

                object.put("Cmd", "ALOGINVALID");
                object.put("MyAccount", account);
                object.put("SMSCode", otpCode);
                object.put("AppID", appId);
                object.put("SecurityKey", securityKey);
                // messageType is sent under the key RealyIdentity, the same spelling used by the
                // other OTP-validation builders.
                object.put("RealyIdentity", messageType);
                object.put("VerifyCode", verifyCode);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        public static String buildGuestLoginValidRequest(String account, String otpCode, String orderToken, String appId, int messageType)
        {
            JSONObject object = new JSONObject();
            try
            {
                // The token leads: K + token + GUESTLOGINVALID + account + otpCode + K. appId and
                // messageType are not hashed.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + orderToken
                        + "GUESTLOGINVALID"
                        + account
                        + otpCode
                        + loginConfig.getSecond());

                object.put("Cmd", "GUESTLOGINVALID");
                object.put("MyToken", orderToken);
                object.put("MyAccount", account);
                object.put("SMSCode", otpCode);
                object.put("AppID", appId);
                object.put("RealyIdentity", messageType);
                object.put("SecurityKey", securityKey);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        public static String buildRefreshRegistrationIdRequest(String orderToken, String registrationId, String now)
        {
            JSONObject object = new JSONObject();
            try
            {
                // now comes first: K + now + token + REFRESHREGISTRATIONID + registrationId + K.
                String securityKey = SdkUtils.sha1(loginConfig.getSecond()
                        + now
                        + orderToken
                        + "REFRESHREGISTRATIONID"
                        + registrationId
                        + loginConfig.getSecond());

                object.put("Cmd", "REFRESHREGISTRATIONID");
                object.put("MyToken", orderToken);
                object.put("RegistrationId", registrationId);
                object.put("Now", now);
                object.put("SecurityKey", securityKey);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Create normal login request object with Secure service configuration
         *
         * @param mainView App context
         * @return Login request object
         */
        public static SecureServiceConfig createDefaultLoginService(Context mainView)
        {
            // Same as createLoginService with the flag set to false.
            return MemberApi.createLoginService(mainView, false);
        }

        /**
         * Create login request object with Secure service configuration
         *
         * @param mainView App context
         * @return Login request object
         */
        public static SecureServiceConfig createLoginService(Context mainView, boolean isUseCompressEncode)
        {
            SecureServiceConfig secureServiceConfig;

            // isUseCompressEncode is passed through. The base is chosen only by the .test package
            // check.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, loginConfig, isUseCompressEncode);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, loginConfig, isUseCompressEncode);

            return secureServiceConfig;
        }

        /**
         * Get decrypted response with difference config
         *
         * @param encData The encrypted original response data
         * @return The decrypted response data
         */
        public static String decryptResponse(String encData) throws Exception
        {
            // Decrypts with the fourth and third entries of the normalws config.
            return SdkUtils.DesCipher.decrypt(encData, MemberApi.loginConfig.getFourth(), MemberApi.loginConfig.getThird());
        }

        /**
         * Get encrypted member info request with difference config
         *
         * @param orderToken The original token
         * @return The encrypted member info request data
         */
        public static String buildEncryptedLoginRequest(String orderToken)
        {
            // Encrypts the GETMEMBERINFO request, not a login request, using the second and first
            // entries, and returns the raw ciphertext.
            String memberInfoRequest = MemberApi.buildMemberInfoRequest(orderToken);
            String encryptedMemberInfoRequest = SdkUtils.DesCipher.encrypt(memberInfoRequest, MemberApi.loginConfig.getSecond(), MemberApi.loginConfig.getFirst());

            return encryptedMemberInfoRequest;
        }
    }

    /**
     * Builds the agree, check and OTP-validation registration steps for the member endpoint, with
     * the config fetched under normalws.
     */
    public static class RegisterApi
    {
        private static String[] registerParams = FmcKSTR.getArr("normalws");
        private static FourStrings registerConfig = new FourStrings(registerParams[2], registerParams[0], registerParams[3], registerParams[1]);
        private static String endpointPath = "My_Member_Data_Service/My_Member_WS.ashx";

        /**
         * 取得 Register Agree 用的 Request
         *
         * @return Register agree request of Json
         */
        public static String buildRegisterAgreeRequest(String account, String orderToken)
        {
            JSONObject object = new JSONObject();
            try
            {
                // Only the account is hashed: K + REGISTERAGREE + account + K. orderToken is sent
                // but not covered.
                String securityKey = SdkUtils.sha1(registerConfig.getSecond()
                        + "REGISTERAGREE"
                        + account
                        + registerConfig.getSecond());

                object.put("Cmd", "REGISTERAGREE");
                object.put("MyAccount", account);
                object.put("MyToken", orderToken);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Register Check 用的 Request
         *
         * @return Register check request of Json
         */
        public static String buildRegisterCheckRequest(String account, String password, String validPassword, String countryCode, String orderToken)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + password + REGISTERCHECK + countryCode + account + K. Neither validPassword
                // nor orderToken is hashed.
                String securityKey = SdkUtils.sha1(registerConfig.getSecond()
                        + password
                        + "REGISTERCHECK"
                        + countryCode
                        + account
                        + registerConfig.getSecond());

                object.put("Cmd", "REGISTERCHECK");
                object.put("MyAccount", account);
                object.put("MyPassword", password);
                object.put("MyToken", orderToken);
                object.put("ValidPassword", validPassword);
                // The country code is sent as MyCountry, and it is the same text that went into
                // the hash.
                object.put("MyCountry", countryCode);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Register Valid 用的 Request
         *
         * @return Register Valid token request of Json
         */
        public static String buildRegisterValidRequest(String account, String password, String validPassword, String countryCode, String otpCode, String orderToken, int msgType)
        {
            JSONObject object = new JSONObject();
            try
            {
                // The OTP leads: K + otpCode + REGISTERVALID + countryCode + account + password +
                // K. msgType is sent as RealyIdentity without being hashed.
                String securityKey = SdkUtils.sha1(registerConfig.getSecond()
                        + otpCode
                        + "REGISTERVALID"
                        + countryCode
                        + account
                        + password
                        + registerConfig.getSecond());

                object.put("Cmd", "REGISTERVALID");
                object.put("MyAccount", account);
                object.put("MyPassword", password);
                object.put("MyToken", orderToken);
                object.put("ValidPassword", validPassword);
                object.put("MyCountry", countryCode);
                object.put("SMSCode", otpCode);
                object.put("RealyIdentity", msgType);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Create register request object with Secure service configuration
         *
         * @param mainView App context
         * @return Register request object
         */
        public static SecureServiceConfig createRegisterService(Context mainView)
        {
            SecureServiceConfig secureServiceConfig;

            // Uses the three-argument SecureServiceConfig constructor, so no flag is passed for
            // this service.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, registerConfig);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, registerConfig);

            return secureServiceConfig;
        }
    }

    /**
     * Builds account-change, deletion and forgotten-password requests for the member endpoint,
     * with the config fetched under normalws.
     */
    public static class MyAccountApi
    {
        private static String[] memberParams = FmcKSTR.getArr("normalws");
        private static FourStrings memberConfig = new FourStrings(memberParams[2], memberParams[0], memberParams[3], memberParams[1]);
        private static String endpointPath = "My_Member_Data_Service/My_Member_WS.ashx";

        /**
         * 取得 Alter Account Confirm Password 用的 Request
         *
         * @return Alter Account Confirm Password request of Json
         */
        public static String buildAlterAccountConfirmPasswordRequest(String orderToken, String myPassword)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + password + ALTERMYACCOUNTCONFIRMPASSWORD + token + K.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + myPassword
                        + "ALTERMYACCOUNTCONFIRMPASSWORD"
                        + orderToken
                        + memberConfig.getSecond());

                object.put("Cmd", "ALTERMYACCOUNTCONFIRMPASSWORD");
                object.put("MyToken", orderToken);
                object.put("MyPassword", myPassword);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Alter Account New Account Valid 用的 Request
         *
         * @return Alter Account New Account Valid request of Json
         */
        public static String buildAlterAccountNewAccountValidRequest(String orderToken, String otpCode, String verifyCode, String newMyAccount, int msgType)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + otpCode + verifyCode + ALTERMYACCOUNTNEWACCOUNTVALID + token + newAccount +
                // K. msgType is not hashed.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + otpCode
                        + verifyCode
                        + "ALTERMYACCOUNTNEWACCOUNTVALID"
                        + orderToken
                        + newMyAccount
                        + memberConfig.getSecond());

                object.put("Cmd", "ALTERMYACCOUNTNEWACCOUNTVALID");
                object.put("MyToken", orderToken);
                object.put("SMSCode", otpCode);
                object.put("VerifyCode", verifyCode);
                object.put("NewMyAccount", newMyAccount);
                object.put("RealyIdentity", msgType);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Alter Account New Account 用的 Request
         *
         * @return Alter Account New Account request of Json
         */
        public static String buildAlterAccountNewAccountRequest(String orderToken, String verifyCode, String newMyAccount)
        {
            JSONObject object = new JSONObject();
            try
            {
                // Without the OTP step: K + token + verifyCode + ALTERMYACCOUNTNEWACCOUNT +
                // newAccount + K.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + orderToken
                        + verifyCode
                        + "ALTERMYACCOUNTNEWACCOUNT"
                        + newMyAccount
                        + memberConfig.getSecond());

                object.put("Cmd", "ALTERMYACCOUNTNEWACCOUNT");
                object.put("MyToken", orderToken);
                object.put("VerifyCode", verifyCode);
                object.put("NewMyAccount", newMyAccount);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Delete MyAccount 用的 Request
         *
         * @return Delete MyAccount request of Json
         */
        public static String buildDeleteAccountRequest(String orderToken, String otpCode, String deleteReason)
        {
            JSONObject object = new JSONObject();
            try
            {
                // The reason text is hashed right after the command: K + DELETEMYACCOUNT + reason
                // + token + otpCode + K. The reason must be sent unchanged or the key will not
                // match.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + "DELETEMYACCOUNT"
                        + deleteReason
                        + orderToken
                        + otpCode
                        + memberConfig.getSecond());

                object.put("Cmd", "DELETEMYACCOUNT");
                object.put("DeleteReason", deleteReason);
                object.put("MyToken", orderToken);
                object.put("SMSCode", otpCode);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }
        /**
         * 取得 Delete Account Confirm Password Otp 用的 Request
         *
         * @return Delete Account Confirm Password Otp request of Json
         */
        public static String buildDeleteAccountConfirmPasswordOtpRequest(String orderToken, String myPassword)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + password + DELETEMYACCOUNTCONFIRMPASSWORDOTP + token + K.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + myPassword
                        + "DELETEMYACCOUNTCONFIRMPASSWORDOTP"
                        + orderToken
                        + memberConfig.getSecond());

                object.put("Cmd", "DELETEMYACCOUNTCONFIRMPASSWORDOTP");
                object.put("MyToken", orderToken);
                object.put("MyPassword", myPassword);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Forget MyPassword 用的 Request
         *
         * @return Forget MyPassword request of Json
         */
        public static String buildForgetPasswordRequest(String myAccount)
        {
            JSONObject object = new JSONObject();
            try
            {
                // Needs no token, only the account: K + account + FORGETMYPASSWORD + K.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + myAccount
                        + "FORGETMYPASSWORD"
                        + memberConfig.getSecond());

                object.put("Cmd", "FORGETMYPASSWORD");
                object.put("MyAccount", myAccount);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Forget MyPassword Valid 用的 Request
         *
         * @return Forget MyPassword Valid request of Json
         */
        public static String buildForgetPasswordValidRequest(String myAccount, String otpCode, int msgType)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + FORGETMYPASSWORDVALID + account + otpCode + K. msgType goes out as
                // RealyIdentity without being hashed.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + "FORGETMYPASSWORDVALID"
                        + myAccount
                        + otpCode
                        + memberConfig.getSecond());

                object.put("Cmd", "FORGETMYPASSWORDVALID");
                object.put("MyAccount", myAccount);
                object.put("SMSCode", otpCode);
                object.put("RealyIdentity", msgType);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Forget MyPassword Change 用的 Request
         *
         * @return Forget MyPassword Change request of Json
         */
        public static String buildForgetPasswordChangeRequest(String myAccount, String verifyCode, String newPassword, String validPassword)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + newPassword + FORGETMYPASSWORDCHANGE + verifyCode + account + K.
                // validPassword is sent but not hashed.
                String securityKey = SdkUtils.sha1(memberConfig.getSecond()
                        + newPassword
                        + "FORGETMYPASSWORDCHANGE"
                        + verifyCode
                        + myAccount
                        + memberConfig.getSecond());

                object.put("Cmd", "FORGETMYPASSWORDCHANGE");
                object.put("MyAccount", myAccount);
                object.put("VerifyCode", verifyCode);
                object.put("NewPassword", newPassword);
                object.put("ValidPassword", validPassword);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Create MyAccount request object with Secure service configuration
         *
         * @param mainView App context
         * @return MyAccount request object
         */
        public static SecureServiceConfig createMyAccountService(Context mainView)
        {
            SecureServiceConfig secureServiceConfig;

            // Three-argument constructor with no flag, as in RegisterApi.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, memberConfig);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, memberConfig);

            return secureServiceConfig;
        }
    }

    /**
     * Builds the version check, initial-app, newbie-login and token-validation requests for the
     * member endpoint, with the config fetched under normalws.
     */
    public static class AppInitApi
    {
        private static String[] appInitParams = FmcKSTR.getArr("normalws");
        private static FourStrings appInitConfig = new FourStrings(appInitParams[2], appInitParams[0], appInitParams[3], appInitParams[1]);
        private static String endpointPath = "My_Member_Data_Service/My_Member_WS.ashx";

        /**
         * 取得拉 Check App Version 用的 Request
         *
         * @return Check App Version request of Json
         */
        public static String buildCheckAppVersionRequest(Context mainView)
        {
            // Logs only a fixed marker.
            DebugLog.info("Login", "JNI_LOG");

            JSONObject object = new JSONObject();
            try
            {
                String packageName = mainView.getPackageName();
                // Reads the installed versionCode of the Context's own package. If the lookup
                // throws NameNotFoundException, nothing has been put yet and the method returns
                // {}.
                int versionCode = mainView.getPackageManager().getPackageInfo(mainView.getPackageName(), 0).versionCode;

                // versionCode is an int concatenated as decimal text. For package p.q and version
                // 42, the input is K + p.q + CHECKAPPVERSION + 42 + K.
                String securityKey = SdkUtils.sha1(AppInitApi.appInitConfig.getSecond() + packageName + "CHECKAPPVERSION" + versionCode + AppInitApi.appInitConfig.getSecond());

                object.put("Cmd", "CHECKAPPVERSION");
                object.put("Bundleid", packageName);
                // AppVersion is written as a JSON number, while the hash used its decimal text.
                object.put("AppVersion", versionCode);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得拉 App Initial 用的 Request
         *
         * @return App Init request of Json
         */
        public static String buildInitialAppRequest(DeviceInfo info, String identity)
        {
            JSONObject object = new JSONObject();
            try
            {
                // K + identity + INITIALAPP + sdkToken + K. getSdkToken is called once here and
                // once more for the body.
                String securityKey = SdkUtils.sha1(appInitConfig.getSecond() + identity + "INITIALAPP" + info.getSdkToken() + appInitConfig.getSecond());

                object.put("Cmd", "INITIALAPP");
                // The body key IMEI carries the DeviceInfo SDK token, not a hardware identifier
                // read in this method.
                object.put("IMEI", info.getSdkToken());
                object.put("AppID", identity);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Newbie Login 用的 Request
         *
         * @return Newbie login request of Json
         */
        public static String buildNewbieLoginRequest(String verifyCode, String timestamp)
        {
            JSONObject object = new JSONObject();
            try
            {
                // Needs no token: K + NEWBIELOGIN + verifyCode + timestamp + K.
                String securityKey = SdkUtils.sha1(appInitConfig.getSecond()
                        + "NEWBIELOGIN"
                        + verifyCode
                        + timestamp
                        + appInitConfig.getSecond());

                object.put("Cmd", "NEWBIELOGIN");
                object.put("VerifyCode", verifyCode);
                object.put("Now", timestamp);
                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * 取得 Token Valid 用的 Request
         *
         * @return Token valid request of Json
         */
        public static String buildTokenValidRequest(Context mainView, DeviceInfo info, String myIdentity, String orderToken)
        {
            JSONObject object = new JSONObject();
            try
            {
                // Only the token and identity are hashed: K + token + TOKEN_VALID + identity + K.
                // None of the device fields are covered.
                String securityKey = SdkUtils.sha1(appInitConfig.getSecond()
                        + orderToken
                        + "TOKEN_VALID"
                        + myIdentity
                        + appInitConfig.getSecond());

                object.put("Cmd", "TOKEN_VALID");
                object.put("MyToken", orderToken);
                object.put("ADID", myIdentity);
                // Each server key is filled from the specific DeviceInfo getter next to it.
                // Changing a getter changes what the server receives under that key, whatever the
                // key name suggests.
                object.put("DeviceModel", info.getModelName());
                object.put("DeviceManufacturer", info.getManufacturerName());
                object.put("API_level", info.getSdkVersion());
                object.put("CountryCode", info.getSerial());
                object.put("MobileCountryCode", info.getBuildId());

                // Same Indonesian rewrite as in buildLoginRequest, so both requests report the
                // same language code.
                String language = Locale.getDefault().getLanguage();
                if (language.equals("in"))
                    language = "id";

                object.put("LanguageCode", language);
                // CarrierName and ScreenLayoutSize come from DeviceInfo as written and are not
                // hashed.
                object.put("CarrierName", info.getEncodedPayload());
                object.put("ScreenLayoutSize", info.getScreenResolution());

                object.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Create app init request object with Secure service configuration
         *
         * @param mainView App context
         * @return App Init request object
         */
        public static SecureServiceConfig createAppInitService(Context mainView)
        {
            // Equivalent to createAppInitServiceWithFlag with the flag set to false.
            return AppInitApi.createAppInitServiceWithFlag(mainView,false);
        }

        public static SecureServiceConfig createAppInitServiceWithFlag(Context mainView, boolean isUseCompressEncode)
        {
            SecureServiceConfig secureServiceConfig;

            // The flag is passed through; the .test check alone picks the base.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig(MyCardApi.devBaseUrl, endpointPath, appInitConfig, isUseCompressEncode);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, appInitConfig, isUseCompressEncode);

            return secureServiceConfig;
        }
    }

    /**
     * Builds the channel-promotion and promotion-info requests, with the config fetched under the
     * promo tag, and the matching service config.
     */
    public static class PromotionApi
    {
        private static String[] promotionParams = FmcKSTR.getArr("promo");
        private static FourStrings promotionConfig = new FourStrings(promotionParams[2], promotionParams[0], promotionParams[3], promotionParams[1]);
        private static String endpointPath = "DalveVio_Channel_Promotion/Channel_Promotion_WS.ashx";

        /**
         * 取得 Channel Promotion 用的 Request
         *
         * @return Promotion request of Json
         */
        public static String buildChannelPromotionRequest(String orderToken, String activeId, String shopId)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // activeId precedes the command: K + activeId + GETCHANNELPROMOTION + token + K.
                // shopId is not hashed.
                String checksum = String.format("%s%s%s%s%s",
                        PromotionApi.promotionConfig.getSecond(),
                        activeId,
                        "GETCHANNELPROMOTION",
                        orderToken,
                        PromotionApi.promotionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "GETCHANNELPROMOTION");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("Active_ID", activeId);
                // Shop_ID is in the body only, so it can change without changing SecurityKey.
                jsonObject.put("Shop_ID", shopId);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        public static String buildPromotionInfoRequest(String orderToken)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                // K + token + QUERYPROMOTIONINFO + K, with no timestamp.
                String checksum = String.format("%s%s%s%s",
                        PromotionApi.promotionConfig.getSecond(),
                        orderToken,
                        "QUERYPROMOTIONINFO",
                        PromotionApi.promotionConfig.getSecond());
                String securityKey = SdkUtils.sha1(checksum);

                jsonObject.put("Cmd", "QUERYPROMOTIONINFO");
                jsonObject.put("MyToken", orderToken);
                jsonObject.put("SecurityKey", securityKey);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Create promotion request object with Secure service configuration
         *
         * @param mainView App context
         * @return Promotion request object
         */
        public static SecureServiceConfig createPromotionService(Context mainView, Boolean isUseCompressEncode)
        {
            SecureServiceConfig secureServiceConfig;

            // The debug branch passes its own literal base address rather than devBaseUrl, so
            // changing devBaseUrl does not affect this service. The release branch uses the shared
            // baseUrl.
            if (mainView.getPackageName().contains(".test"))
                secureServiceConfig = new SecureServiceConfig("http://devservices.gamehub.example/", endpointPath, promotionConfig, isUseCompressEncode);
            else
                secureServiceConfig = new SecureServiceConfig(MyCardApi.baseUrl, endpointPath, promotionConfig, isUseCompressEncode);

            return secureServiceConfig;
        }
    }
}
