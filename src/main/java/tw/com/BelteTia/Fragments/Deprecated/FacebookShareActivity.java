/*
 * Declares an empty FragmentActivity subclass with no behavior of its own.
 */
package tw.com.BelteTia.Fragments.Deprecated;

import androidx.fragment.app.FragmentActivity;

public class FacebookShareActivity extends FragmentActivity  {
}
