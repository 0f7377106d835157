// Stand-in for github.chenupt.multiplemodel.viewpager.PagerModelManager (MultipleModel library; written from the
// app's callers): the fragments and titles a ModelPagerAdapter pages through.
package github.chenupt.multiplemodel.viewpager;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PagerModelManager {

    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    /** Adds pages in order; titles pair with fragments by index. */
    public PagerModelManager addCommonFragment(List<? extends Fragment> fragmentList, List<String> titleList) {
        if (fragmentList != null) {
            fragments.addAll(fragmentList);
        }
        if (titleList != null) {
            titles.addAll(titleList);
        }
        return this;
    }

    int size() {
        return fragments.size();
    }

    Fragment getFragment(int position) {
        return fragments.get(position);
    }

    String getTitle(int position) {
        return position < titles.size() ? titles.get(position) : null;
    }
}
