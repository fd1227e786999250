package tw.com.BelteTia.CustomSDK.SOAP;

/**
 * One string argument of a SOAP method call.
 */
public class SoapParameter {
    private final String name;
    private final String value;

    public SoapParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
