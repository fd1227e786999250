package tw.com.BelteTia.Interfaces;

import tw.com.BelteTia.Fragments.ExchangeFragment;

/** The exchange tab, as its grid pages see it. */
public interface FragmentHost {
    ExchangeFragment.ExchangeTopic getFragment();

    void refresh();

    boolean isActive();
}
