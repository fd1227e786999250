package tw.com.BelteTia.Interfaces;

/** A page over the home tabs: back (onStart3, when isEnabled), reload (onSubmit), load a URL (onInput). */
public interface InputCallback {
    void onStart3();

    Boolean isEnabled();

    void onSubmit();

    void onInput(String url);
}
