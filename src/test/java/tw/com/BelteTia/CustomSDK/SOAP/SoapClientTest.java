package tw.com.BelteTia.CustomSDK.SOAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalvevio.solvalix.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import backend.BackendServer;

/** The SOAP RunCommand envelope, as RejectListTask sends it, against the backend replacement. */
public class SoapClientTest extends AppTest {
    private final ServiceConfig reject = new ServiceConfig("Reject_Data_Service/RunCommand", "RunCommand", "Reject_Data_Service",
            "https://mobile.portal.example/Reject_Data_Service/Reject_Invisble_Service.asmx");

    @Test
    public void rejectListRoundTripKeepsMarkupCharacters() throws Exception {
        JSONObject list = new JSONObject(new SoapClient(reject, new SoapParameter("str", "{\"Cmd\":\"GETREJECTAPPLIST\",\"MemberID\":\"1000001\"}"))
                .call("tok-1000001"));
        assertEquals(1, list.getInt("ReturnNo"));
        assertEquals("com.example.cheat", new JSONArray(list.getString("ArrayStr")).getString(0));

        JSONObject upload = new JSONObject().put("Cmd", "UPLOADREJECTAPPS").put("MemberID", "1000001").put("ArrayList", new JSONArray().put("a<b>&\"c\""));
        assertEquals(1, new JSONObject(new SoapClient(reject, new SoapParameter("str", upload.toString())).call("tok-1000001")).getInt("ReturnNo"));
        assertEquals("a<b>&\"c\"", server.account("tok-1000001").getJSONArray("RejectApps").getString(0));
    }

    @Test
    public void failedCallGivesEmptyTextOrThrowsWhenAsked() {
        server.stop();
        SoapClient client = new SoapClient(reject, new SoapParameter("str", "{}"));
        assertEquals("", client.call("tok-1000001"));
        try {
            client.setThrowExceptions(true).call("tok-1000001");
            fail();
        } catch (RuntimeException expected) {
            // SoapTask marks the request failed
        }
        server = BackendServer.start(0);
    }
}
