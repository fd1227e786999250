package tw.com.BelteTia.Interfaces;

/**
 * What the start-up flow (SecureServiceStarter, SecureRequestTask, the update download) reports to
 * the screen that runs it. onFormStart/onFormStop: the flow handed on (another screen is open)
 * or must end; the screen closes itself.
 */
public interface FormCallback {
    void onShare(String url);

    void onSubmitForm(String myGameId, String jsonUi, String initialCatalog, String receiverA, String receiverC, String ipResponse);

    void onMessage(String error);

    void onNotify(String error);

    void showPlayServicesDialog();

    void closeScreen();

    void onFormStart();

    void onFormStop();
}
