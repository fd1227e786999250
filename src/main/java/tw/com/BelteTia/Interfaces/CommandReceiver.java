package tw.com.BelteTia.Interfaces;

/** Receives START when a waiting state begins and STOP when it ends. */
public interface CommandReceiver {
    enum PlayCommand {START, STOP}

    void setCommand(PlayCommand command);
}
