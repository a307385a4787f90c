/*
 * Shows a searchable list of country calling codes with letter section headers and a side index
 * bar, and hands the tapped code and country name back to the caller. doTransaction builds the UI
 * first, then observes loadCountries, which reads every row from the local database and seeds it
 * from a built-in list when it is empty. Whenever the shown list changes, preOperation rebuilds
 * mHeaderList before the adapter and index bar are refreshed, because the floating header
 * decoration, the index bar and the letter jump all read that one map. Search text is debounced
 * and queried against the database, and clearing it restores the full list.
 */
package com.almetia.ecalllite.module.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.Utils;
import com.almetia.ecalllite.R;
import com.almetia.ecalllite.base.BaseActivity;
import com.almetia.ecalllite.bean.CountryNum;
import com.almetia.ecalllite.bean.CountryNumDatabase;
import com.almetia.ecalllite.common.livedata.ComputableLiveData;
import com.almetia.ecalllite.databinding.ActivityCountryNumBinding;
import com.almetia.ecalllite.util.CountryChineseUtils;
import com.almetia.ecalllite.util.CountryUtils;
import com.almetia.ecalllite.util.SystemUtil;
import com.almetia.ecalllite.widget.FloatingBarItemDecoration;
import com.almetia.ecalllite.widget.IndexBar;
import com.almetia.ecalllite.widget.RxSearch;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CountryNumActivity extends BaseActivity<ActivityCountryNumBinding> {
    /**
     * Maps the adapter position of the first row of each initial to that initial. Insertion order
     * keeps positions ascending, so the index bar letters come out in list order. The same
     * instance is given to FloatingBarItemDecoration, so it is cleared and refilled, never
     * replaced.
     */
    private LinkedHashMap<Integer, String> mHeaderList = new LinkedHashMap<>();
    private CountryNumListAdapter mAdapter;
    /**
     * Full list delivered by loadCountries, restored when the search text is cleared.
     */
    private List<CountryNum> mCountryNumList;
    private PopupWindow mLetterHintDialog;
    private View mLetterHintView;
    SearchView searchView;
    List<CountryNum> mResults = new ArrayList<>();
    private void initUI() {
        mBinding.rvCountrynum.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvCountrynum.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        mBinding.rvCountrynum.addItemDecoration(new FloatingBarItemDecoration(this, mHeaderList));

        initAdapter();
        mBinding.rvCountrynum.setAdapter(mAdapter);
        IndexBar bar = findViewById(R.id.ib_countyrnum);
        // The map is still empty here; doTransaction sets the navigators again once the data
        // arrives.
        bar.setNavigators(new ArrayList<>(mHeaderList.values()));
        searchView = findViewById(R.id.sv_search);
        bar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                showLetterHintDialog(s);
                // Keys come in ascending position order, so the list scrolls to put the first row
                // with the touched letter at the top; a letter with no header does nothing.
                for (int pos : mHeaderList.keySet()) {
                    if (TextUtils.equals(mHeaderList.get(pos), s)) {
                        if (mBinding.rvCountrynum.getLayoutManager() instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) mBinding.rvCountrynum.getLayoutManager())
                                    .scrollToPositionWithOffset(pos, 0);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onTouchingStart(String s) {
                showLetterHintDialog(s);
            }

            @Override
            public void onTouchingEnd(String s) {
                hideLetterHintDialog();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invokes SearchView's non-public onSearchClicked by reflection, so a tap anywhere
                // on the view gets the same handling as a tap on its search icon.
                ReflectUtils.reflect(searchView).method("onSearchClicked");
            }
        });
        TextView tv_name = findViewById(R.id.tv_name);
        // The title text comes from the caller's "DATA" extra.
        tv_name.setText(getIntent().getStringExtra("DATA"));
        // Only text left unchanged for 500 ms is queried, and the subscriber runs on the main
        // thread, where the adapter and the index bar are updated.
        RxSearch.fromSearchView(searchView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e ->{
                    e.printStackTrace();
                }).subscribe(s -> {
                        if (!TextUtils.isEmpty(s)){
                            // Wraps the text in % on both sides, e.g. "ch" becomes "%ch%", the
                            // form a SQL LIKE pattern uses to match anywhere in the name.
                            String searchText="%"+s+"%";
                            // The system language picks which name column is searched, matching
                            // the names the adapter shows.
                            if (SystemUtil.getSystemLanguage().equals("zh")){
                                mResults= CountryNumDatabase.getInstance(this).getCountryNumDao().getChineseDatas(searchText);
                            }else{
                                mResults= CountryNumDatabase.getInstance(this).getCountryNumDao().getEnglishDatas(searchText);
                            }
                            // Headers are rebuilt before the rows are swapped so the decoration's
                            // positions match the new rows, and the index bar then lists only the
                            // initials present in the results.
                            preOperation(mResults);
                            mAdapter.addNewData(mResults);
                            bar.setNavigators(new ArrayList<>(mHeaderList.values()));
                        }else{
                            preOperation(mCountryNumList);
                            mAdapter.addNewData(mCountryNumList);
                            bar.setNavigators(new ArrayList<>(mHeaderList.values()));
                        }
            });
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }

    /**
     * The popup is built once and reused. Showing it is posted to the decor view, which defers the
     * call to a later main-thread message instead of running it inside the touch callback.
     */
    private void showLetterHintDialog(String hintText) {
        if (mLetterHintDialog == null) {
            mLetterHintView = getLayoutInflater().inflate(R.layout.dialog_letter_hint, null);
            mLetterHintDialog = new PopupWindow(mLetterHintView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false);
            //点击外部消失
            mLetterHintDialog.setOutsideTouchable(true);
        }
        //设置内容
        TextView textView = mLetterHintView.findViewById(R.id.dialog_letter_hint_textview);
        textView.setText(hintText);
        //显示PopupWindow
        View rootview = getWindow().getDecorView();
        rootview.post(new Runnable() {
            @Override
            public void run() {
                mLetterHintDialog.showAtLocation(getWindow().getDecorView()
                                .<View>findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * mLetterHintDialog is created only in showLetterHintDialog, so this relies on a show having
     * happened first.
     */
    private void hideLetterHintDialog() {
        mLetterHintDialog.dismiss();
    }
    private void initAdapter() {
        mAdapter = new CountryNumListAdapter(LayoutInflater.from(this));
        // A tapped row returns ZONECODE and a LOCATION name in the system language, with result
        // code 888, and then closes the screen.
        mAdapter.setOnClickListener(num -> {
            Intent intent = new Intent();
            intent.putExtra("ZONECODE", num.getNum());
            if (SystemUtil.getSystemLanguage().equals("zh")){
                intent.putExtra("LOCATION",num.getCountryChinese());
            }else{
                intent.putExtra("LOCATION",num.getCountryEnglish());
            }
            setResult(888, intent);
            finish();
        });
    }

    /**
     * Walks the list once and records a header at index 0 and at each index whose initial differs,
     * ignoring case, from the previous row's. For initials A, A, B, C, C this gives {0:A, 2:B,
     * 3:C}. An empty list leaves the map empty. The list must already be grouped by initial, or
     * the same letter gets several positions.
     */
    private void preOperation(List<CountryNum> result) {
        mHeaderList.clear();
        if (result.size() == 0) {
            return;
        }
        //先添加第一个
        addHeaderToList(0, result.get(0).getInitial());
        //逐项筛选同首字母
        for (int i = 1; i < result.size(); i++) {
            //如果该位置的首字母和上一个位置首字母不同，就说明这不是同一类，所以把这个项插入列表
            if (!result.get(i - 1).getInitial().equalsIgnoreCase(result.get(i).getInitial())) {
                addHeaderToList(i, result.get(i).getInitial());
            }
        }
    }

    private void addHeaderToList(int position, String key) {
        mHeaderList.put(position, key);
    }


    @Override
    public void doTransaction() {
        initUI();
        // Bound to the activity lifecycle; each delivery becomes the full list and replaces
        // whatever rows are currently shown.
        loadCountries().observe(this, new Observer<List<CountryNum>>() {
            @Override
            public void onChanged(List<CountryNum> countryNums) {
                mCountryNumList = countryNums;
                preOperation(mCountryNumList);
                mAdapter.addNewData(mCountryNumList);
                // The IndexBar is looked up again because initUI keeps it only in a local
                // variable.
                CountryNumActivity.this.<IndexBar>findViewById(R.id.ib_countyrnum).setNavigators(new ArrayList<>(mHeaderList.values()));
            }
        });
    }


    private LiveData<List<CountryNum>> loadCountries() {
        // compute returns the database rows. If they are empty or the read throws, it builds the
        // built-in list in the system language and inserts it so later loads come from the
        // database. It returns that list even when the insert fails.
        return new ComputableLiveData<List<CountryNum>>() {
            @Override
            protected List<CountryNum> compute() {
                List<CountryNum> countryNums;
                try {
                    countryNums = CountryNumDatabase
                            .getInstance(Utils.getApp())
                            .getCountryNumDao()
                            .getAllCountryNum();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed read is treated like an empty table, so the built-in list is used.
                    countryNums = null;
                }
                if (countryNums == null || countryNums.isEmpty()) {
                    if (SystemUtil.getSystemLanguage().equals("zh")){
                        countryNums =  new CountryChineseUtils().getAllData();
                    }else{
                        countryNums =  new CountryUtils().getDatas();
                    }
                    try {
                        CountryNumDatabase.getInstance(Utils.getApp()).getCountryNumDao().insert(countryNums);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return countryNums;
            }
        }.getLiveData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_num;
    }

}
