package tw.com.BelteTia.Interfaces;

import androidx.annotation.Nullable;

import java.util.List;

/** Outcome of a permission request: onEmpty when nothing is denied, onItemsLoaded with the denied ones. */
public interface ItemsCallback {
    void onClear();

    void onItemsLoaded(@Nullable List<String> items);

    void onEmpty();
}
