/*
 * Dialog that collects an address and passes the typed text to OnExchangeListener.onSure; it does
 * not dismiss itself on confirm. The caller is expected to call commitSuccess, which swaps the
 * input layout for the success layout inside the same dialog. A TextWatcher enables the confirm
 * button only while there is text, shows the clear button only then, and updates a length counter.
 */
package com.obrevan.WantToken.ui.my.custome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.WantToken.R;
import com.obrevan.WantToken.ui.my.ExchangeRecordsActivity;
import com.obrevan.WantToken.utils.AppUtils;

public class ExchangeCoinDialog extends Dialog {
    private TextView tv_clear, tv_word_num, tv_sure, tv_tip;
    private EditText et_address;

    /**
     * setContentView runs before the findViewById calls because Dialog looks views up in its
     * window's content. The window is widened to AppUtils' width and given a transparent
     * background so only the layout's own background shows.
     */
    public ExchangeCoinDialog(@NonNull Context context, String tip, OnExchangeListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exchange_candy, null);
        setContentView(view);
        WindowManager.LayoutParams attributes
                = getWindow().getAttributes();
        attributes.width = AppUtils.getInstance().getWidth(context);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        et_address = findViewById(R.id.et_address);
        tv_clear = findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_address.setText("");
            }
        });
        findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.layout_exchange_records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the records screen from the dialog's context and then closes the dialog.
                getContext().startActivity(new Intent(getContext(), ExchangeRecordsActivity.class));
                dismiss();
            }
        });
        tv_word_num = findViewById(R.id.tv_word_num);
        tv_tip = findViewById(R.id.tv_tip);
        tv_tip.setText(tip);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_sure = findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the raw text, untrimmed, and keeps the dialog open; the listener decides
                // what happens next.
                listener.onSure(et_address.getText().toString());
            }
        });
        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing "0x1", for example, enables the confirm button, shows the clear button
                // and sets the counter to "3/100"; clearing the text reverses all three.
                tv_sure.setEnabled(editable.toString().length() > 0);
                tv_clear.setVisibility(editable.toString().length() > 0 ? View.VISIBLE : View.GONE);
                tv_word_num.setText(editable.toString().length() + "/100");
            }
        });
        // Outside taps do not close the dialog, but the back key does, because it stays
        // cancelable.
        setCanceledOnTouchOutside(false);

        setCancelable(true);
    }

    /**
     * Switches the same dialog from the input view to the success view instead of opening a new
     * dialog.
     */
    public void commitSuccess() {
        findViewById(R.id.layout_input).setVisibility(View.GONE);
        findViewById(R.id.layout_success).setVisibility(View.VISIBLE);
    }

    public interface OnExchangeListener {
        void onSure(String address);
    }
}
