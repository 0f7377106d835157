// Stand-in for github.chenupt.multiplemodel.viewpager.ModelPagerAdapter (MultipleModel library; written from the
// app's callers): pages the manager's fragments on the support FragmentPagerAdapter.
package github.chenupt.multiplemodel.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ModelPagerAdapter extends FragmentPagerAdapter {

    private final PagerModelManager manager;

    public ModelPagerAdapter(FragmentManager fm, PagerModelManager manager) {
        super(fm);
        this.manager = manager;
    }

    @Override
    public Fragment getItem(int position) {
        return manager.getFragment(position);
    }

    @Override
    public int getCount() {
        return manager.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return manager.getTitle(position);
    }
}
