/*
 * Backs the country list with one row per CountryNum, showing the name in the system language and
 * the formatted calling code, and reports taps to a single listener. addNewData replaces the whole
 * list and rebinds every row, so the activity rebuilds its header positions from the same list
 * just before calling it. The positions those headers refer to are indexes into this adapter's
 * list.
 */
package com.almetia.ecalllite.module.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.almetia.ecalllite.R;
import com.almetia.ecalllite.bean.CountryNum;
import com.almetia.ecalllite.databinding.ItemCountrynumBinding;
import com.almetia.ecalllite.util.SystemUtil;
import com.almetia.ecalllite.widget.BindingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CountryNumListAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemCountrynumBinding>> {
    private LayoutInflater mLayoutInflater;
    /**
     * The adapter's own list; addNewData copies the caller's elements into it, so later changes to
     * the caller's list do not reach the rows.
     */
    private List<CountryNum> datas = new ArrayList<>();

    public CountryNumListAdapter(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
    }

    /**
     * Clears and refills the list, then notifyDataSetChanged rebinds every visible row with no
     * per-item animation.
     */
    public void addNewData(List<CountryNum> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    private OnCountryNumClickListener mOnClickListener;

    public void setOnClickListener(OnCountryNumClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private CountryNum getItem(int position) {
        return datas.get(position);
    }

    @Override
    public BindingViewHolder<ItemCountrynumBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemCountrynumBinding binding = DataBindingUtil.inflate(
                mLayoutInflater, R.layout.item_countrynum, parent, false);
        return new BindingViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<ItemCountrynumBinding> holder, int position) {
        CountryNum countryNum = getItem(position);
        // The language is checked on each bind, so the name column follows the current system
        // language.
        if (SystemUtil.getSystemLanguage().equals("zh")){
            holder.binding.tvName.setText(countryNum.getCountryChinese());
        }else{
            holder.binding.tvName.setText(countryNum.getCountryEnglish());
        }
        // The zonecode_plus string is used as a format pattern with the code as its only argument.
        holder.binding.tvCode.setText(String.format(Utils.getApp().getString(R.string.zonecode_plus), countryNum.getNum()));
        // The click handler captures the item bound at this moment. setOnClickListener must be
        // called before any row can be tapped.
        holder.binding.getRoot().setOnClickListener(v -> {
            mOnClickListener.onCountryNumClicked(countryNum);
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public interface OnCountryNumClickListener {
        void onCountryNumClicked(CountryNum countryNum);
    }
}
