/*
 * Builds an input bar with an emotion panel. It inflates f_main_emotion and reads two flags from
 * args that decide whether the bar's text field and send button are hidden and which EditText
 * receives input. It then builds an EmotionKeyboard tied to the panel, the content view, that
 * EditText and the emotion button. initDatas puts one page into the ViewPager and builds a tab bar
 * whose selected index is mirrored in shared preferences. Send and photo taps go to ViewClick with
 * types 0 and 1. bindToContentView must be called before the view is created, because contentView
 * is used here.
 */
package com.cn.ralronor.yzx.widget.kb.fgm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.HorizontalListView;
import com.cn.ralronor.yzx.widget.kb.adapter.HorizontalAdapter;
import com.cn.ralronor.yzx.widget.kb.adapter.NoHorizontalVPAdapter;
import com.cn.ralronor.yzx.widget.kb.bean.ImageModel;
import com.cn.ralronor.yzx.widget.kb.fgm.kb.EmotionKeyboard;
import com.cn.ralronor.yzx.widget.kb.fgm.kb.NoHorizontalViewPager;
import com.cn.ralronor.yzx.widget.kb.utils.GlobalOnItemClickManagerUtils;
import com.cn.ralronor.yzx.widget.kb.utils.SharedPreferencedUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionMainFgm extends BaseFragment {

    /**
     * Shared-preferences key for the selected tab index, written as 0 each time initDatas runs.
     */
    private static final String CURRENT_POSITION_FLAG = "CURRENT_POSITION_FLAG";

    private HorizontalListView hlListView;// 底部导航栏

    private HorizontalAdapter horizontalAdapter;//底部导航栏数据源

    /**
     * Kept in step with the stored index, but the click handler reads the previous tab from
     * preferences rather than from this field.
     */
    private int CurrentPosition = 0;//判断选中的那个底部导航栏

    private EmotionKeyboard mEmotionKeyboard;

    private EditText bar_edit_text;//输入框
    public static final String BIND_TO_EDITTEXT = "bind_to_edittext";
    /**
     * Overwritten from args in onCreateView, so the initial value only applies before that runs.
     */
    private boolean isBindToBarEditText = true;//是否与输入栏绑定  true，与输入栏编辑框绑定；false，与内容编辑框绑定

    private Button btnSend;//发送按钮
    private ImageButton ibPhoto;//照片

    public static final String HIDE_BAR_EDITTEXT_AND_BTN = "hide bar's editText and btn";
    private boolean isHidenBarEditTextAndBtn = false;//是否隐藏底部输入栏的 EditText和"发送"按钮   true,隐藏；false,不隐藏，默认

    private NoHorizontalViewPager viewPager;//Viewpager，存放fragment

    private View contentView;//内容区域的view，用于绑定

    private ViewClick viewClick;//点击事件的回调

    //为Fragment定义一个存储容器
    List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_main_emotion, container, false);

        // Both flags are read before initView, so the hide step below can use them right after the
        // views are found.
        isHidenBarEditTextAndBtn = args.getBoolean(HIDE_BAR_EDITTEXT_AND_BTN);
        isBindToBarEditText = args.getBoolean(BIND_TO_EDITTEXT);

        initView(rootView);
        if (isHidenBarEditTextAndBtn) {
            bar_edit_text.setVisibility(View.GONE);
            btnSend.setVisibility(View.GONE);
        }

        // contentView is always passed to bindToContent. When input is not bound to the bar, it is
        // also cast to EditText, so it must have been set and be an EditText.
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(rootView.findViewById(R.id.ll_emotion_layout))//绑定表情面板
                .bindToContent(contentView)//绑定内容区域
                .bindToEditText(isBindToBarEditText ? (EditText) rootView.findViewById(R.id.bar_edit_text) : (EditText) contentView)//判断绑定那种EditText
                .bindToEmotionButton(rootView.findViewById(R.id.emotion_button))//绑定表情按钮
                .build();

        initListener();
        initDatas();

        GlobalOnItemClickManagerUtils globalOnItemClickManager = GlobalOnItemClickManagerUtils.getInstance(getActivity());
        // The emoji click manager writes into the same EditText that the keyboard is bound to.
        if (isBindToBarEditText) {
            globalOnItemClickManager.attachToEditText(bar_edit_text);
        } else {
            globalOnItemClickManager.attachToEditText((EditText) contentView);
            mEmotionKeyboard.bindToEditText((EditText) contentView);
        }

        return rootView;
    }

    /**
     * 获取内容view
     * @param contentView
     */
    public void bindToContentView(View contentView) {
        // Must run before onCreateView. When args bind input to content, the view must be an
        // EditText, because it is cast there.
        this.contentView = contentView;
    }

    protected void initView(View rootView) {
        this.viewPager = (NoHorizontalViewPager) rootView.findViewById(R.id.vp_emotionview_layout);

        hlListView = (HorizontalListView) rootView.findViewById(R.id.recyclerview_horizontal);

        bar_edit_text = (EditText) rootView.findViewById(R.id.bar_edit_text);

        btnSend = (Button) rootView.findViewById(R.id.btnSend);
        ibPhoto = (ImageButton) rootView.findViewById(R.id.ibPhoto);

        // Sends the trimmed text with type 0, then clears the field even when no listener is set.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClick != null) {
                    viewClick.onViewClick(v, bar_edit_text.getText().toString().trim(), 0);
                }
                bar_edit_text.setText("");
            }
        });

        // The photo button reports type 1 with empty text.
        ibPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClick != null) {
                    viewClick.onViewClick(v, "", 1);
                }
            }
        });
    }

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

    /**
     * type 0 is a send with the trimmed bar text, and type 1 is the photo button with an empty
     * string.
     */
    public interface ViewClick {
        void onViewClick(View view, String text, int type);
    }

    protected void initListener() {
    }

    protected void initDatas() {
        //将fragment和viewpager配置在一起
        replaceFragment();

        //底部导航栏数据源
        List<ImageModel> list = new ArrayList<ImageModel>();
        // One tab is built per page. Tab 0 gets the emotion icon and starts selected, and every
        // later tab is labelled with its index. For example, two pages give "经典笑脸" selected and
        // "其他笑脸1" unselected.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == 0) {
                ImageModel mode = new ImageModel();
                mode.icon = getResources().getDrawable(R.drawable.ic_emotion);//获取图标
                mode.flag = "经典笑脸";
                mode.isSelected = true;
                list.add(mode);
            } else {
                ImageModel mode = new ImageModel();
                mode.icon = getResources().getDrawable(R.drawable.ic_plus);//获取图标
                mode.flag = "其他笑脸" + i;
                mode.isSelected = false;
                list.add(mode);
            }
        }
        // Resetting the stored index makes the first tab tap deselect tab 0, which is the tab
        // initially marked selected.
        CurrentPosition = 0;
        SharedPreferencedUtils.setInteger(getActivity(), CURRENT_POSITION_FLAG, CurrentPosition);
        horizontalAdapter = new HorizontalAdapter(getActivity(), list);

        horizontalAdapter.setOnClickItemListener(new HorizontalAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(View view, int position, List<ImageModel> datas) {
                // Example: with tab 0 selected, tapping tab 1 reads 0 from preferences, clears
                // datas[0], marks datas[1], stores 1 and shows page 1. The index passed to
                // datas.get must be within the list.
                int oldPosition = SharedPreferencedUtils.getInteger(getActivity(), CURRENT_POSITION_FLAG, 0);
                datas.get(oldPosition).isSelected = false;
                CurrentPosition = position;
                datas.get(CurrentPosition).isSelected = true;
                SharedPreferencedUtils.setInteger(getActivity(), CURRENT_POSITION_FLAG, CurrentPosition);
                horizontalAdapter.notifyDataSetChanged();

                // false switches pages without a smooth scroll.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onItemLongClick(View view, int position, List<ImageModel> datas) {
            }
        });
        hlListView.setAdapter(horizontalAdapter);
    }

    //将fragment装载进ViewPager里面
    private void replaceFragment() {
        //1.拿到fragment
        EmotiomComplateFgm fragment1 = (EmotiomComplateFgm) FragmentFactory.getSingleFactoryInstance().getFragment(1);

        //2.将fragment放入到ArrayList中
        fragments.add(fragment1);

        //3.替换VIewpager中的界面
        NoHorizontalVPAdapter adapter = new NoHorizontalVPAdapter(getChildFragmentManager(), fragments);
        // Uses this fragment's child manager, so the pages follow this fragment's lifecycle.
        viewPager.setAdapter(adapter);
    }

    /**
     * 是否拦截返回键
     * @return true 拦截了
     */
    public boolean isInterceptBackPress() {
        // Depends on onCreateView having built mEmotionKeyboard. A true result means the keyboard
        // handled the back press.
        return mEmotionKeyboard.interceptBackPress();
    }
}
