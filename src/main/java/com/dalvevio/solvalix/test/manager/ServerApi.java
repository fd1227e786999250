/*
 * Sends requests to the app's backend and wraps each outcome in an ApiResponse. Each method passes
 * its base URL through ServerSetting.apply and builds a body: encrypted by the SDK's MemberApi,
 * MissionApi, AnnouncementApi or LotteryApi builders, or none for the lottery info GET. It sends
 * the body with HttpRequest, reads the whole reply into one string and stores it with the HTTP
 * status. Member and mission replies are decrypted before storing, and the others are stored as
 * received. Failures never throw to the caller: an IOException becomes code 1001, an ApiException
 * keeps its own code and message, and any other Exception becomes 1000.
 */
package com.dalvevio.solvalix.test.manager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import tw.com.BelteTia.CustomSDK.DebugLog;
import tw.com.BelteTia.CustomSDK.MyCardApi.AnnouncementApi;
import tw.com.BelteTia.CustomSDK.MyCardApi.LotteryApi;
import tw.com.BelteTia.CustomSDK.MyCardApi.MemberApi;
import tw.com.BelteTia.CustomSDK.MyCardApi.MissionApi;
import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

import com.dalvevio.solvalix.test.api.ApiException;
import com.dalvevio.solvalix.test.api.ApiResponse;
import com.dalvevio.solvalix.test.api.HttpRequest;

import utils.AppLogger;
import utils.ServerSetting;
import utils.TimeTracer;

public class ServerApi {

    /**
     * Base addresses for each call; they are used only after passing through ServerSetting.apply.
     */
    private static final String memberUrl = "https://services.app-host.example/" + "My_Member_Data_Service/My_Member_WS.ashx";
    private static final String missionListUrl = "https://services.app-host.example/" + "DalveVio_Mission_List_Data_Service/DalveVio_Mission_List_WS.ashx";
    private static final String newsUrl = "https://services.app-host.example/" + "CrazyNews/api/News/List";
    private static final String putTicketUrl = "https://services.app-host.example/" + "LocalLotteryWebApi/api/Ticket/PutTicket";
    private static final String lotteryInfoUrl = "https://services.app-host.example/" + "Lottery/info.json";//抽獎的api



