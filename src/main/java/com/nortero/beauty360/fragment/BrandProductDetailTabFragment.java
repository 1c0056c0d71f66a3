/*
 * Shows one of three image lists taken from a HaoCaiDetail passed in the fragment arguments, and
 * switches between them as the radio group changes. onCreateView reads the detail, registers the
 * fragment as the radio listener and shows the specials list at once. Each later switch builds a
 * new ImageAdapter of file URLs and sets it on the same ListView.
 */
package com.nortero.beauty360.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.nortero.beauty360.R;
import com.nortero.beauty360.adapter.ImageAdapter;
import com.nortero.beauty360.value.HaoCaiDetail;
import com.nortero.beauty360.value.Intro;

import java.util.ArrayList;

/**
 * 院装产品详情tab选项卡：产品特色、技术实操、注意事项
 */
public class BrandProductDetailTabFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    public HaoCaiDetail detail = null;
    public ListView tabList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a HaoCaiDetail under the key "datail". Without it, detail is
        // null and reading the first list below fails.
        detail = (HaoCaiDetail) getArguments().getSerializable("datail");
        View view = inflater.inflate(R.layout.fragment_brand_product_detail_tab, container, false);
        tabList = (ListView) view.findViewById(R.id.tab_list);
        ((RadioGroup) view.findViewById(R.id.radios)).setOnCheckedChangeListener(this);
        // The specials list is shown before any radio is touched.
        showImages(detail.getProductSpecialsList());
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any checked id other than the three radios leaves the current list on screen.
        switch (checkedId) {
            case R.id.radio_special:
                showImages(detail.getProductSpecialsList());
                break;
            case R.id.radio_skill:
                showImages(detail.getSkillPracticeList());
                break;
            case R.id.radio_notes:
                showImages(detail.getNotesList());
                break;
        }
    }

    /**
     * The adapter gets one URL per Intro, in list order. A null list gives an empty adapter, which
     * blanks the tab instead of keeping the old images.
     */
    public final void showImages(ArrayList<Intro> intros) {
        ArrayList<String> urls = new ArrayList<String>();
        if (intros != null) {
            for (Intro intro : intros) {
                urls.add(intro.fileUrl);
            }
        }
        tabList.setAdapter(new ImageAdapter(urls, getActivity()));
    }
}
