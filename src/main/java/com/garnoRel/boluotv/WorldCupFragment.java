/*
 * Shows the World Cup screen: a pull-to-refresh list of entries with an auto-scrolling image
 * banner above it, both filled from one TWorldDataSource. initView builds the views and the data
 * source. initData then wires the listeners and starts the first load, so initView must have run
 * first. The source's items and flashItems lists are shared with the adapters and the banner's
 * float view, so a finished load only needs adapter notifications. Status state 3 marks a full
 * load in progress, and the delegate callbacks use it to tell a full load from a pull refresh.
 */
package com.garnoRel.boluotv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnoRel.boluotv.adapter.TGalleryAdapter;
import com.garnoRel.boluotv.adapter.TWorldCupAdapter;
import com.garnoRel.boluotv.datasource.DataSource;
import com.garnoRel.boluotv.datasource.DataSourceDelegate;
import com.garnoRel.boluotv.datasource.ProxyProtocol;
import com.garnoRel.boluotv.datasource.TWorldDataSource;
import com.garnoRel.boluotv.ui.TWorldView;
import com.garnoRel.boluotv.view.LoadingStatus;
import com.garnoRel.boluotv.view.PullToRefreshListView;
import com.garnoRel.boluotv.view.TGallery;
import com.garnoRel.boluotv.view.TGalleryFloatView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WorldCupFragment extends TBaseFragment implements
        DataSourceDelegate, TWorldView.OnCoverListener {
    private PullToRefreshListView _listView = null;
    private LoadingStatus _status = null;
    private TWorldCupAdapter _listAdapter = null;
    /**
     * Owns the items and flashItems lists that the adapters and float view read directly.
     */
    private TWorldDataSource _source = null;
    private TGallery _gallery;
    private TGalleryAdapter _galleryAdapter;
    private TGalleryFloatView _floatView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name for analytics timing; onPause ends the same page.
        MobclickAgent.onPageStart("WorldCupFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WorldCupFragment");
    }

    @Override
    public View getActiveBarView(LayoutInflater inflator) {
        return inflator.inflate(R.layout.title_acitonbar_layout, null);
    }

    @Override
    public void initData() {
        initListener();
        // _barView is inherited, and its title label is set here.
        TextView txtTitle = (TextView) _barView
                .findViewById(R.id.tv_actionBar_title);
        txtTitle.setText("世界杯");
        // Enters state 3 before sending, so the callbacks treat the reply as a full load.
        _status.showState(3);
        // No cache policy is passed here, while the pull refresh passes the network policy
        // explicitly.
        _source.send(ProxyProtocol.getWorldList());
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.worldcup_layout, container,
                false);
        // Created before the list and the banner, because their adapters take its lists.
        _source = new TWorldDataSource(this);
        _listView = (PullToRefreshListView) rootView
                .findViewById(R.id.tv_worldcup_pull_listView);
        // These flags are set before the list's initView call.
        _listView.setHasHeader(true);
        _listView.setHasFooter(false);
        _listView.setHasBanner(true);
        _listView.initView();
        // Needs both _source and _listView, so it must follow their creation.
        initBanner();

        _status = (LoadingStatus) rootView.findViewById(R.id.g_loadstatus);
        _status.setShowView(_listView);
        return rootView;
    }

    private void initBanner() {
        LinearLayout playout = _listView.getOutBannerView();
        LayoutInflater.from(getActivity()).inflate(R.layout.banner_layout,
                playout, true);
        _gallery = (TGallery) playout.findViewById(R.id.tg_gallery_home);
        _galleryAdapter = new TGalleryAdapter(getActivity(),
                R.layout.gallery_item_layout, _source.flashItems, "image");
        _gallery.setAdapter(_galleryAdapter);
        _gallery.setAutoStart(true);
        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Keeps the float view's position marker in step with the gallery selection.
                _floatView.setShowPos(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // pos indexes flashItems directly, and the item's liveId becomes the id extra for
                // the detail screen.
                JSONObject objData = _source.flashItems.get(pos);
                onCoverClick(objData, objData.optInt("liveId"));
            }
        };
        _gallery.setOnItemSelectedListener(itemSelectedListener);
        _gallery.setOnItemClickListener(itemClickListener);
        _floatView = (TGalleryFloatView) playout
                .findViewById(R.id.rl_gallery_bottom);
        // Same list as the gallery adapter.
        _floatView.setData(_source.flashItems);
    }

    private void initListener() {
        View.OnClickListener clickMore = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold a JSONObject, or this cast throws.
                JSONObject objData = (JSONObject) v.getTag();
                dataToGroup(objData);

            }
        };
        // The fragment is passed as the cover listener, so cover taps in the rows reach
        // onCoverClick.
        _listAdapter = new TWorldCupAdapter(this.getActivity(),
                R.layout.world_list_item_layout, _source.items, clickMore, this);
        _listView.setAdapter(_listAdapter);
        _listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refresh is ignored while a full load is still running. Otherwise it is
                // sent with the network cache policy.
                if (_status.getLoadState() != 3)
                    _source.send(ProxyProtocol.getWorldList(), DataSource.URLRequestCachePolicyNetwork);
            }
        });
        _status.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as initData: enter state 3, then request.
                _status.showState(3);
                _source.send(ProxyProtocol.getWorldList());

            }
        });
    }

    @Override
    public void OnDidFinishLoad(int nTag) {
        // A reply to the first load finds state 3. An empty item list then shows state 1, and
        // otherwise both adapters refresh and state 0 shows the list. A pull refresh reply arrives
        // in another state, and there only the list adapter is notified before the header closes.
        if (_status.getLoadState() == 3) {
            if (_source.items.size() == 0) {
                _status.showState(1);
            } else {
                _listAdapter.notifyDataSetChanged();
                _galleryAdapter.notifyDataSetChanged();
                _status.showState(0);
            }
        } else {
            _listAdapter.notifyDataSetChanged();
            _listView.onRefreshComplete(true);
        }
    }

    @Override
    public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
        // A failed pull refresh leaves the current list and state unchanged and closes the pull
        // header. Only a failed full load shows state 2.
        if (_status.getLoadState() == 3) {
            _status.showState(2);
        } else {
            _listView.onRefreshComplete(false);
        }
    }

    private void dataToGroup(JSONObject objData) {
        Intent intent = new Intent();
        intent.putExtra("jsonData", objData.toString());
        // The group's id is sent as the type extra, next to the full JSON.
        intent.putExtra("type", objData.optInt("id"));
        intent.setClass(getActivity(), WorldGroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCoverClick(JSONObject objData, int nMatchId) {
        Intent intent = new Intent();
        intent.putExtra("jsonData", objData.toString());
        intent.putExtra("id", nMatchId);
        intent.setClass(getActivity(), WorldDetailActivity.class);
        startActivity(intent);
    }
}
