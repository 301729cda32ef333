/*
 * Shows a pull-to-refresh list of flash news items under sticky date headers, with paging at the
 * bottom and a banner that counts items waiting above the top. All loading goes through getList.
 * With isGetNum true it only counts the returned items and shows or hides the banner; otherwise it
 * replaces, appends to or, when isGetMore was set by a banner tap, prepends to datas, the list the
 * adapter draws. Count requests run on resume, on becoming visible with rows present, and on every
 * UPDATE_NUM local broadcast. page and isGetMore are shared between these triggers and the
 * response callbacks.
 */
package com.obrevan.WantToken.ui.found;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrevan.WantToken.R;
import com.obrevan.WantToken.network.BaseCallback;
import com.obrevan.WantToken.network.ResponseBase;
import com.obrevan.WantToken.network.ResponseListBase;
import com.obrevan.WantToken.network.RetrofitUtil;
import com.obrevan.WantToken.third.chociepic.BGAPhotoPreviewActivity;
import com.obrevan.WantToken.ui.WTApplication;
import com.obrevan.WantToken.ui.base.BaseFragment;
import com.obrevan.WantToken.ui.base.WTBaseAdapter;
import com.obrevan.WantToken.ui.custome.WTPtrFrameLayout;
import com.obrevan.WantToken.ui.custome.stickylistheaders.StickyListHeadersAdapter;
import com.obrevan.WantToken.ui.custome.stickylistheaders.StickyListHeadersListView;
import com.obrevan.WantToken.ui.custome.stickylistheaders.WrapperViewList;
import com.obrevan.WantToken.ui.found.bean.DeviceBullishBean;
import com.obrevan.WantToken.ui.found.bean.QuickNewBean;
import com.obrevan.WantToken.ui.found.custome.ChoiceLhLkView;
import com.obrevan.WantToken.ui.found.custome.QuickTextView;
import com.obrevan.WantToken.utils.AppUtils;
import com.obrevan.WantToken.utils.ImageLoadUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class QuickNewFragment extends BaseFragment implements View.OnClickListener, WrapperViewList.OnLoadListener {

    private WTPtrFrameLayout ptr_layout;
    private StickyListHeadersListView lv_quick_new;
    private QuickAdapter adapter;
    /**
     * Backing list shared with the adapter; getHeaderId reads it directly, so rows and their
     * headers always come from the same data.
     */
    private List<QuickNewBean> datas = new ArrayList<>();

    private LinearLayout layout_more;

    private TextView tv_more_num;

    /**
     * Page number for ordinary paged loads; count and banner requests send page 1 and leave this
     * value unchanged.
     */
    private int page = 1;

    /**
     * Set by a banner tap for a single request; the success path clears it again after prepending.
     */
    private boolean isGetMore = false;

    public static QuickNewFragment newInstance() {

        Bundle args = new Bundle();
        QuickNewFragment fragment = new QuickNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_new;
    }

    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void initView(Bundle savedInstanceState) {

        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        // Registered here and unregistered in onDestroy; every UPDATE_NUM broadcast in between
        // triggers a count request.
        localBroadcastManager.registerReceiver(receiver, new IntentFilter(UPDATE_NUM));


        tv_more_num = rootView.findViewById(R.id.tv_more_num);

        layout_more = rootView.findViewById(R.id.layout_more);
        layout_more.setOnClickListener(this);
        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        // A pull hides the count banner and resets to page 1 before reloading, so the success path
        // clears the old rows.
        ptr_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                layout_more.setVisibility(View.GONE);
                page = 1;
                getList(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh can start only when the library's default check allows the content to be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        lv_quick_new = rootView.findViewById(R.id.lv_quick_new);
        lv_quick_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // hasEllipsis stays null until the row's first bind measures it, hence the null
                // check; only rows whose text overflows toggle between open and closed.
                if (adapter.getItem(position).hasEllipsis != null && adapter.getItem(position).hasEllipsis) {
                    adapter.getItem(position).isOpen = !adapter.getItem(position).isOpen;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The wrapped list calls onLoadMore on this fragment, which advances page and loads the
        // next chunk.
        lv_quick_new.getWrappedList().setListener(this);
        adapter = new QuickAdapter(getContext(), datas);
        lv_quick_new.setAdapter(adapter);
    }

    @Override
    public void setFistVisibleHint() {
        super.setFistVisibleHint();

        // Any leftover refresh state is ended, then the first page load is posted 100 ms later on
        // the layout's message queue.
        ptr_layout.refreshComplete();
        ptr_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getList(false);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_more:
                // The banner request sends the same top-item time as the count request, so the
                // items that were counted are now fetched and prepended.
                ptr_layout.refreshComplete();
                layout_more.setVisibility(View.GONE);
                isGetMore = true;
                getList(false);
                break;
        }
    }

    public static final String UPDATE_NUM = "update_num";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the UPDATE_NUM action triggers anything; it asks for a fresh count, not a list
            // reload.
            if (intent.getAction().equals(UPDATE_NUM)) {
                getList(true);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is null until initView runs, and counting only makes sense once rows exist to
        // compare against.
        if (getUserVisibleHint() && adapter != null && adapter.getCount() > 0) {
            getList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to a visible fragment refreshes the count of waiting items.
        if (getUserVisibleHint()) {
            getList(true);
        }
    }

    private void getList(final boolean isGetNum) {

        Map<String, Object> params = new HashMap<>();
        // The newer-items query starts at its own first page, whatever page the list has reached.
        params.put("_page_num", isGetNum || isGetMore ? 1 : page);
        // Count and banner requests send the first row's publish time; with an empty list they
        // send the current time as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        if (isGetNum || isGetMore) {
            if (adapter.getCount() > 0) {
                params.put("published_time", adapter.getItem(0).getPublished_time());
            } else {
                params.put("published_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            }
        }
        RetrofitUtil.create().get_quick_new_list(RetrofitUtil.buildBody(params)).enqueue(new BaseCallback<ResponseBase<ResponseListBase<QuickNewBean>>>(isGetNum) {
            @Override
            public void onSuccess(Call<ResponseBase<ResponseListBase<QuickNewBean>>> call, Response<ResponseBase<ResponseListBase<QuickNewBean>>> response) {

                // Ends any pull-refresh animation, whichever kind of request just finished.
                ptr_layout.refreshComplete();

                // A body without data is passed to onFail, so both failure paths share the page
                // rollback and list refresh.
                if (response.body().data != null) {

                    if (isGetNum) {

                        // Only the size of the returned list is used here; for example, 5 returned
                        // items show the banner with the count 5 and leave datas untouched.
                        if (response.body().data.list.size() > 0) {
                            tv_more_num.setText(response.body().data.list.size() + "条快讯");
                            layout_more.setVisibility(View.VISIBLE);
                        } else {
                            layout_more.setVisibility(View.GONE);
                        }
                    } else {
                        if (!isGetMore) {
                            // A first-page load clears the old rows before appending, then calls
                            // onFirtNoMore on the wrapped list when the server reports no next
                            // page and rest otherwise.
                            if (page == 1) {
                                datas.clear();
                                if (!response.body().data.has_next_page) {
                                    lv_quick_new.getWrappedList().onFirtNoMore();
                                } else {
                                    lv_quick_new.getWrappedList().rest();
                                }
                            } else {
                                // Later pages call onLoadEnd only when the server reports no next
                                // page.
                                if (!response.body().data.has_next_page) {
                                    lv_quick_new.getWrappedList().onLoadEnd();
                                }
                            }
                        } else {
                            if (!response.body().data.has_next_page) {
                                lv_quick_new.getWrappedList().onLoadEnd();
                            }
                        }
                        // Banner results go in front of the existing rows; page and load-more
                        // results go at the end.
                        if (isGetMore) {
                            datas.addAll(0, response.body().data.list);
                        } else {
                            datas.addAll(response.body().data.list);
                        }
                        if (isGetMore) {
                            lv_quick_new.smoothScrollToPosition(0);
                            // isGetMore is true at this point, so this resets it to false before
                            // the next request.
                            isGetMore = !isGetMore;
                        }
                    }

                    // The list view is hidden while there are no rows and shown again as soon as
                    // there is at least one.
                    lv_quick_new.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    onFail(call, null, response.body());
                }
            }

            @Override
            public void onFail(Call<ResponseBase<ResponseListBase<QuickNewBean>>> call, Throwable t, ResponseBase<ResponseListBase<QuickNewBean>> data) {
                super.onFail(call, t, data);
                ptr_layout.refreshComplete();
                // A failed later page is asked for again by the next load-more.
                if (!isGetNum && !isGetMore && page > 1) {
                    page--;
                }
                lv_quick_new.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; onFail steps it back if the request fails.
        page++;
        getList(false);
    }


    class QuickAdapter extends WTBaseAdapter<QuickNewBean> implements StickyListHeadersAdapter {

        public QuickAdapter(Context context, List<QuickNewBean> datas) {
            super(context, datas);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            TextView textView;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_new_header, parent, false);
                textView = convertView.findViewById(R.id.tv_header);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            // The header shows the item's _published_date text, while getHeaderId decides which
            // rows share a header.
            textView.setText(getItem(position)._published_date);
            return textView;
        }

        @Override
        public long getHeaderId(int position) {
            // Any failure to build the id, such as a null or too-short time or non-digit
            // characters, falls back to the row's position as its id.
            String time = QuickNewFragment.this.datas.get(position).getPublished_time();
            long id;
            try {
                // yyyyMMdd of the publish date groups items under one header
                id = Integer.parseInt(time.substring(0, 4) + time.substring(5, 7) + time.substring(8, 10));
            } catch (Exception e) {
                id = position;
            }
            return id;
        }

        /**
         * One holder field is reassigned on every bind, so the callbacks below use the final copy
         * itemHolder rather than reading this field later.
         */
        ViewHolder holder;

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_quick_new, viewGroup, false);
                holder = new ViewHolder(view);
                // setType(1) is applied once, when the row is first inflated; recycled rows keep
                // it.
                holder.layout_choice_lhlk.setType(1);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ViewHolder itemHolder = holder;
            final QuickNewBean item = getItem(i);

            // A new listener is set on each bind because a recycled row may now show another item;
            // onLh and onLk return that item's flash id, and getType returns 2.
            holder.layout_choice_lhlk.setMenuClickListener(new ChoiceLhLkView.OnMenuClickListener() {
                @Override
                public int onLh() {
                    return item.getFlash_id();
                }

                @Override
                public int onLk() {
                    return item.getFlash_id();
                }

                @Override
                public void onShare() {
                    ShareActivity.start(QuickNewFragment.this.getContext(), getItem(i));
                }

                @Override
                public void onFinish(int lh_num, int lk_num, int is_bullish) {
                    // Counts and this device's vote are written back to the item, so a rebind shows
                    // them; an item without a vote record gets one.
                    if (item.t_device_bullish == null) {
                        // Only the vote is set on the new record.
                        item.t_device_bullish = new DeviceBullishBean();
                    }
                    item.t_device_bullish.setIs_bullish(is_bullish);
                    item.setGood_cnt(lh_num);
                    item.setBad_cnt(lk_num);
                }

                @Override
                public int getType() {
                    return 2;
                }
            });

            // A recorded vote redraws the vote view with changeUI; with no record, restUI is
            // called, so a recycled row does not show the previous item's vote.
            Integer is_bullish = item.t_device_bullish == null ? null : item.t_device_bullish.getIs_bullish();
            if (is_bullish != null) {
                holder.layout_choice_lhlk.changeUI(is_bullish);
            } else {
                holder.layout_choice_lhlk.restUI();
            }

            try {
                // Characters 11 to 16 of yyyy-MM-dd HH:mm:ss give HH:mm; if the time is null or
                // too short, setText is skipped and a recycled row keeps its old text.
                holder.tv_time.setText(item.getPublished_time().substring(11, 16));
            } catch (Exception e) {

            }
            // The counts come from the item, so values written back by onFinish appear on later
            // binds.
            holder.layout_choice_lhlk.initLhLk(item.getGood_cnt(), item.getBad_cnt());

            // Tagging the image view with its item lets the asynchronous load below check that the
            // row still shows that item.
            holder.iv_pic.setTag(R.id.iv_pic, item);
            // A width of 0 means the picture's display size is not yet known: the bitmap is
            // fetched, measured and its size stored on the item.
            if (getItem(i).width == 0) {

                Glide.with(WTApplication.getApp()).asBitmap().load(item.getFlash_img()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int height = AppUtils.getInstance().dp2px(QuickNewFragment.this.getContext(), 80);
                        // Height is fixed at 80 dp and width keeps the aspect ratio in integer
                        // math; for example, a 300x200 bitmap with 80 dp at 240 px gives
                        // 300*240/200 = 360 px.
                        int width = resource.getWidth() * height / resource.getHeight();

                        item.width = width;
                        // The size is stored before the row check, so later binds of this item
                        // take the cached-size branch even if this row was reused.
                        item.height = height;
                        // The row may show another item by now; its picture is loaded by that bind.
                        if (itemHolder.iv_pic.getTag(R.id.iv_pic) != item) {
                            return;
                        }

                        ViewGroup.LayoutParams params = itemHolder.iv_pic.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        itemHolder.iv_pic.setLayoutParams(params);
                        itemHolder.iv_pic.setImageBitmap(resource);
                    }
                });

            } else {
                // With a known size, the normal loader fills the image with the gray placeholder
                // colour and the stored size is applied straight away.
                ImageLoadUtil.loadImage(item.getFlash_img(), R.color.gray_bg, holder.iv_pic);
                ViewGroup.LayoutParams params = holder.iv_pic.getLayoutParams();
                params.width = getItem(i).width;
                params.height = getItem(i).height;
                holder.iv_pic.setLayoutParams(params);
            }
            // Items with an empty picture address hide the image view.
            holder.iv_pic.setVisibility(TextUtils.isEmpty(item.getFlash_img()) ? View.GONE : View.VISIBLE);
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The preview receives a one-item list holding this item's picture, plus a
                    // no_right flag set to true.
                    ArrayList<String> picList = new ArrayList<String>();
                    picList.add(item.getFlash_img());
                    startActivity(new Intent(context, BGAPhotoPreviewActivity.class)
                            .putExtra("EXTRA_PREVIEW_PHOTOS", picList)
                            .putExtra("no_right", true));

                }
            });
            holder.tv_quick_title.setText(item.getTitle());
            holder.tv_quick_content.setText(item.getContent());

            // The content view's tag is the row position at the time of this bind.
            holder.tv_quick_content.setTag(i);

            // Items whose is_important value is 1 show both title and content in red; every other
            // value uses black text.
            holder.tv_quick_content.setTextColor(item.getIs_important() == 1 ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black_text));
            holder.tv_quick_title.setTextColor(item.getIs_important() == 1 ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black_text));

            if (item.hasEllipsis == null) {
                // Line count is measured once per item on its first bind and cached on the item;
                // more than two lines marks it as collapsible.
                item.hasEllipsis = holder.tv_quick_content.getLineNum() > 2;
            }
            if (item.hasEllipsis) {
                // An open item may show up to 100 lines and a closed one 2, and the label switches
                // between its collapse and expand texts to match.
                holder.tv_quick_content.setMaxLines(item.isOpen ? 100 : 2);
                holder.tv_open.setVisibility(View.VISIBLE);
                holder.tv_open.setText(item.isOpen ? "收起" : "展开");
            } else {
                holder.tv_open.setVisibility(View.GONE);
            }
            return view;
        }


        class ViewHolder {
            private TextView tv_time;
            private ChoiceLhLkView layout_choice_lhlk;
            private ImageView iv_pic;
            private QuickTextView tv_quick_content;
            private TextView tv_open, tv_quick_title;

            public ViewHolder(View view) {
                tv_time = view.findViewById(R.id.tv_time);
                layout_choice_lhlk = view.findViewById(R.id.layout_choice_lhlk);
                tv_open = view.findViewById(R.id.tv_open);
                tv_quick_content = view.findViewById(R.id.tv_quick_content);
                tv_quick_title = view.findViewById(R.id.tv_quick_title);
                iv_pic = view.findViewById(R.id.iv_pic);
            }
        }

    }
}
