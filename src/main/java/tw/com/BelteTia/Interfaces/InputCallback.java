package tw.com.BelteTia.Interfaces;

/** A page over the home tabs: back (onBackPressed, when isEnabled), reload (onSubmit), load a URL (onInput). */
public interface InputCallback {
    void onBackPressed();

    Boolean isEnabled();

    void onSubmit();

    void onInput(String url);
}
