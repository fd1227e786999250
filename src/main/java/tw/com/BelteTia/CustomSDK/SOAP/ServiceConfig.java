/*
 * Holds the four values SoapClient needs for one SOAP method call, all fixed when the object is
 * built.
 */
package tw.com.BelteTia.CustomSDK.SOAP;

import utils.ServerSetting;

/**
 * A SOAP 1.1 endpoint: the SOAPAction header, the method element, its namespace and the .asmx URL.
 */
public class ServiceConfig {
    private final String soapAction;
    private final String methodName;
    private final String namespace;
    private final String url;

    public ServiceConfig(String soapAction, String methodName, String namespace, String url) {
        this.soapAction = soapAction;
        this.methodName = methodName;
        this.namespace = namespace;
        this.url = url;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getUrl() {
        // The stored URL goes through ServerSetting.apply on every read, not once in the
        // constructor, so each call uses whatever apply returns at that moment.
        return ServerSetting.apply(url);
    }
}