    /**
     * Times itself with TimeTracer: the start is recorded first, and the elapsed time is logged
     * after the response is filled, on success and failure alike, since every Exception is caught
     * before that point.
     */
    public static ApiResponse getLotteryData() {
        TimeTracer.getInstance().recordStart();
        AppLogger.logApi("getLotteryData");

        ApiResponse response = new ApiResponse();

        String url = ServerSetting.apply(lotteryInfoUrl);
        // A null body fits this call, which uses getJson rather than postJson.
        HttpRequest request = new HttpRequest(url, null);

        try {
            request.getJson();

            // The status code is taken before the body is read and is stored alongside the body
            // whatever its value, so callers must check it.
            int responseCode = request.getResponseCode();
            InputStream stream = request.getResponseStream();
            BufferedReader reader;
            String line;
            StringBuilder result = new StringBuilder();
            // A read error is passed on after the stream is closed, so a partly read body is never
            // stored as an answer.
            try {
                try {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    // readLine strips line breaks, so a body of "a" and "b" on two lines becomes
                    // "ab".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
            } finally {
                // Closing runs whether or not reading failed; a failure to close is only logged
                // and leaves the response as it is.
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }

            AppLogger.logApi("result before > " + result.toString());
            response.setObject(responseCode, result.toString());
        } catch (IOException e) {
            AppLogger.printException(e);
            response.setResponse(1001, e.getLocalizedMessage());
        } catch (ApiException e) {
            response.setResponse(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AppLogger.printException(e);
            response.setResponse(1000, e.getLocalizedMessage());
        }

        TimeTracer.getInstance().logElapsed();

        return response;
    }

    /**
     * Builds an auto-login address from the stored token, the current time in seconds and the
     * channel, signed with a SHA-1 key over their concatenation. Example: token "t", time 1234 and
     * channel "web" hash the string "t1234web". Returns null if hashing throws, so callers must
     * handle a missing URL.
     */
    public static String buildLoginUrl(Context context, String appChannel) {
        String loginUrl = null;

        String salt = SysManager.getToken(context);
        // Integer division truncates to whole seconds, so 1999 ms gives 1. The same value is both
        // hashed and sent as time, so the two always match.
        final long timeSeconds = System.currentTimeMillis() / 1000;
        final String source = appChannel;

        String k = salt + timeSeconds + source;
        try {
            k = SdkUtils.sha1(k);
            // auto login
            StringBuilder sbLoginUrl = new StringBuilder();
            // A package name containing ".test" selects the development host; any other name
            // selects the production host.
            if (context.getPackageName().contains(".test")) {
                sbLoginUrl.append("https://devmobile.app-host.example/mcl/index.aspx?");
            } else {
                sbLoginUrl.append("https://mobile.app-host.example/mcl/index.aspx?");
            }

            sbLoginUrl.append("token=");
            sbLoginUrl.append(salt);
            sbLoginUrl.append("&time=");
            sbLoginUrl.append(timeSeconds);
            sbLoginUrl.append("&source=");
            sbLoginUrl.append(source);
            sbLoginUrl.append("&key=");
            sbLoginUrl.append(k);

            loginUrl = ServerSetting.apply(sbLoginUrl.toString());

        } catch (NoSuchAlgorithmException e) {
            DebugLog.logException(e);
        } catch (UnsupportedEncodingException e) {
            DebugLog.logException(e);
        }

        return loginUrl;
    }

    public static ApiResponse getMemberInfo(String token) {
        // A present token is logged as "***", so its value never reaches the log; a null token
        // logs as "null".
        AppLogger.logApi("getMemberInfo token > " + (token == null ? "null" : "***"));

        ApiResponse response = new ApiResponse();

        String url = ServerSetting.apply(memberUrl);
        // The token is sent inside the encrypted login request built by MemberApi, not in the URL.
        String request = MemberApi.buildEncryptedLoginRequest(token);
        HttpRequest httpRequest = new HttpRequest(url, request);

        try {
            // call post
            httpRequest.postJson();

            int responseCode = httpRequest.getResponseCode();
            InputStream stream = httpRequest.getResponseStream();
            BufferedReader reader;
            String line;
            StringBuilder result = new StringBuilder();
            try {
                try {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }

            // The raw reply is decrypted before storing. An exception from decryption is caught
            // below, so the caller still receives a response carrying an error code.
            String s = MemberApi.decryptResponse(result.toString());
            AppLogger.logApi("result > " + s);
            response.setObject(responseCode, s);
        } catch (IOException e) {
            AppLogger.printException(e);
            response.setResponse(1001, e.getLocalizedMessage());
        } catch (ApiException e) {
            response.setResponse(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AppLogger.printException(e);
            response.setResponse(1000, e.getLocalizedMessage());
        }

        return response;
    }

    /**
     * Same flow as getMemberInfo: the token, emulator flag and date are encrypted together by
     * MissionApi, and the reply is decrypted the same way.
     */
    public static ApiResponse getMissionWallList(String token, boolean isEmulator, String date) {
        AppLogger.logApi("getMissionWallList token > " + (token == null ? "null" : "***") + " isEmulator > " + isEmulator + " date > " + date);

        ApiResponse response = new ApiResponse();

        String url = ServerSetting.apply(missionListUrl);
        String request = MissionApi.buildEncryptedMissionList(token, isEmulator, date);
        HttpRequest httpRequest = new HttpRequest(url, request);

        try {
            // call post
            httpRequest.postJson();

            int responseCode = httpRequest.getResponseCode();
            InputStream stream = httpRequest.getResponseStream();
            BufferedReader reader;
            String line;
            StringBuilder result = new StringBuilder();
            try {
                try {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }

            String s = MissionApi.decryptResponse(result.toString());
            AppLogger.logApi("result > " + s);
            response.setObject(responseCode, s);
        } catch (IOException e) {
            AppLogger.printException(e);
            response.setResponse(1001, e.getLocalizedMessage());
        } catch (ApiException e) {
            response.setResponse(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AppLogger.printException(e);
            response.setResponse(1000, e.getLocalizedMessage());
        }

        return response;
    }

    /**
     * 新聞資料
     */
    public static ApiResponse getAnnouncement(String request) {
        // Timed like getLotteryData.
        TimeTracer.getInstance().recordStart();
        AppLogger.logApi("getAnnouncement");

        ApiResponse response = new ApiResponse();

        String url = ServerSetting.apply(newsUrl);
        // The request argument is replaced by its encrypted form before sending. Unlike the member
        // and mission calls, the reply is stored without decryption.
        request = AnnouncementApi.buildEncryptedAnnouncementRequest(request);
        HttpRequest httpRequest = new HttpRequest(url, request);

        try {
            // call post
            httpRequest.postJson();

            int responseCode = httpRequest.getResponseCode();
            InputStream stream = httpRequest.getResponseStream();
            BufferedReader reader;
            String line;
            StringBuilder result = new StringBuilder();
            // Reading and closing follow the same pattern as getLotteryData, so a read error still
            // closes the stream and surfaces as code 1001.
            try {
                try {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }

            AppLogger.logApi("result before > " + result.toString());
            response.setObject(responseCode, result.toString());
        } catch (IOException e) {
            AppLogger.printException(e);
            response.setResponse(1001, e.getLocalizedMessage());
        } catch (ApiException e) {
            response.setResponse(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AppLogger.printException(e);
            response.setResponse(1000, e.getLocalizedMessage());
        }

        TimeTracer.getInstance().logElapsed();

        return response;
    }


    /**
     * Encrypts the token, the device and the four flags into one request via LotteryApi and posts
     * it. The reply is stored undecrypted, and the call is timed like getLotteryData.
     */
    public static ApiResponse putLocalLotteryTicket(String token, String device, boolean login, boolean daily, boolean weekly, boolean recover) {
        TimeTracer.getInstance().recordStart();
        AppLogger.logApi("putLocalLotteryTicket");

        ApiResponse response = new ApiResponse();

        String url = ServerSetting.apply(putTicketUrl);
        String request = LotteryApi.buildEncryptedLotteryRequest(token, device, login, daily, weekly, recover);
        HttpRequest httpRequest = new HttpRequest(url, request);

        try {
            // call post
            httpRequest.postJson();

            int responseCode = httpRequest.getResponseCode();
            InputStream stream = httpRequest.getResponseStream();
            BufferedReader reader;
            String line;
            StringBuilder result = new StringBuilder();
            try {
                try {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }

            AppLogger.logApi("result before > " + result.toString());
            response.setObject(responseCode, result.toString());
        } catch (IOException e) {
            AppLogger.printException(e);
            response.setResponse(1001, e.getLocalizedMessage());
        } catch (ApiException e) {
            response.setResponse(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AppLogger.printException(e);
            response.setResponse(1000, e.getLocalizedMessage());
        }

        TimeTracer.getInstance().logElapsed();

        return response;
    }
}
