/*
 * Loads the user's orders into a RecyclerView when the screen opens and reloads them after each
 * successful payment. Each row shows title, price and paid state; unpaid rows expose two pay
 * buttons that pass a pay-way label and that order's own payment info to pay. Errors from loading
 * or paying are shown as a toast with the error's message.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.widget.TitleBar;

import java.util.List;

import app.account.AccountManager;
import app.account.ApiCallback;
import app.api.ApiError;
import app.api.UserEntry;
import app.base.ViewId;
import app.pay.PayManager;
import app.sdk.widget.recycler.RecyclerAdapter;
import app.sdk.widget.recycler.ViewHolder;

/**
 * 我的订单：列出用户的订单（AccountManager.fetchOrders），未支付的可用支付宝或微信经 PayManager 支付；
 * 支付成功后重新加载列表，失败时提示原因。
 */
public class UserOrderActivity extends BaseActivity {

    /**
     * These labels are passed to PayManager.pay as the pay way.
     */
    public static final String PAY_ALIPAY = "支付宝支付";
    public static final String PAY_WECHAT = "微信支付";

    @ViewId(id = R.id.orderRecyclerView)
    private RecyclerView orderRecyclerView;

    @ViewId(id = R.id.orderEmptyView)
    private View orderEmptyView;

    private final RecyclerAdapter<UserEntry> adapter = new RecyclerAdapter<UserEntry>(R.layout.item_user_order) {
        @Override
        public void convert(ViewHolder holder, final UserEntry item, int position) {
            holder.getTextView(R.id.orderTitle).setText(item.getTitle());
            holder.getTextView(R.id.orderPrice).setText("¥" + item.getPrice());
            holder.getTextView(R.id.orderStatus).setText(item.isPaid() ? "已支付" : "待支付");
            holder.view(R.id.orderPayLayout).setVisibility(item.isPaid() ? View.GONE : View.VISIBLE);
            holder.view(R.id.orderPayAlipay).setOnClickListener(v -> pay(PAY_ALIPAY, item.getAlipayInfo()));
            holder.view(R.id.orderPayWechat).setOnClickListener(v -> pay(PAY_WECHAT, item.getWechatPayInfo()));
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_order;
    }

    @Override
    public void setupTitleBar(TitleBar titleBar) {
        super.setupTitleBar(titleBar);
        titleBar.setTitleDes("我的订单");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(v -> navigateBack());
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderRecyclerView.setAdapter(adapter);
        loadOrders();
    }

    private void loadOrders() {
        AccountManager.getInstance().fetchOrders(new ApiCallback<List<UserEntry>>() {
            @Override
            public void onSuccess(List<UserEntry> result) {
                adapter.setData(result);
                // Emptiness is judged from the adapter after setData, so an empty result shows the
                // empty view and a later non-empty one hides it.
                orderEmptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(ApiError error) {
                // On a load error the list keeps whatever it showed before.
                ToastUtils.show(error.getMessage());
            }
        });
    }

    private void pay(String payWay, String payInfo) {
        PayManager.getInstance().pay(payWay, payInfo, new PayManager.PayCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show("支付成功");
                // A success reloads the whole list, so the paid order's status and hidden buttons
                // come from the fresh result.
                loadOrders();
            }

            @Override
            public void onError(ApiError error) {
                ToastUtils.show(error.getMessage());
            }
        });
    }
}
