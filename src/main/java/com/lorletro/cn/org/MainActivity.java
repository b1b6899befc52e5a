/*
 * Hosts the five bottom tabs. Each RadioButton maps by index to one fragment slot, and
 * JunmpFragment shows the selected slot's fragment and hides the others in one transaction,
 * creating fragments lazily through createFragment. Fragments are added with their index as tag,
 * which lets onCreate recover them after the screen is recreated. selectedIndex and Flag are
 * public so other code can set them before calling JunmpFragment.
 */
package com.lorletro.cn.org;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorletro.cn.org.view.fragment.GovernMentaffairs_Fragment;
import com.lorletro.cn.org.view.fragment.Homepage_Fragment;
import com.lorletro.cn.org.view.fragment.Mine_Fragment;
import com.lorletro.cn.org.view.fragment.Registeraffairs_Fragment;
import com.lorletro.cn.org.view.fragment.Styleshow_Fragment;

/**
 * 主界面：底部五个栏目，切换时显示/隐藏各栏目的 Fragment；风采展示每次进入时按 Flag 重新创建
 */
public class MainActivity extends FragmentActivity {

	/* 当前栏目：0 首页，1 政务公开，2 注册指南，3 风采展示，4 我 */
	public int selectedIndex = 0;
	/* 风采展示的起始选项：0 成员单位，1 企业风采 */
	public int Flag = 0;

	private Fragment[] fragments = new Fragment[5];
	private RadioButton[] tabs = new RadioButton[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		for (int i = 0; i < ids.length; i++) {
			tabs[i] = (RadioButton) findViewById(ids[i]);
			// 界面重建时系统已恢复的栏目
			fragments[i] = getSupportFragmentManager().findFragmentByTag("" + i);
		}
		((RadioGroup) findViewById(R.id.group1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabs.length; i++) {
					// This ignores the check fired by setChecked inside JunmpFragment: by then
					// selectedIndex already equals that tab, so no second transaction runs.
					if (tabs[i].getId() == checkedId && i != selectedIndex) {
						selectedIndex = i;
						JunmpFragment();
					}
				}
			}
		});
		JunmpFragment();
	}

	/*
	 *	显示 selectedIndex 对应的栏目并选中它的标签
	 */
	public void JunmpFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// 风采展示只在创建时读取 Flag，每次从别的栏目进入时重新创建
		if (selectedIndex == 3 && fragments[3] != null) {
			// The fragment is removed in the same transaction and before the loop, so the loop
			// sees a null slot and adds a new fragment that reads the current Flag.
			transaction.remove(fragments[3]);
			fragments[3] = null;
		}
		for (int i = 0; i < fragments.length; i++) {
			if (i == selectedIndex) {
				if (fragments[i] == null) {
					fragments[i] = createFragment(i);
					transaction.add(R.id.fragment_container, fragments[i], "" + i);
				} else {
					transaction.show(fragments[i]);
				}
			} else if (fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
		tabs[selectedIndex].setChecked(true);
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 1:
			return new GovernMentaffairs_Fragment(this);
		case 2:
			return new Registeraffairs_Fragment(this);
		case 3:
			return new Styleshow_Fragment(this);
		case 4:
			return new Mine_Fragment(this);
		// Index 0, and any index not listed above, gives the home page.
		default:
			return new Homepage_Fragment(this);
		}
	}
}
