package tw.com.BelteTia.Interfaces;

/** Marks a fragment a pager adapter keeps; it has no members. */
public interface Marker {
}
